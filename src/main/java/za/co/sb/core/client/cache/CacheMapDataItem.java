package za.co.sb.core.client.cache;

import za.co.sb.core.client.messages.AbstractMessage;
import za.co.sb.core.datamodel.Data;

/**
 * Cached table data.
 */
public class CacheMapDataItem {

    private final long refreshAt;
    private final Data cachedResult;

    /**
     * @param message the message whose refresh rate applies
     * @param cachedResult the table data
     */
    public CacheMapDataItem(AbstractMessage message, Data cachedResult) {
        this.refreshAt = System.currentTimeMillis() + message.getRateToPerformRefresh();
        this.cachedResult = cachedResult;
    }

    /**
     * @return the table data
     */
    public Data getCachedResult() {
        return cachedResult;
    }

    /**
     * @return <code>true</code> once the message's refresh rate has passed since caching
     */
    public boolean mustRefreshNow() {
        return System.currentTimeMillis() >= refreshAt;
    }
}

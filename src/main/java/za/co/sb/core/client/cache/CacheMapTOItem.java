package za.co.sb.core.client.cache;

import za.co.sb.core.client.messages.AbstractMessage;
import za.co.sb.core.to.TransferObject;

/**
 * A cached transfer object.
 */
public class CacheMapTOItem {

    private final long refreshAt;
    private final TransferObject cachedResult;

    /**
     * @param message the message whose refresh rate applies
     * @param cachedResult the transfer object
     */
    public CacheMapTOItem(AbstractMessage message, TransferObject cachedResult) {
        this.refreshAt = System.currentTimeMillis() + message.getRateToPerformRefresh();
        this.cachedResult = cachedResult;
    }

    /**
     * @return the transfer object
     */
    public TransferObject getCachedResult() {
        return cachedResult;
    }

    /**
     * @return <code>true</code> once the message's refresh rate has passed since caching
     */
    public boolean mustRefreshNow() {
        return System.currentTimeMillis() >= refreshAt;
    }
}

package za.co.sb.core.client.messages;

import za.co.sb.core.datamodel.ModuleData;

/**
 * Names the server module, function and method that a model calls, and how its answers may be cached.
 */
public abstract class AbstractMessage {

    private final String module;
    private final String function;
    private final String method;
    private final long rateToPerformRefresh;
    private final boolean isModal;
    private final boolean isCacheable;

    /**
     * @param methodCall the server method
     */
    public AbstractMessage(String methodCall) {
        this(null, null, methodCall, 0L, false, false);
    }

    /**
     * @param moduleId the server module
     * @param functionId the server function
     */
    public AbstractMessage(String moduleId, String functionId) {
        this(moduleId, functionId, null, 0L, false, false);
    }

    /**
     * @param moduleId the server module
     * @param functionId the server function
     * @param componentId the server method
     * @param isCacheable whether answers are cached
     */
    public AbstractMessage(String moduleId, String functionId, String componentId, boolean isCacheable) {
        this(moduleId, functionId, componentId, 0L, false, isCacheable);
    }

    /**
     * @param moduleId the server module
     * @param functionId the server function
     * @param rateToPerformRefresh the time in ms after which it is ok to access the server
     * @param isCacheable whether answers are cached
     */
    public AbstractMessage(String moduleId, String functionId, long rateToPerformRefresh, boolean isCacheable) {
        this(moduleId, functionId, null, rateToPerformRefresh, false, isCacheable);
    }

    /**
     * @param moduleId the server module
     * @param functionId the server function
     * @param componentId the server method
     * @param rateToPerformRefresh the time in ms after which it is ok to access the server
     * @param isModal whether the screen is modal
     * @param isCacheable whether answers are cached
     */
    public AbstractMessage(String moduleId, String functionId, String componentId, long rateToPerformRefresh,
                           boolean isModal, boolean isCacheable) {
        this.module = moduleId;
        this.function = functionId;
        this.method = componentId;
        this.rateToPerformRefresh = rateToPerformRefresh;
        this.isModal = isModal;
        this.isCacheable = isCacheable;
    }

    /**
     * @return a new request for this message's module, function and method
     */
    public ModuleData getModuleData() {
        return new ModuleData(module, function, method);
    }

    /**
     * @return whether answers are cached
     */
    public boolean isCacheable() {
        return isCacheable;
    }

    /**
     * @return the time in ms after which it is ok to access the server
     */
    public long getRateToPerformRefresh() {
        return rateToPerformRefresh;
    }
}

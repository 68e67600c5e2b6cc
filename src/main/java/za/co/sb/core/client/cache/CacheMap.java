package za.co.sb.core.client.cache;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import za.co.sb.core.client.model.FunctionActionMessage;
import za.co.sb.core.common.to.ResultTO;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.TransferObject;
import za.co.sb.core.to.TransferObjectSerializer;
import za.co.sb.core.to.TransferObjectUtil;

/**
 * The client's cache of server answers, keyed by message and request.
 */
public final class CacheMap {

    private static final CacheMap INSTANCE = new CacheMap();

    private final Map<String, Object> items = new ConcurrentHashMap<>();

    private CacheMap() {
    }

    /**
     * @return the cache
     */
    public static CacheMap getInstance() {
        return INSTANCE;
    }

    /**
     * @param request the request's transfer object, or <code>null</code>
     * @param message the message that sends it
     * @return the key; the same for the same message and transfer object
     */
    public static String getCacheMapKey(TransferObject request, FunctionActionMessage message) {
        ModuleData moduleData = message.getModuleData();
        String requestKey = request == null ? ""
            : Base64.getEncoder().encodeToString(new TransferObjectSerializer().serialize(request, SerializationType.JAVA));
        return moduleData.getModule() + "/" + moduleData.getFunction() + "/" + moduleData.getMethod() + "/" + requestKey;
    }

    /**
     * @param key a key from {@link #getCacheMapKey(TransferObject, FunctionActionMessage)}
     * @return the {@link CacheMapTOItem} or {@link CacheMapDataItem} under the key, or <code>null</code>
     */
    public Object getCacheItem(String key) {
        return items.get(key);
    }

    /**
     * Caches an answer: a whole {@link ResultTO} as table data, any other transfer object as it is.
     *
     * @param message the message that sent the request
     * @param request the request's transfer object, or <code>null</code>
     * @param result the answer
     */
    public void putCachedItem(FunctionActionMessage message, TransferObject request, TransferObject result) {
        items.put(getCacheMapKey(request, message), result instanceof ResultTO
            ? new CacheMapDataItem(message, TransferObjectUtil.returnAsData(result))
            : new CacheMapTOItem(message, result));
    }
}

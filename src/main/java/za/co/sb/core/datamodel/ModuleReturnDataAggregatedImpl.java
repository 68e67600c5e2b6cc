package za.co.sb.core.datamodel;

import java.util.Map;

/**
 * The server's answer to a {@link ModuleDataAggregatedImpl}: one answer a request, keyed as the requests.
 */
public class ModuleReturnDataAggregatedImpl extends ModuleReturnData {

    private final Map<String, ModuleReturnData> responseMap;

    /**
     * @param responseMap the answers, keyed as the requests
     */
    public ModuleReturnDataAggregatedImpl(Map<String, ModuleReturnData> responseMap) {
        super(null, null);
        this.responseMap = responseMap;
    }

    /**
     * @return the answers, keyed as the requests
     */
    public Map<String, ModuleReturnData> getResponseMap() {
        return responseMap;
    }
}

package za.co.sb.core.datamodel;

import java.util.LinkedHashMap;

/**
 * Several keyed requests sent to the server in one round trip.
 */
public class ModuleDataAggregatedImpl extends ModuleData {

    private LinkedHashMap<String, ModuleData> moduleMap = new LinkedHashMap<>();

    /**
     * Creates an empty aggregated request.
     */
    public ModuleDataAggregatedImpl() {
        super(null, null, null);
    }

    /**
     * @param moduleMap the requests by key, in the order to process them
     */
    public void setModuleMap(LinkedHashMap<String, ModuleData> moduleMap) {
        this.moduleMap = moduleMap;
    }

    /**
     * @return the requests by key
     */
    public LinkedHashMap<String, ModuleData> getModuleMap() {
        return moduleMap;
    }
}

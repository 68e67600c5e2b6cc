package za.co.sb.core.datamodel;

/**
 * The server's answer to a single request.
 */
public class ModuleReturnDataImpl extends ModuleReturnData {

    /**
     * @param serializedTransferObject the answer's bytes
     * @param transferObjectClassName the answer's class name
     */
    public ModuleReturnDataImpl(byte[] serializedTransferObject, String transferObjectClassName) {
        super(serializedTransferObject, transferObjectClassName);
    }
}

package za.co.sb.core.datamodel;

import java.io.Serializable;

/**
 * A request to the server: the module, function and method to call, with the serialized transfer object.
 */
public class ModuleData implements Serializable {

    private final String module;
    private final String function;
    private final String method;
    private byte[] serializedTransferObject;
    private String transferObjectClassName;
    private boolean streamed;

    /**
     * @param module the server module
     * @param function the server function
     * @param method the server method
     */
    public ModuleData(String module, String function, String method) {
        this.module = module;
        this.function = function;
        this.method = method;
    }

    /**
     * @return the server module
     */
    public String getModule() {
        return module;
    }

    /**
     * @return the server function
     */
    public String getFunction() {
        return function;
    }

    /**
     * @return the server method
     */
    public String getMethod() {
        return method;
    }

    /**
     * @param serializedTransferObject the transfer object's bytes
     * @param className the transfer object's class name
     */
    public void setSerializedTransferObject(byte[] serializedTransferObject, String className) {
        this.serializedTransferObject = serializedTransferObject;
        this.transferObjectClassName = className;
    }

    /**
     * @return the transfer object's bytes, or <code>null</code> when none is sent
     */
    public byte[] getSerializedTransferObject() {
        return serializedTransferObject;
    }

    /**
     * @return the transfer object's class name
     */
    public String getTransferObjectClassName() {
        return transferObjectClassName;
    }

    /**
     * @param streamed whether the server is to answer with a download stream
     */
    public void setStreamed(boolean streamed) {
        this.streamed = streamed;
    }

    /**
     * @return whether the server is to answer with a download stream
     */
    public boolean isStreamed() {
        return streamed;
    }
}

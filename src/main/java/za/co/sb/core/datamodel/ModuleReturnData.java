package za.co.sb.core.datamodel;

import java.io.Serializable;

/**
 * The server's answer to a {@link ModuleData}: the serialized transfer object and the times of the round trip.
 */
public abstract class ModuleReturnData implements Serializable {

    private final byte[] serializedTransferObject;
    private final String transferObjectClassName;
    private boolean inError;
    private long requestTime;
    private long responseTime;
    private long serverRequestTime;
    private long serverResponseTime;

    /**
     * @param serializedTransferObject the answer's bytes
     * @param transferObjectClassName the answer's class name
     */
    protected ModuleReturnData(byte[] serializedTransferObject, String transferObjectClassName) {
        this.serializedTransferObject = serializedTransferObject;
        this.transferObjectClassName = transferObjectClassName;
    }

    /**
     * @return the answer's bytes
     */
    public byte[] getSerializedTransferObject() {
        return serializedTransferObject;
    }

    /**
     * @return the answer's class name
     */
    public String getTransferObjectClassName() {
        return transferObjectClassName;
    }

    /**
     * @return whether the server could not do what was asked
     */
    public boolean isInError() {
        return inError;
    }

    /**
     * @param inError whether the server could not do what was asked
     */
    public void setInError(boolean inError) {
        this.inError = inError;
    }

    /**
     * @return when the client sent the request, in ms
     */
    public long getRequestTime() {
        return requestTime;
    }

    /**
     * @param requestTime when the client sent the request, in ms
     */
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * @return when the client received the answer, in ms
     */
    public long getResponseTime() {
        return responseTime;
    }

    /**
     * @param responseTime when the client received the answer, in ms
     */
    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    /**
     * @return when the server received the request, in ms
     */
    public long getServerRequestTime() {
        return serverRequestTime;
    }

    /**
     * @param serverRequestTime when the server received the request, in ms
     */
    public void setServerRequestTime(long serverRequestTime) {
        this.serverRequestTime = serverRequestTime;
    }

    /**
     * @return when the server sent the answer, in ms
     */
    public long getServerResponseTime() {
        return serverResponseTime;
    }

    /**
     * @param serverResponseTime when the server sent the answer, in ms
     */
    public void setServerResponseTime(long serverResponseTime) {
        this.serverResponseTime = serverResponseTime;
    }

    /**
     * @return the time from sending the request to receiving the answer, in ms
     */
    public long getRoundTripTime() {
        return responseTime - requestTime;
    }

    /**
     * @return the time the server took, in ms
     */
    public long getServerProcessingTime() {
        return serverResponseTime - serverRequestTime;
    }

    /**
     * @return the round trip time less the server's time, in ms
     */
    public long getInTransitTime() {
        return getRoundTripTime() - getServerProcessingTime();
    }
}

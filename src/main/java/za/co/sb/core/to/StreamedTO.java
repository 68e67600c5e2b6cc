package za.co.sb.core.to;

/**
 * Names what to download from the server.
 */
public class StreamedTO implements TransferObject {

    private final TransferObject transferObject;

    /**
     * @param transferObject the transfer object that selects the download, or <code>null</code>
     */
    public StreamedTO(TransferObject transferObject) {
        this.transferObject = transferObject;
    }

    /**
     * @return the transfer object that selects the download
     */
    public TransferObject getTransferObject() {
        return transferObject;
    }
}

package za.co.sb.core.common.to;

import java.util.ArrayList;
import java.util.List;

import za.co.sb.core.to.TransferObject;

/**
 * The server's answer to a request: the transfer object it gives back and the issues it reports.
 */
public class ResultTO implements TransferObject {

    private final TransferObject transferObject;
    private final List<String> messages = new ArrayList<>();

    /**
     * @param transferObject the transfer object the server gives back, or <code>null</code>
     */
    public ResultTO(TransferObject transferObject) {
        this.transferObject = transferObject;
    }

    /**
     * @return the transfer object the server gives back
     */
    public TransferObject getTransferObject() {
        return transferObject;
    }

    /**
     * Adds an error or information message.
     *
     * @param message the message
     */
    public void addMessage(String message) {
        messages.add(message);
    }

    /**
     * @return the error and information messages
     */
    public List<String> getMessages() {
        return messages;
    }

    /**
     * @return <code>true</code> when the server reported errors or information messages
     */
    public boolean hasIssues() {
        return !messages.isEmpty();
    }
}

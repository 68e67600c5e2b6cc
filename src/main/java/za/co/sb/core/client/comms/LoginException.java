package za.co.sb.core.client.comms;

/**
 * Thrown when the server refuses a request because the session is not signed in.
 */
public class LoginException extends Exception {

    /**
     * @param message what the server answered
     */
    public LoginException(String message) {
        super(message);
    }
}

package za.co.sb.core.client.coreexceptions;

/**
 * A failure of the client that the screen cannot recover from, named by a code.
 */
public class TanzaniteRuntimeException extends RuntimeException {

    /**
     * @param code the failure's code
     * @param cause what failed
     */
    public TanzaniteRuntimeException(String code, Throwable cause) {
        super(code, cause);
    }
}

package za.co.sb.core.to;

import java.io.Serializable;

/**
 * What every request to the server and every answer from it is.
 */
public interface TransferObject extends Serializable {
}

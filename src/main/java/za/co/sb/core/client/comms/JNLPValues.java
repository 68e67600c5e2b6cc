package za.co.sb.core.client.comms;

/**
 * The names of the system properties that configure the client, each its own name.
 */
public enum JNLPValues {

    /** The URL of the application server. */
    SERVER_LOCATION,
    /** The URL to which round trip metrics are posted. */
    AWS_RTT_METRICS_ENDPOINT,
    /** "true" to also append round trip metrics to a local file. */
    ENABLE_LOCAL_RTT_LOGGING,
    /** The content type that names the wire format of transfer objects. */
    DEFAULT_CONTENT_TYPE
}

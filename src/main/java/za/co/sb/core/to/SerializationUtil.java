package za.co.sb.core.to;

/**
 * Chooses the wire format of transfer objects.
 */
public final class SerializationUtil {

    private SerializationUtil() {
    }

    /**
     * @param contentType an HTTP content type, or <code>null</code>
     * @return the format of that content type; Java serialization when there is none or it is unknown
     */
    public static SerializationType getSerializationType(String contentType) {
        for (SerializationType type : SerializationType.values()) {
            if (type.getContentType().equals(contentType)) {
                return type;
            }
        }
        return SerializationType.JAVA;
    }
}

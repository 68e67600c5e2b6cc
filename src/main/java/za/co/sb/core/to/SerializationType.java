package za.co.sb.core.to;

/**
 * The wire formats of transfer objects.
 */
public enum SerializationType {

    /** Java serialization. */
    JAVA("application/x-java-serialized-object");

    private final String contentType;

    SerializationType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @return the HTTP content type of this format
     */
    public String getContentType() {
        return contentType;
    }
}

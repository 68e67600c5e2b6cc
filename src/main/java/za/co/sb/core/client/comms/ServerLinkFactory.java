package za.co.sb.core.client.comms;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Gives the link to the application server named by the SERVER_LOCATION property.
 */
public final class ServerLinkFactory {

    private static final ServerLinkFactory INSTANCE = new ServerLinkFactory();

    private ServerLinkFactory() {
    }

    /**
     * @return the factory
     */
    public static ServerLinkFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @return the link to the server
     * @throws InstantiationException when SERVER_LOCATION is not set or is no URL
     */
    public ServerLink getServerLink() throws InstantiationException {
        String location = System.getProperty(JNLPValues.SERVER_LOCATION.toString());
        if (location == null || location.trim().isEmpty()) {
            throw new InstantiationException("No " + JNLPValues.SERVER_LOCATION + " set");
        }
        try {
            return new ServerLink(new URL(location.trim()));
        } catch (MalformedURLException e) {
            throw new InstantiationException(JNLPValues.SERVER_LOCATION + " is no URL: " + location);
        }
    }
}

package za.co.sb.core.client.comms;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import za.co.sb.core.client.coreexceptions.TanzaniteRuntimeException;
import za.co.sb.core.datamodel.DownloadingData;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.datamodel.ModuleDataAggregatedImpl;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.to.SerializationUtil;
import za.co.sb.core.to.TransferObjectSerializer;

/**
 * The client's connection to its application server: each request is posted over HTTP, Java-serialized.
 */
public class ServerLink {

    private final URL serverLocation;

    /**
     * @param serverLocation the server's URL
     */
    public ServerLink(URL serverLocation) {
        this.serverLocation = serverLocation;
    }

    /**
     * Sends a request and stamps the answer with the times it was sent and received.
     *
     * @param moduleData the request
     * @return the server's answer
     * @throws LoginException when the server refuses the session
     */
    public ModuleReturnData process(ModuleData moduleData) throws LoginException {
        // Taken before the request is built and posted, so the round trip includes serializing and
        // sending the request.
        long requestTime = System.currentTimeMillis();
        // Only ModuleReturnData, transfer objects, enums, primitives and the listed java value
        // classes are resolved. Any other class in the answer throws InvalidClassException, which
        // leaves this method as a TanzaniteRuntimeException "ERRComms".
        try (ObjectInputStream in = new TransferObjectSerializer.FilteredObjectInputStream(post(moduleData), ModuleReturnData.class)) {
            ModuleReturnData moduleReturnData = (ModuleReturnData) in.readObject();
            moduleReturnData.setRequestTime(requestTime);
            // Stamped after the whole answer has been read, not when the first byte arrived.
            moduleReturnData.setResponseTime(System.currentTimeMillis());
            return moduleReturnData;
        } catch (IOException | ClassNotFoundException e) {
            throw new TanzaniteRuntimeException("ERRComms", e);
        }
    }

    /**
     * Sends several requests in one round trip.
     *
     * @param moduleData the requests
     * @return the server's answers, a {@link za.co.sb.core.datamodel.ModuleReturnDataAggregatedImpl}
     * @throws LoginException when the server refuses the session
     */
    public ModuleReturnData processAggregated(ModuleDataAggregatedImpl moduleData) throws LoginException {
        // The aggregated request goes through the same post and filter as a single one.
        return process(moduleData);
    }

    /**
     * @param moduleData the streamed request
     * @return the content the server streams back
     */
    public DownloadingData download(ModuleData moduleData) {
        try {
            // The stream is handed over unread, and this method does not close it.
            return new DownloadingData(post(moduleData));
        } catch (IOException e) {
            throw new TanzaniteRuntimeException("ERRComms", e);
        } catch (LoginException e) {
            // Here a refused session becomes a runtime exception, whereas process passes the
            // LoginException on.
            throw new TanzaniteRuntimeException("ERRLoginError", e);
        }
    }

    private InputStream post(ModuleData moduleData) throws IOException, LoginException {
        HttpURLConnection connection = (HttpURLConnection) serverLocation.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", SerializationUtil.getSerializationType(
            System.getProperty(JNLPValues.DEFAULT_CONTENT_TYPE.toString())).getContentType());
        // Closing the stream flushes the whole serialized object before the response code is asked
        // for.
        try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
            out.writeObject(moduleData);
        }
        int responseCode = connection.getResponseCode();
        // Checked before the general status test so that a 401 reaches callers as LoginException
        // rather than IOException.
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new LoginException("Server answered " + responseCode);
        }
        // Any status other than 200, other 2xx codes included, is an IOException.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server answered " + responseCode + " " + connection.getResponseMessage());
        }
        return connection.getInputStream();
    }
}

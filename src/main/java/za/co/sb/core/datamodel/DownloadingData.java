package za.co.sb.core.datamodel;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The content of a download, read as it arrives from the server.
 */
public class DownloadingData extends FilterInputStream {

    /**
     * @param content the stream of the server's answer
     */
    public DownloadingData(InputStream content) {
        super(content);
    }
}

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Takes the parts of a reply, or of a stored ad, one at a time.
 */
interface ContentHandler {

    void beginContent();

    void handleContent(Hashtable headers, String contentType, long contentLength, InputStream inputStream) throws IOException;

    void endContent();
}

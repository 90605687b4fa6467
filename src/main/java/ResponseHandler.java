/*
 * Receives an HTTP reply's status code, content type, encoding and body stream.
 */
import java.io.InputStream;

interface ResponseHandler {

    void onResponse(int serverCode, String contentType, String contentEncoding, InputStream stream);
}

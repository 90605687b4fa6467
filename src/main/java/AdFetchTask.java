/*
 * Fetches a URL with a query in the background and passes the server's response to the app's
 * handleResponse.
 */
import java.io.InputStream;

final class AdFetchTask extends BackgroundTask implements ResponseHandler {

    public AdFetchTask(AppMidlet midlet, String url, String query) {
        super(midlet);
        this.url = url;
        this.query = query;
    }
    
    protected final void doWork() {
        AppMidlet.fetch(app, this, url, query);
    }

    public final void onResponse(int serverCode, String contentType, String contentEncoding, InputStream stream) {
        app.handleResponse(serverCode, contentType, contentEncoding, stream);
    }

    private final String url;
    private final String query;

}

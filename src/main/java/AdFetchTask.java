import java.io.InputStream;

/**
 * Runs the fetch in the background and forwards the response unchanged to the app.
 */
final class AdFetchTask extends BackgroundTask implements ResponseHandler {

    public AdFetchTask(AppMidlet midlet, String path, String queryString) {
        super(midlet);
        this.url = path;
        this.adTarget = queryString;
    }
    
    protected final void doWork() {
        AppMidlet.fetch(app, this, url, adTarget);
    }

    public final void onResponse(int serverCode, String contentType, String contentEncoding, InputStream stream) {
        app.handleResponse(serverCode, contentType, contentEncoding, stream);
    }

    private final String url;
    private final String adTarget;

}

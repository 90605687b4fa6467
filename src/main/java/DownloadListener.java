/**
 * Listens to a download: its parts have all been handled, it failed, or it was cancelled.
 */
interface DownloadListener {

    void onSuccess();

    void onError(Exception e);

    void onCancel();
}

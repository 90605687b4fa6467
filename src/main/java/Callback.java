/**
 * Listens to a {@link BackgroundTask}.
 */
interface Callback {

    void onStart();

    void onComplete();

    void onError(Exception e);
}

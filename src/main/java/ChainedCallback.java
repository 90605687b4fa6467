/**
 * Notifies the {@link AppMidlet} on completion, failure or cancellation,
 * then forwards to the wrapped {@link DownloadListener}, if any.
 */
final class ChainedCallback implements DownloadListener {

  private final AppMidlet primaryCallback;
  private final DownloadListener nextCallback;

  public ChainedCallback(AppMidlet midlet, DownloadListener callback) {
    this.primaryCallback = midlet;
    this.nextCallback = callback;
  }

  /**
   * The midlet advances before the wrapped callback runs.
   */
  public final void onSuccess() {
    this.primaryCallback.advance();
    if (this.nextCallback != null) {
      this.nextCallback.onSuccess();
    }
  }

  /**
   * The midlet advances either way; fail runs only without a wrapped callback.
   */
  public final void onError(Exception e) {
    this.primaryCallback.advance();
    if (this.nextCallback != null) {
      this.nextCallback.onError(e);
    } else {
      this.primaryCallback.fail(e);
    }
  }

  /**
   * Cancellation halts rather than advances.
   */
  public final void onCancel() {
    this.primaryCallback.halt();
    if (this.nextCallback != null) {
      this.nextCallback.onCancel();
    }
  }
}

/**
 * Runnable that calls optional listener hooks around doWork: onStart first, then doWork, then
 * onComplete. Any Exception thrown by these goes to onError instead. Subclasses override doWork,
 * and the listener must be set before run starts.
 */
class BackgroundTask
  implements Runnable
{
  protected final AppMidlet app;
  private Callback listener;

  public BackgroundTask(AppMidlet app)
  {
    this.app = app;
  }

  public final void run()
  {
    try {
      if (this.listener != null) {
        this.listener.onStart();
      }

      doWork();

      if (this.listener != null)
        this.listener.onComplete();
    }
    catch (Exception e)
    {
      if (this.listener != null)
        this.listener.onError(e);
    }
  }

  protected void doWork() {
  }

  public final void setListener(Callback listener) {
    this.listener = listener;
  }
}

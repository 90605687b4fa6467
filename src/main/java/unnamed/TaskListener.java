package unnamed;

/**
 * Listener of a {@link BackgroundTask}.
 */
interface TaskListener
{

   public void taskStarted();

   public void taskFinished();

   public void taskFailed(Exception e);
}

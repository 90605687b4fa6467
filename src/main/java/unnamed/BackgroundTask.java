package unnamed;

/**
 * Background application task.
 */
class BackgroundTask implements Runnable
{

   protected final MainForm form;

   private TaskListener listener;

   /**
    * Constructor.
    * 
    * @param form  Parent form.
    */
   public BackgroundTask(final MainForm form)
   {
      this.form = form;
   }

   /**
    * Task wrapper: notifies task listener of task started, then task finished
    * or failed (if an exception is thrown).
    */
   public final void run()
   {
      // The listener hears taskStarted, then taskFinished or taskFailed. An exception thrown by
      // taskStarted or taskFinished is also reported through taskFailed. Errors are not caught, so
      // they reach no listener.
      try
      {
         if (this.listener != null)
         {
            this.listener.taskStarted();
         }

         this.execute();

         if (this.listener != null)
         {
            this.listener.taskFinished();
         }
      }
      catch (Exception e)
      {
         if (this.listener != null)
         {
            this.listener.taskFailed(e);
         }
      }
   }

   /**
    * Task implementation.
    */
   protected void execute()
   {
   }

   /**
    * Task listener implementation: adds a TaskListener to the current BackgroundTask.
    * 
    * @param listener  Task listener object.
    */
   public final void setListener(final TaskListener listener)
   {
      // Set this before the task runs; a listener set later misses events that have already fired.
      this.listener = listener;
   }
}

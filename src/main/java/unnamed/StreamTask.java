package unnamed;

import java.io.InputStream;

/**
 * Background stream processing task.
 */
final class StreamTask extends BackgroundTask
{

   private final String name;

   private final InputStream is;

   /**
    * Constructor.
    * 
    * @param form  Parent form.
    * @param name  Data item name.
    * @param is    Binary data.
    */
   public StreamTask(final MainForm form, final String name, final InputStream is)
   {
      super(form);

      this.name = name;
      this.is = is;
   }

   /**
    * Task implementation.
    */
   protected final void execute()
   {
      // Runs on whatever thread runs this task; an exception is passed to the listener by
      // BackgroundTask.run.
      this.form.handleStream(this.name, this.is);
   }
}

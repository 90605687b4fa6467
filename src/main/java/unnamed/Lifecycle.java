package unnamed;

/**
 * Implemented by a MIDlet that MainForm hands control back to.
 */
public interface Lifecycle
{

   /**
    * Ends the MIDlet.
    */
   public void quit();

   /**
    * Gives the screen to the application.
    */
   public void restart();
}

package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Puts MainForm in front of the Sudoku game and hands over to it once the form releases control.
 */
public class WRAPPER extends SudokuMidlet implements Lifecycle
{
   private boolean started;

   /**
    * Static, so it is shared by every instance; true while MainForm owns the screen.
    */
   private static boolean running;

   private Displayable previous;

   public static void launch(final MIDlet midlet)
   {

      // Only a WRAPPER can host the form; any other MIDlet is simply ended.
      if (midlet instanceof WRAPPER)
      {
         // mark as running
         WRAPPER.running = true;

         // instantiate MainForm on top of current Displayable object
         MainForm form = new MainForm(midlet);
         Display.getDisplay(midlet).setCurrent(form);

         // set the application key
         form.setKey("YOUR_API_KEY");

         // attach Lifecycle and start the splash screen
         form.attach((WRAPPER)midlet);
         form.showSplash();
      }
      else
      {
         midlet.notifyDestroyed();
      }
   }

   public final void quit()
   {
      WRAPPER.running = false;
      super.notifyDestroyed();
   }

   public void startApp()
   {
      // Later starts, such as resuming from pause, reach the game only after quit or restart
      // cleared running.
      if (this.started)
      {
         if (!WRAPPER.running)
         {
            if (this.previous != null)
            {
               // restore the previous screen
               Display.getDisplay(this).setCurrent(this.previous);
            }

            // give control to application
            try
            {
               super.startApp();
            }
            catch (Exception e)
            {
               // ignore application start failures
            }
         }
      }
      else
      {
         // First start: remember the screen MainForm covers so it can be restored when control
         // passes to the game.
         WRAPPER.running = true;
         this.started = true;

         // save reference to the previous screen
         this.previous = Display.getDisplay(this).getCurrent();

         // instantiate MainForm on top of current Displayable object
         MainForm form = new MainForm(this);
         Display.getDisplay(this).setCurrent(form);

         // set the application key
         form.setKey("YOUR_API_KEY");

         // attach Lifecycle and start the form
         form.attach(this);
         form.start();
      }
   }

   public final void restart()
   {
      // Clearing running first makes startApp take the branch that restores the saved screen and
      // starts the game.
      WRAPPER.running = false;

      try
      {
         this.startApp();
      }
      catch (Exception e)
      {
         // rethrow application start exception as an error
         throw new Error(e.getMessage());
      }
   }
}

package demo;

import javax.microedition.lcdui.Display;

import unnamed.Lifecycle;
import unnamed.MainForm;

/**
 * Implements Lifecycle so MainForm can hand control back through quit and restart.
 */
public class Test extends BaseMidlet implements Lifecycle
{

   private boolean firstStart = true;

   public final void quit()
   {
      super.destroyApp(true);
   }

   public final void restart()
   {
      super.startApp();
   }

   protected void startApp()
   {
      // Only the first start shows MainForm; later starts, including restart, fall through to the
      // plain base form.
      if (this.firstStart)
      {
         // instantiate MainForm and attach Lifecycle
         MainForm mainForm = new MainForm(this);
         mainForm.attach(this);

         // start the form and display it
         mainForm.start();
         Display.getDisplay(this).setCurrent(mainForm);

         // mark application as started
         this.firstStart = false;
      }
      else
      {
         super.startApp();
      }
   }

   protected void destroyApp(final boolean unconditional)
   {
      // A conditional destroy is refused: the MIDlet keeps running and shows the splash form
      // instead. The base Exit command asks for exactly this.
      if (!unconditional)
      {
    	// instantiate MainForm and attach Lifecycle
    	MainForm mainForm = new MainForm(this);

         // override destroyApp and display splash as an alternative form
         mainForm.attach(this);
         mainForm.showSplash();
         Display.getDisplay(this).setCurrent(mainForm);
      }
      else
      {
         // accept the destroy request
         super.notifyDestroyed();
      }
   }
}

package demo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

class BaseMidlet extends MIDlet implements CommandListener
{

   private Form form;
   private Command exitCommand = new Command("Exit", Command.ITEM, 1);

   protected void destroyApp(final boolean unconditional)
   {
      this.notifyDestroyed();
   }

   protected void pauseApp()
   {
   }

   /**
    * The form is built once and kept, so repeated starts reuse it and never add the Exit command
    * twice.
    */
   protected void startApp()
   {
      // initialize GUI with exit command
      if (this.form == null)
      {
         this.form = new Form("Test App");
         this.form.append("This is a test app.");
         this.form.addCommand(this.exitCommand);
         this.form.setCommandListener(this);
      }

      Display.getDisplay(this).setCurrent(this.form);
   }

   /**
    * Implementation of the {@link javax.microedition.lcdui.CommandListener#commandAction}
    * interface method: accepts button actions.
    * 
    * @param command      Command event to process.
    * @param displayable  Reference to the receiving displayable object.
    */
   public void commandAction(final Command command, final Displayable displayable)
   {
      if (command == this.exitCommand)
      {
         // This dispatches to any subclass override, and false lets that override refuse to end
         // the MIDlet.
         this.destroyApp(false);
      }
   }
}

package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

public final class LinkListener implements ItemCommandListener
{

   private final MainForm form;

   private final String url;

   private final String label;

   /**
    * Constructor.
    * 
    * @param form  Parent form.
    */
   public LinkListener(final MainForm form, final String url, final String label)
   {
      this.form = form;
      this.url = url;
      this.label = label;
   }

   /**
    * Implementation of the {@link javax.microedition.lcdui.ItemCommandListener#commandAction}
    * interface method.
    * 
    * @param c  Command reference.
    * @param i  Item reference.
    */
   public final void commandAction(final Command c, final Item i)
   {
      // prepare to log LinkID
      boolean isCall = this.url.startsWith("tel:");

      // tel: links are logged as calls and everything else as browsing, both tagged with the
      // form's ID.
      if (isCall)
      {
         Storage.logEvent("CallID", this.form.getID());
      }
      else
      {
         Storage.logEvent("BrowseID", this.form.getID());
      }

      // && binds tighter than ||, so calls, and links with a non-empty label, go to the platform;
      // unlabeled links load inside the form.
      if (this.label != null && this.label.length() > 0 || isCall)
      {
         final MIDlet parent = this.form.getMidlet();

         try
         {
            if (parent.platformRequest(this.url))
            {
               // the platform requires the MIDlet to exit first
               parent.notifyDestroyed();
            }
         }
         catch (ConnectionNotFoundException e)
         {
            // Thrown when the platform cannot handle the URL; the MIDlet stays running and only
            // shows a warning.
            this.form.alert("Warning", "Cannot connect to " + this.url + ".\n\nPlease visit or call the url manually.");
         }
      }
      else
      {
         // load the link into the form
         this.form.deleteAll();
         // This text stays visible until load replaces the form content.
         this.form.append("Please wait.");
         this.form.load(this.url);
      }
   }
}

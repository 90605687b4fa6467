package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The SDK's form in front of the application: it shows the start page and the splash that the
 * gateway (the Ad-Server-URL property) sends, and hands control back through {@link Lifecycle}.
 *
 * A reply is a header and then parts: UTF key/value pairs, an empty key, the UTF content type,
 * the long length and the body. A page part's body is a run of items, each a tag byte and UTF
 * fields: 't' text, 'a' link (text, url, label).
 */
public final class MainForm extends Form implements CommandListener, TaskListener, DataListener
{

   private static final byte[] HEADER = { 'A', 'D', 'S', 1 };

   private final Command startCommand = new Command("Start", Command.SCREEN, 1);

   private final Command exitCommand = new Command("Exit", Command.EXIT, 1);

   private final MIDlet midlet;

   private String key;

   private Lifecycle lifecycle;

   /**
    * ID of the page shown, sent with the events its links log.
    */
   private String id;

   public MainForm(final MIDlet midlet)
   {
      super(null);
      this.midlet = midlet;
      this.setCommandListener(this);
   }

   /**
    * Set the application key sent with each request.
    */
   public final void setKey(final String key)
   {
      this.key = key;
   }

   public final void attach(final Lifecycle lifecycle)
   {
      this.lifecycle = lifecycle;
   }

   /**
    * Load the start page; its command gives the screen to the application.
    */
   public final void start()
   {
      this.deleteAll();
      this.append("Loading...");
      this.addCommand(this.startCommand);
      this.load("/main");
   }

   /**
    * Load the splash; its command ends the MIDlet.
    */
   public final void showSplash()
   {
      this.deleteAll();
      this.append("Loading...");
      this.addCommand(this.exitCommand);
      this.load("/splash");
   }

   /**
    * Request the page from the gateway on a background thread and read the reply there with a
    * StreamTask.
    */
   public final void load(final String url)
   {
      new Thread()
      {
         public void run()
         {
            HttpConnection connection = null;
            InputStream is = null;

            try
            {
               connection = (HttpConnection) Connector.open(midlet.getAppProperty("Ad-Server-URL"));
               connection.setRequestProperty("Url", url);

               if (key != null)
               {
                  connection.setRequestProperty("Key", key);
               }

               // logged events go with this request and are then cleared
               synchronized (Storage.events)
               {
                  if (Storage.events.length() > 0)
                  {
                     connection.setRequestProperty("Events", Storage.events.toString());
                     Storage.events.setLength(0);
                  }
               }

               if (connection.getResponseCode() != HttpConnection.HTTP_OK)
               {
                  throw new IOException("Response: " + connection.getResponseCode());
               }

               is = connection.openInputStream();

               StreamTask task = new StreamTask(MainForm.this, url, is);
               task.setListener(MainForm.this);
               task.run();
            }
            catch (Exception e)
            {
               taskFailed(e);
            }
            finally
            {
               try
               {
                  if (is != null)
                  {
                     is.close();
                  }
                  if (connection != null)
                  {
                     connection.close();
                  }
               }
               catch (IOException e)
               {
               }
            }
         }
      }.start();
   }

   /**
    * Read a reply: its parts go to onData.
    */
   public final void handleStream(final String name, final InputStream is)
   {
      try
      {
         DataInputStream data = new DataInputStream(is);

         for (int i = 0; i < HEADER.length; i++)
         {
            if (data.readByte() != HEADER[i])
            {
               throw new IOException("Unknown content from " + name);
            }
         }

         this.onStart();

         while (true)
         {
            String key;

            try
            {
               key = data.readUTF();
            }
            catch (EOFException e)
            {
               break;
            }

            Hashtable map = new Hashtable();

            for (; key.length() > 0; key = data.readUTF())
            {
               map.put(key, data.readUTF());
            }

            String type = data.readUTF();

            if (type.length() == 0)
            {
               break;
            }

            long length = data.readLong();
            byte[] body = new byte[(int) length];
            data.readFully(body);
            this.onData(map, type, length, new ByteArrayInputStream(body));
         }

         this.onFinish();
      }
      catch (IOException e)
      {
         // StreamTask cannot throw a checked exception; BackgroundTask hands this to taskFailed.
         throw new RuntimeException(e.toString());
      }
   }

   public final void onStart()
   {
      this.deleteAll();
   }

   /**
    * Show an image, or a page's text and links.
    */
   public final void onData(final Hashtable map, final String type, final long length, final InputStream is)
   {
      if (type.startsWith("image"))
      {
         try
         {
            this.append(Image.createImage(is));
         }
         catch (IOException e)
         {
            // an image that cannot be read is left out
         }
         return;
      }

      this.id = (String) map.get("ID");

      try
      {
         DataInputStream page = new DataInputStream(is);

         for (int tag = page.read(); tag != -1; tag = page.read())
         {
            if (tag == 't')
            {
               this.append(page.readUTF());
            }
            else if (tag == 'a')
            {
               StringItem link = new StringItem(null, page.readUTF(), Item.HYPERLINK);
               link.setDefaultCommand(new Command("Open", Command.ITEM, 1));
               link.setItemCommandListener(new LinkListener(this, page.readUTF(), page.readUTF()));
               this.append(link);
            }
            else
            {
               throw new IOException("Bad page item " + tag);
            }
         }
      }
      catch (IOException e)
      {
         throw new RuntimeException(e.toString());
      }
   }

   public final void onFinish()
   {
   }

   public final void taskStarted()
   {
   }

   public final void taskFinished()
   {
   }

   /**
    * The failure is shown in the form, whose command still goes on.
    */
   public final void taskFailed(final Exception e)
   {
      this.deleteAll();
      this.append(e.toString());
   }

   public final String getID()
   {
      return this.id;
   }

   public final MIDlet getMidlet()
   {
      return this.midlet;
   }

   public final void alert(final String title, final String text)
   {
      Display.getDisplay(this.midlet).setCurrent(new Alert(title, text, null, AlertType.WARNING), this);
   }

   public final void commandAction(final Command c, final Displayable d)
   {
      if (c == this.startCommand)
      {
         this.lifecycle.restart();
      }
      else if (c == this.exitCommand)
      {
         this.lifecycle.quit();
      }
   }

   public static void closeStore(final RecordStore rs)
   {
      if (rs != null)
      {
         try
         {
            rs.closeRecordStore();
         }
         catch (Exception e)
         {
         }
      }
   }
}

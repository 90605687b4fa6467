/*
 * Runs one HTTP exchange on a new thread while the caller blocks. The caller first sets
 * connection, method, url, body and app. getResponseCode then starts run and waits on this object
 * until run sets done and notifies, and it returns the response code or rethrows the exception run
 * caught.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class HttpRequest
  implements Runnable
{
  HttpConnection connection = null;
  OutputStream output = null;
  HttpRequest() {}
  int mode;
  String method;
  String url;
  String body;
  private int responseCode;
  private Exception error;
  private boolean done = false;
  AppMidlet app;

  public final int getResponseCode() {
    synchronized (this) {
      try {
        // The thread starts while this monitor is held, so run cannot reach its notifyAll until
        // wait releases the monitor, and the notification cannot be missed.
        new Thread(this).start();

        wait(0L);
      }
      catch (Exception e)
      {
      }
    }
    if (this.done) {
      if (this.error != null)
      {
        throw rethrow(this.error);
      }
      return this.responseCode;
    }

    // Reached if the wait ends before done is set, for example by interruption.
    throw rethrow(new IOException("TIMEOUT"));
  }

  public final void run()
  {
    try {
      this.app.setTitle(m.sendingMessage);

      this.connection.setRequestMethod(this.method);

      StringBuffer buf = new StringBuffer();

      AppMidlet.encodeUrl(this.url, buf);

      this.connection.setRequestProperty("Url", buf.toString());
      this.connection.setRequestProperty("X-Hovr-User-Agent", "HovrBrowserV3.3");

      String device = AppMidlet.midletOf(this.app).getAppProperty("Device");

      // A Device application property replaces the default user-agent header value.
      if (device != null)
        this.connection.setRequestProperty("X-Hovr-User-Agent", device);

      if (AppMidlet.contentTypeHackOf(this.app) != null) {
        this.connection.setRequestProperty("Content-Type-Hack", AppMidlet.contentTypeHackOf(this.app));
      }

      // A non-null body is written form-encoded; with a null body only the headers are sent.
      if (this.body != null) {
        this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        this.output = this.connection.openOutputStream();
        this.output.write(this.body.getBytes());
      }

      this.responseCode = this.connection.getResponseCode();
    }
    catch (Exception e) {
      this.error = e;
    }

    synchronized (this) {
      try {
        this.done = true;

        notifyAll();
      }
      catch (Exception e)
      {
      }
    }
  }

  // Throws a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

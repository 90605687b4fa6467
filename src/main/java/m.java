/*
 * Holds the user-visible strings as static fields, each with a built-in default. The static
 * initializer then tries a bundled resource of UTF strings and overwrites the fields in a fixed
 * order. The resource must therefore list its entries in exactly that order.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class m
{
  public static String connectingMessage;
  public static String sendingMessage = "Sending...";
  public static String responsePrefix = "Response: ";
  public static String downloadingMessage = "Downloading";
  public static String redirectingMessage = "Redirecting";
  public static String clickLabel = "Click";
  public static String gotoGameLabel = "Goto Game";
  public static String exitLabel = "Exit";
  public static String continueLabel = "Continue";
  public static String loadingMessage = "Loading";
  public static String loadingGameMessage = "Loading Game";
  public static String errorTitle = "Error";
  public static String startLabel = "Start";
  public static String loginLabel = "Login";
  public static String communityLabel = "Community";
  public static String helpLabel = "Help";
  public static String infoLabel = "Info";
  public static String gameMenuTitle = "Game Menu";

  public static String startFailedMessage = "Application cannot start because an exception was thrown.  ";
  public static String syncingMessage = "Syncing with server.  Please wait.";
  public static String saveLoginFailedMessage;
  public static String pressGotoGameMessage;
  public static String networkAccessMessage;

  static
  {
    connectingMessage = "Connecting...";

    saveLoginFailedMessage = "Failed to save login information.";
    pressGotoGameMessage = "Please press Goto Game to continue.";
    networkAccessMessage = "Please allow network access.";
    InputStream is = null;
    DataInputStream dis = null;
    try
    {
      // Messages from the resource file, if present, replace the defaults above.
      Class messages = Class.forName("m");
      String resourceName = "/hovr/hovr.dat";
      is = messages.getResourceAsStream(resourceName);
      // Without the resource, every default is kept.
      if (is != null) {
        dis = new DataInputStream(is);

        connectingMessage = dis.readUTF();
        sendingMessage = dis.readUTF();
        responsePrefix = dis.readUTF();
        downloadingMessage = dis.readUTF();
        redirectingMessage = dis.readUTF();
        clickLabel = dis.readUTF();
        gotoGameLabel = dis.readUTF();
        exitLabel = dis.readUTF();
        continueLabel = dis.readUTF();
        loadingMessage = dis.readUTF();
        loadingGameMessage = dis.readUTF();
        errorTitle = dis.readUTF();
        startLabel = dis.readUTF();
        loginLabel = dis.readUTF();
        communityLabel = dis.readUTF();
        helpLabel = dis.readUTF();
        infoLabel = dis.readUTF();
        gameMenuTitle = dis.readUTF();
        startFailedMessage = dis.readUTF();
        syncingMessage = dis.readUTF();
        // The 21st entry is read and discarded so that the entries after it line up with their
        // fields.
        dis.readUTF();
        saveLoginFailedMessage = dis.readUTF();
        pressGotoGameMessage = dis.readUTF();
        networkAccessMessage = dis.readUTF();
      }
    }
    catch (Exception e) {
      // A read that fails part way leaves the fields already read with resource values and the
      // rest with defaults; the exception is only printed.
      System.out.println(e);
    } finally {
      // The DataInputStream only wraps is, so closing is is enough.
      AppMidlet.closeStream(is);
    }
  }
}

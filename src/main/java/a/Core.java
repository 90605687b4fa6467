/*
 * Keeps state that the whole application shares in static fields: the MIDlet, a screen back stack,
 * a format registry and a Base64 codec. Startup runs through start and run. The first run sets
 * started, then calls init and load, and only after that calls the MIDlet. init may replace impl
 * with a subclass instance, so routeCanvas, routeString and connect reach the overridden handlers.
 * Each pushScreen must be matched by a popScreen, because setScreen shows a screen at once only
 * while no push is outstanding.
 */
package a;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.SudokuMidlet;

public class Core implements Runnable {

  /**
   * Maps Integer format codes to handlers; registering the same code again replaces the earlier
   * handler, and lookup returns null for a code never registered.
   */
  private static Hashtable registry = new Hashtable();

  /**
   * Holds screens hidden by pushScreen and screens queued by setScreen during a push; popScreen
   * takes from the top.
   */
  private static Stack backStack = new Stack();

  public static Core impl = new Core();

  public static MIDlet midlet;

  public static k settings;

  public static boolean started = false;

  public static int key = 2537;

  private static Displayable display;

  /**
   * Counts pushScreen calls not yet matched by popScreen; at zero, setScreen switches the display
   * directly.
   */
  private static int backCnt;

  private static boolean pending;

  private static final char[] base64Chars = new char[64];

  private static final byte[] base64Values;

  // Base64 alphabet and its reverse lookup table
  static {
    int i = 0;

    for (char c = 'A'; c <= 'Z'; ++c) {
      base64Chars[i++] = c;
    }

    for (char c = 'a'; c <= 'z'; ++c) {
      base64Chars[i++] = c;
    }

    for (char c = '0'; c <= '9'; ++c) {
      base64Chars[i++] = c;
    }

    base64Chars[i++] = '+';

    base64Chars[i++] = '/';

    // Covers character codes 0 to 127; a code outside the alphabet keeps -1.
    base64Values = new byte[128];

    for (int c = 0; c < base64Values.length; ++c) {
      base64Values[c] = -1;
    }

    for (int c = 0; c < 64; ++c) {
      base64Values[base64Chars[c]] = (byte) c;
    }
  }

  public static void init() {
    String profiles = System.getProperty("microedition.profiles");
    // Only a profile string containing "2" triggers the swap. The cast requires a Core subclass,
    // and any failure, including a missing class, is swallowed, so the base Core stays in impl.
    if (profiles != null && profiles.indexOf("2") >= 0) {
      try {
        impl = (Core) Class.forName("a.a").newInstance();
      } catch (Throwable t) {
      }
    }
    j.a();
    h.a(10);
    f.a(8);
  }

  public static void load() {
    j.b();
    
    loadSettings(3);
  }

  public static void register(int format, c fmt) {
    registry.put(new Integer(format), fmt);
  }

  public static c lookup(int format) {
    return (c) registry.get(new Integer(format));
  }

  /**
   * While a push is outstanding, the screen is queued instead of shown, so it appears once
   * popScreen unwinds to it.
   */
  public static void setScreen(Displayable disp) {
    pending = true;
    if (backCnt == 0) {
      display = disp;
      Display.getDisplay(midlet).setCurrent(disp);
    } else {
      backStack.push(disp);
    }
  }

  public static void pushScreen(Displayable back) {
    Display disp = Display.getDisplay(midlet);
    Displayable current;
    // Polls every 500 ms until no Alert is current, so the saved entry is the screen behind the
    // alert rather than the alert itself.
    while ((current = disp.getCurrent()) instanceof Alert) {
      try {
        Thread.sleep(500L);
      } catch (InterruptedException e) {
      }
    }
    if (current != null) {
      backStack.push(current);
    }
    display = back;
    disp.setCurrent(back);
    ++backCnt;
  }

  public static void popScreen() {
    Display disp = Display.getDisplay(midlet);
    display = null;
    if (!backStack.empty()) {
      display = (Displayable) backStack.pop();
      // A popped Alert is shown in front of the entry below it, which becomes current once the
      // alert ends, so an Alert on the stack needs another entry beneath it.
      if (display instanceof Alert) {
        Alert c = (Alert) display;
        display = (Displayable) backStack.pop();
        disp.setCurrent(c, display);
      } else {
        disp.setCurrent(display);
      }
    }
    --backCnt;
  }

  public static boolean routeCanvas(Canvas canvas) {
    return impl.handleCanvas(canvas);
  }

  public static boolean routeString(String key) {
    return impl.handleString(key);
  }

  public static void showError(String error, Throwable t) {
    Alert alert = new Alert("error", error, null, AlertType.ERROR);
    // -2 is Alert.FOREVER, so the alert stays until the user dismisses it.
    alert.setTimeout(-2);
    Display.getDisplay(midlet).setCurrent(alert);
  }

  public static DataInputStream dataStream(byte[] data, int offset, int length) {
    return new DataInputStream(new ByteArrayInputStream(data, offset, length));
  }

  public static StreamConnection connect() throws IOException {
    return impl.createConnection();
  }

  public boolean handleCanvas(Canvas canvas) {
    return false;
  }

  public boolean handleString(String key) {
    return false;
  }

  public StreamConnection createConnection() throws IOException {
    return new b();
  }

  public void start() {
    // Only the first call spawns a thread; later calls run inline, and their run skips init and
    // load.
    if (started) {
      run();
    } else {
      new Thread(this).start();
    }
  }

  public void run() {
    if (!started) {
      started = true;
      init();
      load();
    }
    ((SudokuMidlet) midlet).b();
  }

  public static void loadSettings(int type) {
    // settings must already be assigned. loadOptions differs only in its key pair, its defaults
    // and the final flag it passes on.
    int i = (int) settings.a((short) 1, (short) 200, 1L, false);
    int count = (int) settings.a((short) 1, (short) 201, 3000L, false);
    d.a(type, i, false);
  }

  public static void loadOptions(int type) {
    int i = (int) settings.a((short) 1, (short) 300, 2L, false);
    int count = (int) settings.a((short) 1, (short) 301, 3000L, false);
    d.a(type, i, true);
  }

  public static String encode(byte[] data, int offset, int length) {
    // s counts the significant output characters; positions at or past s in the last group become
    // '='. For the bytes 77 and 97, s is 3 and the array holds 4 characters, giving "TWE=".
    int s = (length * 4 + 2) / 3;
    char[] encoded = new char[((length + 2) / 3) * 4];
    int i = 0;
    int limit = offset + length;
    for (int j = offset; j < limit;) {
      int u = data[j++] & 0xff;
      // Missing bytes of the final group read as 0, so the shifts below still produce the partial
      // characters.
      int k = j < limit ? data[j++] & 0xff : 0;
      int l = j < limit ? data[j++] & 0xff : 0;
      encoded[i++] = base64Chars[u >> 2];
      encoded[i++] = base64Chars[(u << 4) & 0x3f | (k >> 4)];
      encoded[i] = ((i < s) ? base64Chars[(k << 2) & 0x3f | (l >> 6)] : '=');
      i++;
      encoded[i] = ((i < s) ? base64Chars[l & 0x3f] : '=');
      i++;
    }
    return new String(encoded);
  }

  public static byte[] decode(String encoded) {
    char[] chars = encoded.toCharArray();
    int len = chars.length;
    // The length check runs before padding is stripped, so input must keep its '=' padding.
    if (len % 4 != 0) {
      throw new IllegalArgumentException("slen%4!=0.");
    }
    while (len > 0 && chars[len - 1] == '=') {
      --len;
    }
    // Byte count from the unpadded length: "TWE=" leaves 3 characters, giving 2 bytes, 77 and 97.
    int limit = (len * 3) / 4;
    byte[] data = new byte[limit];
    int i = 0;
    int j = 0;
    while (i < len) {
      byte u = base64Values[chars[i++]];
      byte k = base64Values[chars[i++]];
      // Positions removed as padding read as 'A', value 0, and the limit checks below keep the
      // extra bytes from being written.
      byte l = base64Values[i < len ? chars[i++] : 'A'];
      byte m = base64Values[i < len ? chars[i++] : 'A'];
      data[j++] = (byte) ((u << 2) | (k >> 4));
      if (j < limit) {
        data[j++] = (byte) (((k << 4) & 0xff) | (l >> 2));
      }
      if (j < limit) {
        data[j++] = (byte) (((l << 6) & 0xff) | m);
      }
    }
    return data;
  }

}

package harness;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Starts a MIDlet in MicroEmulator as the host does, with the built JAD's properties, and presses
 * keys and commands on its current screen. The ad server's stand-in runs on a free local port.
 */
public final class Emulator {

    private static Process server;
    private static final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    private static int port;

    /** Starts the stand-in ad server; without it the gateway's port has nothing listening. */
    public static void startServer() throws Exception {
        server = new ProcessBuilder("java", "-Djava.awt.headless=true", "stubs/AdServer.java",
                Integer.toString(port())).redirectErrorStream(true).start();
        final java.io.BufferedReader out = new java.io.BufferedReader(
                new java.io.InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        if (first == null || !first.startsWith("Ad server")) {
            throw new IllegalStateException("stand-in did not start: " + first);
        }
        Thread reader = new Thread() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null;) {
                        requests.add(line);
                    }
                } catch (Exception e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public static void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    /** The next request line that the stand-in printed. */
    public static String nextRequest() throws InterruptedException {
        String line = requests.poll(20, TimeUnit.SECONDS);
        if (line == null) {
            throw new AssertionError("no request reached the server");
        }
        return line;
    }

    private static int port() throws Exception {
        if (port == 0) {
            ServerSocket socket = new ServerSocket(0);
            port = socket.getLocalPort();
            socket.close();
        }
        return port;
    }

    /** Record stores are files under this home, kept from one start to the next. */
    private static final File home;

    static {
        try {
            home = Files.createTempDirectory("emulator").toFile();
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("user.home", home.getPath());
    }

    /** Starts the MIDlet with no record stores. */
    public static void start(String midletClass) throws Exception {
        File[] suites = new File(home, ".microemulator").listFiles();
        for (int i = 0; suites != null && i < suites.length; i++) {
            for (File store : suites[i].listFiles()) {
                store.delete();
            }
        }
        startAgain(midletClass);
    }

    /** Starts the MIDlet with the JAD's properties, its gateway pointed at the local port. */
    public static void startAgain(final String midletClass) throws Exception {
        requests.clear();
        MIDlet old = midlet();
        if (old != null && !(old instanceof Launcher)) {
            old.notifyDestroyed();
            waitForEnd(old);
        }
        File jad = File.createTempFile("sudoku", ".jad");
        jad.deleteOnExit();
        String text = new String(Files.readAllBytes(new File("target/sudoku.jad").toPath()), StandardCharsets.UTF_8);
        Files.write(jad.toPath(), text.replaceAll("Ad-Server-URL: .*",
                "Ad-Server-URL: http://localhost:" + port() + "/gateway").getBytes(StandardCharsets.UTF_8));
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", midletClass, "--propertiesjad", jad.getPath() });
        waitUntil(midletClass, () -> midlet() != null && midlet().getClass().getName().equals(midletClass));
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return MIDletBridge.getMIDletAccess() == null || display() == null ? null : display().getCurrent();
    }

    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + "; current screen: " + current() + " " + text());
    }

    /** Waits until the current screen is of the type, and returns it. */
    public static <T> T waitFor(final Class<T> type) throws InterruptedException {
        waitUntil(type.getName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Waits until the MIDlet has ended and the host's launcher is back. */
    public static void waitForEnd(final MIDlet midlet) throws InterruptedException {
        waitUntil("the MIDlet to end", () -> midlet() != midlet);
    }

    public static void press(int keyCode) {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    /** Presses the key of a game action (Canvas.UP, Canvas.FIRE ...). */
    public static void pressAction(int action) {
        press(((Canvas) current()).getKeyCode(action));
    }

    /** Presses the key of a game action the given number of times. */
    public static void pressAction(int action, int times) {
        for (int i = 0; i < times; i++) {
            pressAction(action);
        }
    }

    /** Chooses the current screen's command with that label. */
    public static void command(final String label) throws Exception {
        waitUntil("command " + label, () -> find(label) != null);
        display().commandAction(find(label), current());
    }

    private static Command find(String label) {
        Displayable d = current();
        if (d == null) {
            return null;
        }
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object c : (Vector<?>) commands.invoke(d)) {
                if (((Command) c).getLabel().equals(label)) {
                    return (Command) c;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** The texts of the current form's items, a line each. */
    public static String text() {
        StringBuilder text = new StringBuilder();
        Displayable d = current();
        if (d instanceof Form) {
            Form form = (Form) d;
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                text.append(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel()).append('\n');
            }
        }
        return text.toString();
    }

    /** The current form's item whose text or label is the one given. */
    public static Item item(final String text) throws InterruptedException {
        waitUntil("item " + text, () -> text().contains(text + "\n"));
        Form form = (Form) current();
        for (int i = 0;; i++) {
            Item item = form.get(i);
            if (text.equals(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel())) {
                return item;
            }
        }
    }

    /** Clicks the item's default command, as the host does when the item is selected. */
    public static void click(String text) throws Exception {
        Item item = item(text);
        Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
        listener.setAccessible(true);
        java.lang.reflect.Field command = Item.class.getDeclaredField("defaultCommand");
        command.setAccessible(true);
        ((ItemCommandListener) listener.invoke(item)).commandAction((Command) command.get(item), item);
    }
}

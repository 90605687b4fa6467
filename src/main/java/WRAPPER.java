/*
 * Runs the Sudoku MIDlet behind AppMidlet's start and exit flows. The first startApp hands control
 * to AppMidlet.runOnStart instead of showing the game. Later restart clears licensed, rebuilds the
 * screens and calls startApp again, which then reaches the game.
 */
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends SudokuMidlet {
    private static final String APP_ID = "YOUR_APP_ID";

    /**
     * Any MIDlet that is not a WRAPPER is destroyed.
     */
    public static void checkLicense(MIDlet midlet) {
        if (!(midlet instanceof WRAPPER)) {
            midlet.notifyDestroyed();
            return;
        }
        
        licensed = true;

        AppMidlet app = new AppMidlet(midlet);
        app.setAppId(APP_ID);
        app.setWrapper((WRAPPER) midlet);
        app.runOnExit();
    }

    public final void abort() {
        licensed = false;
        notifyDestroyed();
    }

    /**
     * After the first launch, the game starts only while licensed is false, after restart or
     * abort.
     */
    public void startApp() {
        if (started) {
            if (!licensed) {
                try {
                    super.startApp();
                } catch (Exception e) {
                }
            }
            return;
        }

        licensed = true;
        started = true;

        AppMidlet app = new AppMidlet(this);
        app.setAppId(APP_ID);
        app.setWrapper(this);
        app.runOnStart();
    }

    /**
     * Clearing licensed first lets the nested startApp call reach SudokuMidlet.startApp.
     */
    public final void restart() {
        licensed = false;
        try {
            initScreens();
        } catch (Exception e) {
            throw new Error(e.toString());
        }
        try {
            startApp();
        } catch (Exception e) {
            throw new Error(e.getMessage());
        }
    }

    /**
     * Static, so checkLicense and every instance share it.
     */
    private static boolean licensed = false;
    private boolean started;

}

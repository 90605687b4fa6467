/*
 * Timer callback that shows the menu and clears the splash image, as a key press on the splash
 * does.
 */
package unnamed;

import java.util.TimerTask;

public class SplashTask extends TimerTask {

    private SplashScreen splash;

    public SplashTask(SplashScreen splash) {
        this.splash = splash;
    }

    public void run() {
        SplashScreen.getMidlet(splash).showMenu();
        SplashScreen.setImage(splash, null);
    }

}

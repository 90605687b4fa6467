/*
 * Shows a splash image until either a key press or a timer task switches to the menu and drops the
 * image. The static accessors let SplashTask reach the private fields.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {

    private SudokuMidlet midlet;
    private Timer timer;
    private Image image;

    public SplashScreen(SudokuMidlet midlet, Image image, Timer timer) {
        this.midlet = midlet;
        this.image = image;
        this.timer = timer;
    }

    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int keyCode) {
        // Cancelling keeps the scheduled task from showing the menu a second time.
        timer.cancel();
        timer = null;
        midlet.showMenu();
        image = null;
    }

    public static SudokuMidlet getMidlet(SplashScreen screen) {
        return screen.midlet;
    }

    public static Image setImage(SplashScreen screen, Image image) {
        screen.image = image;
        return image;
    }

}

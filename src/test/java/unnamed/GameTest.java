/*
 * Binds GameCase to the unnamed package's game: it starts through unnamed.WRAPPER's Start command
 * and uses 18 by 17 pixel cells. The readers forward to the BoardCanvas taken from the MIDlet's
 * board field. After Exit, the SDK's splash needs one more Exit before the MIDlet ends.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import harness.Emulator;
import harness.GameCase;

/** The unnamed game, reached through WRAPPER's form with no ad server, played key by key. */
public class GameTest extends GameCase {

    private SudokuMidlet midlet;
    private BoardCanvas canvas;

    public GameTest() {
        super("unnamed.WRAPPER", "Start", MenuCanvas.class, BoardCanvas.class, About.class, 18, 17);
    }

    protected Canvas attach(MIDlet midlet) {
        this.midlet = (SudokuMidlet) midlet;
        return canvas = this.midlet.board;
    }

    protected Board givens() {
        return canvas.getGivens();
    }

    protected Board game() {
        return canvas.getGame().getBoard();
    }

    protected boolean[][] notes() {
        return canvas.getNotes();
    }

    protected boolean loading() {
        return canvas.loading;
    }

    protected boolean hasContinue() {
        // Continue counts as offered when the menu has a game.
        return midlet.menu.hasGame;
    }

    protected void paint(Graphics g) {
        canvas.paint(g);
    }

    protected void afterExit() throws Exception {
        Emulator.command("Exit"); // on the form's splash
    }
}

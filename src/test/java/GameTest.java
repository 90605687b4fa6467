import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import harness.Emulator;
import harness.GameCase;
import unnamed.Board;
import unnamed.SudokuGenerator;

/** The default-package game, reached through WRAPPER with no ad server, played key by key. */
public class GameTest extends GameCase {

    private SudokuMidlet midlet;
    private SudokuCanvas canvas;

    public GameTest() {
        super("WRAPPER", "Goto Game", MainMenuCanvas.class, SudokuCanvas.class, HelpCanvas.class, 16, 15);
    }

    protected Canvas attach(MIDlet midlet) {
        this.midlet = (SudokuMidlet) midlet;
        return canvas = this.midlet.gameScreen;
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
        return midlet.menuScreen.hasContinue;
    }

    protected void paint(Graphics g) {
        canvas.paint(g);
    }

    @Test
    public void veryHardGivesAPuzzleWithOneSolution() throws Exception {
        row(5);
        Emulator.pressAction(Canvas.RIGHT, 2); // Intermediate -> Very Hard
        // A fixed seed: after five attempts that fail the uniqueness check the last one is kept.
        SudokuGenerator.randomSeed = 1;
        assertEquals(1, solutions(values(newGame()), 0));
    }

    /** Counts the solutions of the grid from cell i on, stopping at two. */
    private static int solutions(byte[] grid, int i) {
        if (i == 81) {
            return 1;
        }
        if (grid[i] != 0) {
            return solutions(grid, i + 1);
        }
        int found = 0;
        for (byte d = 1; d <= 9 && found < 2; d++) {
            boolean free = true;
            for (int j = 0; j < 9 && free; j++) {
                int box = (i / 27 * 3 + j / 3) * 9 + i % 9 / 3 * 3 + j % 3;
                free = grid[i / 9 * 9 + j] != d && grid[j * 9 + i % 9] != d && grid[box] != d;
            }
            if (free) {
                grid[i] = d;
                found += solutions(grid, i + 1);
                grid[i] = 0;
            }
        }
        return found;
    }
}

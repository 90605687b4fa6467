/*
 * Drives a Sudoku MIDlet in MicroEmulator through Emulator's key and command presses, and checks
 * the result through the board, notes and flags that a subclass reads from its board screen.
 * Before each test, start wipes the record stores and launches the wrapper. open then chooses the
 * SDK's start command, waits for the menu, takes the board canvas through attach and waits until
 * the first game has loaded. The helpers keep the cursor's position in cx and cy themselves, so
 * every key that moves the cursor must go through moveTo, or the test must set cx and cy by hand.
 * Menu rows are reached with row, which counts on six UPs reaching the top row from any of the
 * seven rows.
 */
package harness;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.Board;

/**
 * Both games, reached through their SDK with no ad server, played key by key. A subclass names
 * the game's MIDlet, screens and board size, and reads its board screen.
 */
public abstract class GameCase {

    /**
     * wrapper is the MIDlet class handed to Emulator.start and startAgain; startCommand is the
     * label of the SDK command that leads on to the game's menu.
     */
    private final String wrapper, startCommand;
    /**
     * Screen classes that the tests wait for with Emulator.waitFor, to know which screen is
     * current.
     */
    private final Class<?> menu, board, about;
    /**
     * Pixel size of one cell; background uses it to find a cell in a painted image.
     */
    private final int cellWidth, cellHeight;
    /**
     * Set by open from attach; background takes the image size from it.
     */
    private Canvas canvas;
    /**
     * The cursor column and row as the test believes them to be, never read back from the game.
     * JUnit makes a new instance for each test, so both start at 0, which is the top-left cell.
     */
    protected int cx, cy;

    protected GameCase(String wrapper, String startCommand, Class<?> menu, Class<?> board, Class<?> about,
            int cellWidth, int cellHeight) {
        this.wrapper = wrapper;
        this.startCommand = startCommand;
        this.menu = menu;
        this.board = board;
        this.about = about;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /** Takes the game's MIDlet once its menu shows, and returns its board screen. */
    protected abstract Canvas attach(MIDlet midlet);

    /**
     * The board of givens; newGame detects a new game by a change in the object this returns.
     */
    protected abstract Board givens();

    protected abstract Board game();

    /**
     * Marks per cell, indexed row by row (index y * 9 + x), with each array's index d - 1 standing
     * for digit d; the tests expect null for a cell that has no marks.
     */
    protected abstract boolean[][] notes();

    /**
     * True while the game is not ready; open and newGame wait until it is false.
     */
    protected abstract boolean loading();

    protected abstract boolean hasContinue();

    protected abstract void paint(Graphics g);

    /** What the SDK asks for after the game's Exit, before the MIDlet ends. */
    protected void afterExit() throws Exception {
    }

    @Before
    public void start() throws Exception {
        Emulator.start(wrapper);
        open();
    }

    /** The SDK's start fails without a server; its command leads to the menu and the first game. */
    private void open() throws Exception {
        // Emulator.command waits for the label to appear, so the SDK has to offer this command
        // even when its start fails.
        Emulator.command(startCommand);
        Emulator.waitFor(menu);
        canvas = attach(Emulator.midlet());
        // Without this wait, the first key presses could reach the board before its game exists.
        Emulator.waitUntil("the game", () -> !loading());
    }

    /** Goes to a menu row: 1 Continue, 2 New game, 3 Solve, 4 Clear, 5 Level, 6 About, 7 Exit. */
    protected static void row(int row) {
        // Example: row 5 is six UPs, which end on row 1, followed by four DOWNs.
        Emulator.pressAction(Canvas.UP, 6);
        Emulator.pressAction(Canvas.DOWN, row - 1);
    }

    private static void select(int row) {
        row(row);
        Emulator.pressAction(Canvas.FIRE);
    }

    protected Board newGame() throws Exception {
        Board old = givens();
        select(2);
        // Compared by reference: a different Board object means the new game has replaced the old
        // one, and loading must have finished as well.
        Emulator.waitUntil("a new game", () -> givens() != old && !loading());
        Emulator.waitFor(board);
        return givens();
    }

    private void back() throws Exception {
        Emulator.command("Back");
        Emulator.waitFor(menu);
    }

    /**
     * Copies the board row by row: index i is column i % 9 and row i / 9, so i = 20 is column 2,
     * row 2.
     */
    protected static byte[] values(Board b) {
        byte[] v = new byte[81];
        for (int i = 0; i < 81; i++) {
            v[i] = b.getValue(i % 9, i / 9);
        }
        return v;
    }

    private static int empty(Board b) {
        int n = 0;
        for (byte v : values(b)) {
            n += v == 0 ? 1 : 0;
        }
        return n;
    }

    /** Moves to the first cell, row by row, that is (or is not) a given. */
    private int toFirst(boolean given) {
        int i = 0;
        // Walks the cells in the same row-by-row order as values. Example: if cells 0 and 1 are
        // givens and cell 2 is not, toFirst(false) returns 2 and moves to column 2, row 0.
        while ((givens().getValue(i % 9, i / 9) > 0) != given) {
            i++;
        }
        moveTo(i % 9, i / 9);
        return i;
    }

    private void moveTo(int x, int y) {
        // Moves horizontally first, then vertically, one press per cell. Example: from (3,2) to
        // (8,8) is five RIGHTs and then six DOWNs; a difference of zero presses nothing.
        Emulator.pressAction(x > cx ? Canvas.RIGHT : Canvas.LEFT, Math.abs(x - cx));
        Emulator.pressAction(y > cy ? Canvas.DOWN : Canvas.UP, Math.abs(y - cy));
        // Updated without asking the game, on the assumption that each press moved the cursor
        // exactly one cell.
        cx = x;
        cy = y;
    }

    private static void press(int... digits) {
        for (int d : digits) {
            // MIDP's KEY_NUM0 to KEY_NUM9 are consecutive codes, so adding the digit gives that
            // digit's key.
            Emulator.press(Canvas.KEY_NUM0 + d);
        }
    }

    /** Presses a digit or key code, then waits until the cursor's cell holds the value. */
    private void write(int key, int value) throws Exception {
        // Values under 10 are digits. KEY_STAR (42) and KEY_POUND (35) are 10 or more, so they are
        // pressed as raw codes.
        Emulator.press(key < 10 ? Canvas.KEY_NUM0 + key : key);
        // Keys are handled on the emulator's own thread; this wait is the only check that the key
        // took effect.
        Emulator.waitUntil(value + " at " + cx + "," + cy, () -> game().getValue(cx, cy) == value);
    }

    private void solve() throws Exception {
        select(3);
        Emulator.waitFor(board);
        Emulator.waitUntil("a solution", () -> game().isValidSolution());
    }

    private void clear() throws Exception {
        select(4);
        Emulator.waitFor(board);
        // Both boards must be fully empty, so that Clear is known to have removed the givens as
        // well.
        Emulator.waitUntil("an empty board", () -> empty(game()) == 81 && empty(givens()) == 81);
    }

    private void assertKeeps(byte[] givens) {
        for (int i = 0; i < 81; i++) {
            // A zero means no given at that cell; every other given must be unchanged in the
            // player's board.
            assertTrue("cell " + i, givens[i] == 0 || givens[i] == game().getValue(i % 9, i / 9));
        }
    }

    /** A cell's background, with the canvas painted into an image. */
    private int background(int x, int y) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        Image image = Image.createImage(w, h);
        paint(image.getGraphics());
        int[] rgb = new int[1];
        // Assumes the grid is centred on the canvas, and adds one pixel to land inside the cell
        // rather than on a grid line. Example: width 176 and cellWidth 16 give a left edge of 16,
        // so column 2 is sampled at x = 49.
        image.getRGB(rgb, 0, 1, (w - 9 * cellWidth) / 2 + x * cellWidth + 1, (h - 9 * cellHeight) / 2 + y * cellHeight + 1, 1, 1);
        // getRGB returns ARGB; the mask removes alpha so that the result can be compared with
        // plain RGB colours.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void levelRowAloneSetsTheLevelOfANewGameWithinOneToFive() throws Exception {
        Emulator.pressAction(Canvas.RIGHT); // on New game: no effect
        row(5);
        // Two LEFTs from the starting level give Very Easy, which makes Intermediate the third of
        // the five levels.
        Emulator.pressAction(Canvas.LEFT, 2); // Intermediate -> Very Easy
        Board givens = newGame();
        // The expected number of empty cells per level: 30 for Very Easy, 40 for Easy and 48 for
        // Intermediate.
        assertEquals(30, empty(givens));
        assertArrayEquals(values(givens), values(game()));
        back();
        row(5);
        // Further LEFTs stay at Very Easy, and the level is kept between visits to row 5.
        Emulator.pressAction(Canvas.LEFT, 2); // stays Very Easy
        Emulator.pressAction(Canvas.RIGHT); // Easy
        assertEquals(40, empty(newGame()));
        back();
        row(5);
        // Easy plus four would go past the fifth level, so the level has to stop at Very Hard for
        // the two LEFTs that follow to give Intermediate, as the count of 48 then checks.
        Emulator.pressAction(Canvas.RIGHT, 4); // up to Very Hard, no further
        Emulator.pressAction(Canvas.LEFT, 2); // Intermediate
        assertEquals(48, empty(newGame()));
    }

    @Test
    public void solveFillsAValidSolutionThatKeepsTheGivens() throws Exception {
        byte[] givens = values(givens());
        solve();
        assertKeeps(givens);
    }

    @Test
    public void clearEmptiesEveryCellAndEveryCellTakesADigit() throws Exception {
        clear();
        for (int y = 0; y < 9; y++) {
            for (int i = 0; i < 9; i++) {
                // Snake order: each row runs in the opposite direction to the one above, so every
                // step is a single key press.
                moveTo(y % 2 == 0 ? i : 8 - i, y);
                // Each row is shifted by 3 * (y % 3) + y / 3. Example: row 1 shifts by 3 and row 3
                // by 1, so column 0 gets 4 in row 1 and 2 in row 3.
                int d = (cx + 3 * (y % 3) + y / 3) % 9 + 1; // a valid grid
                write(d, d);
            }
        }
        assertTrue(game().isValidSolution());
    }

    @Test
    public void aboutReturnsToTheMenuOnAnyKey() throws Exception {
        select(6);
        Emulator.waitFor(about);
        // The About screen is closed once with a digit key and once with FIRE.
        press(5);
        Emulator.waitFor(menu);
        select(6);
        Emulator.waitFor(about);
        Emulator.pressAction(Canvas.FIRE);
        Emulator.waitFor(menu);
    }

    @Test
    public void backShowsContinueWhichReturnsToTheSameBoard() throws Exception {
        assertFalse(hasContinue());
        // With no Continue offered, this press must leave the menu where it is, so that newGame
        // still starts from the menu.
        select(1); // no Continue yet: the menu keeps the keys
        Board givens = newGame();
        toFirst(false);
        write(5, 5);
        back();
        Emulator.waitUntil("Continue", () -> hasContinue());
        select(1);
        Emulator.waitFor(board);
        // The same Board object, not an equal copy, shows that Continue resumed this game rather
        // than rebuilding it.
        assertSame(givens, givens());
        assertEquals(5, game().getValue(cx, cy));
    }

    /** Exit from the game's menu (which saves the game), then the next start. */
    private void exitAndStartAgain() throws Exception {
        back();
        MIDlet first = Emulator.midlet();
        select(7);
        afterExit();
        Emulator.waitForEnd(first);
        Emulator.startAgain(wrapper);
    }

    @Test
    public void exitSavesTheGameAndTheNextStartRestoresIt() throws Exception {
        solve();
        int e = toFirst(false);
        // Clears the solved digit, so that the cell's marks are checked on an empty cell.
        write(0, 0);
        Emulator.pressAction(Canvas.FIRE);
        press(1, 9, 3);
        // Presses 1, 9 and 3 toggle indices 0, 8 and 2.
        boolean[] marks = { true, false, true, false, false, false, false, false, true };
        Emulator.waitUntil("marks", () -> Arrays.equals(marks, notes()[e]));
        byte[] givens = values(givens()), digits = values(game());
        exitAndStartAgain();
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("sudoku"));
        // startAgain only launches the MIDlet; the SDK's start command and the first load have to
        // be repeated.
        open();
        assertTrue(hasContinue());
        select(1);
        Emulator.waitFor(board);
        assertArrayEquals(givens, values(givens()));
        assertArrayEquals(digits, values(game()));
        for (int i = 0; i < 81; i++) {
            // Only the marked cell may carry notes after the restore; every other cell must read
            // as null.
            assertArrayEquals("cell " + i, i == e ? marks : null, notes()[i]);
        }
        back();
        solve();
        assertKeeps(givens);
        assertFalse(loading());
        digits = values(game());
        exitAndStartAgain(); // the second save replaces the first
        RecordStore store = RecordStore.openRecordStore("sudoku", false);
        // A single record after the second exit shows that the save replaced the first one instead
        // of adding another.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        open();
        // Read without choosing Continue: the restored game is already the board screen's game
        // once open has finished.
        assertArrayEquals(digits, values(game()));
    }

    @Test
    public void pauseAndResumeKeepTheGameInProgress() throws Exception {
        Board givens = newGame();
        toFirst(false);
        write(5, 5);
        boolean[][] notes = notes();
        MIDletAccess host = MIDletBridge.getMIDletAccess();
        // Pauses and resumes through the host's MIDletAccess, as the emulator itself would.
        host.pauseApp();
        host.startApp();
        // The same notes array object shows that the game was not rebuilt.
        assertSame(notes, notes()); // no new game started
        assertSame(canvas, Emulator.current());
        assertSame(givens, givens());
        assertEquals(5, game().getValue(cx, cy));
    }

    @Test
    public void arrowsMoveTheCursorAndStopAtTheEdges() throws Exception {
        clear();
        moveTo(3, 2);
        write(7, 7);
        // Ten presses exceed the eight-cell span, so the cursor has to stop at the edge. cx and cy
        // are set by hand because moveTo was not used here.
        Emulator.pressAction(Canvas.RIGHT, 10);
        Emulator.pressAction(Canvas.DOWN, 10);
        cx = cy = 8;
        write(9, 9);
        Emulator.pressAction(Canvas.LEFT, 10);
        Emulator.pressAction(Canvas.UP, 10);
        cx = cy = 0;
        write(1, 1);
        // 81 cells minus the three digits written.
        assertEquals(78, empty(game()));
    }

    @Test
    public void digitsWriteZeroStarAndPoundClearAndGivensStay() throws Exception {
        newGame();
        int e = toFirst(false);
        for (int d = 1; d <= 9; d++) {
            write(d, d);
        }
        for (int key : new int[] { 0, Canvas.KEY_STAR, Canvas.KEY_POUND }) {
            write(4, 4);
            // Each of 0, * and # must clear the 4 that was written just before it.
            write(key, 0);
        }
        int g = toFirst(true);
        byte given = game().getValue(cx, cy);
        // A digit different from the given (a given of 9 gives 1), then 0; the given must survive
        // both.
        press(given % 9 + 1, 0);
        Emulator.pressAction(Canvas.FIRE);
        moveTo(e % 9, e / 9);
        // This waits for 6 as a value, so the test passes only if the FIRE pressed on the given
        // left digit keys writing values.
        write(6, 6); // after the keys above
        assertEquals(given, game().getValue(g % 9, g / 9));
        assertEquals(given, givens().getValue(g % 9, g / 9));
        assertNull(notes()[g]);
    }

    @Test
    public void fireTogglesNoteModeWhereDigitsToggleMarks() throws Exception {
        clear();
        write(4, 4);
        Emulator.pressAction(Canvas.FIRE);
        // In note mode, pressing 2 twice toggles its mark on and off, so only 5's mark (index 4)
        // remains.
        press(2, 5, 2);
        boolean[] marks = { false, false, false, false, true, false, false, false, false };
        Emulator.waitUntil("mark 5", () -> Arrays.equals(marks, notes()[0]));
        assertEquals(0, game().getValue(0, 0));
        Emulator.pressAction(Canvas.FIRE);
        write(7, 7);
        // Writing a value after FIRE has ended note mode must remove the cell's marks.
        assertNull(notes()[0]);
    }

    @Test
    public void completedBoardIsDrawnInTheCompletedColour() throws Exception {
        solve();
        // The sampled cell is four columns and four rows away from the cursor, so the cursor's
        // colour never covers it. Example: e = 2 samples column 6, row 4.
        int e = toFirst(false), x = (e % 9 + 4) % 9, y = (e / 9 + 4) % 9;
        assertNotEquals(0x00FF00, background(x, y));
        // Solve alone does not draw the completed colour; re-entering a digit by key does, and a
        // new game takes it away again.
        press(game().getValue(cx, cy)); // the same digit again
        Emulator.waitUntil("the completed colour", () -> background(x, y) == 0x00FF00);
        back();
        newGame();
        assertNotEquals(0x00FF00, background(x, y));
    }

    @Test
    public void solveClearAndNewGameEndNoteMode() throws Exception {
        newGame();
        toFirst(false);
        Emulator.pressAction(Canvas.FIRE); // note mode
        back();
        solve(); // the cursor's cell now holds a digit
        // Solve, Clear and New game are each entered while in note mode, and each must bring back
        // the cursor colour used outside note mode.
        assertEquals(0xF67168, background(cx, cy)); // the cursor's colour out of note mode
        int d = game().getValue(cx, cy) % 9 + 1;
        write(d, d);
        Emulator.pressAction(Canvas.FIRE);
        back();
        clear();
        assertEquals(0xF67168, background(cx, cy));
        Emulator.pressAction(Canvas.FIRE);
        back();
        newGame();
        assertEquals(0xF67168, background(cx, cy));
    }
}

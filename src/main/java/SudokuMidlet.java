import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Board;
import unnamed.SudokuGenerator;

public class SudokuMidlet extends MIDlet {

    /**
     * Must run before startApp, which reads gameScreen and display.
     */
    public final void initScreens() {
        gameScreen = new SudokuCanvas(this);
        menuScreen = new MainMenuCanvas(this);
        display = Display.getDisplay(this);
    }

    public void startApp() {
        // A resume keeps the game in progress; only new screens take the stored game.
        if (!gameScreen.loading)
            return;
        // Get the stored game.
        RecordStore rs = null;
        try {
            // Opening with false never creates the store, so a first run throws here and the catch
            // starts a new game.
            rs = RecordStore.openRecordStore("sudoku", false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // The store holds one record, which destroyApp overwrites. The layout is 81 cell bytes,
            // then two note bytes per cell, for 81 + 2*81 = 243 bytes.
            byte[] b = rs.getRecord(re.nextRecordId());
            re.destroy();
            
            SudokuGenerator sg = gameScreen.getGame();
            Board gb = gameScreen.getGivens();
            for (int i = 0; i < 81; i++) {
                // A negative byte marks a given, so its magnitude goes into both boards. A
                // non-negative byte, the player's value, goes only into the generator's board.
                if (b[i] < 0) {
                    gb.setValue(i%9, i/9, (byte) -b[i]);
                    sg.getBoard().setValue(i%9, i/9, (byte) -b[i]);
                } else {
                    sg.getBoard().setValue(i%9, i/9, b[i]);
                }
            }
            boolean[][] n = gameScreen.getNotes();
            int off;
            for (int i = 0; i < 81; i++) {
                // Cell i's notes sit at 81+2i and 82+2i. For example, cell 80 uses bytes 241 and
                // 242, the last two of the record.
                off = 81 + (i << 1);
                // -1 marks a cell without notes, and that entry of n is left untouched.
                if (b[off] != -1) {
                    n[i] = new boolean[9];
                    // The first note byte flags note index 8. The second is a mask over indices 0
                    // to 7, tested with the same bitMasks used when saving.
                    n[i][8] = b[off] != 0;
                    for (int j = 0; j < 8; j++)
                        n[i][j] = (b[off + 1] & SudokuGenerator.bitMasks[j]) != 0;
                }
            }
            menuScreen.hasContinue = true;
            gameScreen.loading = false;
        } catch (Exception e) {
            // Any failure, such as a missing store or a short record, falls back to a fresh game.
            System.err.println(e.toString());
            gameScreen.newGame();
        } finally {
            AppMidlet.closeStore(rs);
        }

        // Show the menu by default.
        display.setCurrent(menuScreen);
    }
    
    public final void show(Displayable d) {
        display.setCurrent(d);
    }

    public final void showGame() {
        display.setCurrent(gameScreen);
        gameScreen.repaint();
    }

    public final void showMenu() {
        display.setCurrent(menuScreen);
        menuScreen.repaint();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Store the current game.
        SudokuGenerator sg = gameScreen.getGame();
        Board gb = gameScreen.getGivens();
        byte[] b = new byte[3*81];
        for (int i = 0; i < 81; i++) {
            // Givens are stored negated so that loading can tell them apart. Zero means the cell
            // is not a given, and then the generator's value is stored as is.
            b[i] = (byte) -gb.getValue(i%9, i/9);
            if (b[i] == 0)
                b[i] = sg.getBoard().getValue(i%9, i/9);
        }
        boolean[][] n = gameScreen.getNotes();
        int off;
        for (int i = 0; i < 81; i++) {
            off = 81 + (i << 1);
            if (n[i] == null) {
                b[off] = -1;
            } else {
                b[off] = n[i][8] ? 1 : (byte) 0;
                for (int j = 0; j < 8; j++)
                    b[off + 1] += n[i][j] ? SudokuGenerator.bitMasks[j] : 0;
            }
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("sudoku", true);
            // The first exit adds the record; later exits overwrite the one that startApp reads.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(b, 0, b.length);
            } else {
                RecordEnumeration re = rs.enumerateRecords(null, null, false);
                rs.setRecord(re.nextRecordId(), b, 0, b.length);
                re.destroy();
            }
        } catch (RecordStoreException e) {
            System.err.println(e.toString());
        } finally {
            AppMidlet.closeStore(rs);
        }
    }
    
    private Display display;
    public SudokuCanvas gameScreen;
    public MainMenuCanvas menuScreen;

}

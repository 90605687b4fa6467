package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The class <CODE>SudokuMidlet</CODE>
 * controls the display and the main groups of game screens.
 */
public class SudokuMidlet extends MIDlet
{
    
    /**
     * GUI Controllers.
     */
    private Display display;
    
    /**
     * The BoardCanvas displays the game screen.
     */
    public BoardCanvas board = new BoardCanvas(this);
    
    /**
     * The MenuCanvas displays game menu
     * options and the main title.
     */
    public MenuCanvas menu = new MenuCanvas(this);
    
    
    /**
     * Constructor (initializes the application).
     */
    public SudokuMidlet()
    {
        super();
        
        // Get device display
        this.display = Display.getDisplay(this);
    }
    
    
    /**
     * Main entry point.
     */
    public void startApp()
    {
        // A resume keeps the game in progress; only a new board takes the stored game.
        if (!this.board.loading)
        {
            return;
        }

        // Any failure here, such as no store, no record or a record shorter than 243 bytes, falls
        // through to a fresh game.
        RecordStore recordStore = null;
        try
        {        	
            // Open the database
            recordStore = RecordStore.openRecordStore("sudoku", false);
            // The store holds one record, which destroyApp overwrites.
            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            
            // Load the grid data
            int recordId = enumeration.nextRecordId();
            byte[] buffer = recordStore.getRecord(recordId);
            enumeration.destroy();
            
            // Load the grid
            SudokuGenerator game = this.board.getGame();
            Board givens = this.board.getGivens();

            // Bytes 0-80 hold one cell each, row-major, so index = col + row * 9. A negative byte
            // is a given stored negated: -5 at index 10 is a given 5 at column 1, row 1.
            for (int i = 0; i < 81; i++)
            {
                if (buffer[i] < 0)
                {
                    givens.setValue(i % 9, i / 9, (byte)-buffer[i]);
                    game.getBoard().setValue(i % 9, i / 9, (byte)-buffer[i]);
                }
                else
                {
                    // A non-negative byte is the player's value, and 0 means empty.
                    game.getBoard().setValue(i % 9, i / 9, buffer[i]);
                }
            }

            // Read notes
            boolean[][] notes = this.board.getNotes();

            for (int i = 0; i < 81; i++)
            {
                // Bytes 81-242 hold two bytes per cell; cell 3 uses bytes 87 and 88.
                int loc = 81 + (i << 1);

                // -1 means the cell has no notes. Otherwise the first byte flags note 9 and the
                // second packs notes 1-8 by bitMasks.
                if (buffer[loc] != -1)
                {
                    notes[i] = new boolean[9];
                    notes[i][8] = (buffer[loc] != 0);

                    for (int n = 0; n < 8; n++)
                    {
                        notes[i][n] = ((buffer[loc + 1] & SudokuGenerator.bitMasks[n]) != 0);
                    }
                }
            }
            this.menu.hasGame = true;
            this.board.loading = false;
        }
        catch (Exception e)
        {
            // Fresh start
        	System.err.println(e.toString());
            this.board.startNewGame();
        }
        finally
        {
            MainForm.closeStore(recordStore);
        }
        
        // Show the main menu
        this.display.setCurrent(this.menu);
    }
    
    /**
     * Show the specified screen.
     */
    public final void showScreen(final Displayable screen)
    {
        this.display.setCurrent(screen);
    }
    
    /**
     * Show the board canvas.
     */
    public final void showBoard()
    {
        this.display.setCurrent(this.board);
        this.board.repaint();
    }
    
    /**
     * Show the menu canvas.
     */
    public final void showMenu()
    {
        this.display.setCurrent(this.menu);
        this.menu.repaint();
    }
    
    /**
     * Save the game state to the record store.
     */
    public void destroyApp(boolean unconditional)
    {
        SudokuGenerator game = this.board.getGame();
        Board givens = this.board.getGivens();
        
        // 81 cell bytes plus 81 pairs of note bytes make 243.
        byte[] buffer = new byte[243];
        
        // Save grid state
        for (int i = 0; i < 81; i++)
        {
            // Givens are saved negated. A zero means the cell is not a given, so the player's
            // value is saved as is.
            buffer[i] = (byte)-givens.getValue(i % 9, i / 9);

            if (buffer[i] == 0)
                buffer[i] = game.getBoard().getValue(i % 9, i / 9);
        }

        // Save notes
        boolean[][] notes = this.board.getNotes();

        for (int i = 0; i < 81; i++)
        {
            int loc = 81 + (i << 1);

            if (notes[i] == null)
            {
                buffer[loc] = -1;
            }
            else
            {
                buffer[loc] = (byte)(notes[i][8] ? 1 : 0);

                for (int j = 0; j < 8; j++)
                {
                    // The array starts zeroed, so adding each set note's bit builds the packed
                    // byte.
                    buffer[loc + 1] += (notes[i][j]) ? SudokuGenerator.bitMasks[j] : 0;
                }
            }
        }
        
        // Open the database
        RecordStore recordStore = null;
        
        try
        {
            recordStore = RecordStore.openRecordStore("sudoku", true);
            
            // The first save adds the record; later saves overwrite the one that startApp reads.
            if (recordStore.getNumRecords() == 0)
            {
                recordStore.addRecord(buffer, 0, buffer.length);
            }
            else
            {
                RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
                recordStore.setRecord(enumeration.nextRecordId(), buffer, 0, buffer.length);
                enumeration.destroy();
            }
        }
        catch (RecordStoreException e)
        {
            System.err.println(e.toString());
        }
        finally
        {
            MainForm.closeStore(recordStore);
        }
    }
    
    
    /**
     * Currently not needed by this application.
     */
    protected void pauseApp()
    {
    }
}

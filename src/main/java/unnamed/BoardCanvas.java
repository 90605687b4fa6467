package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The class <CODE>BoardCanvas</CODE>
 * displays the puzzle board.
 */
public final class BoardCanvas extends Canvas implements Runnable, CommandListener
{
	
    /** Back button on the game view */
    private static final Command backCommand = new Command("Back", Command.BACK, 1);
    
    /**
     * The cell size, board dimensions,
     * and screen position of the board.
     */
    private int cellWidth = 18;
    private int cellHeight = 17;
    /**
     * The board is 9 * 18 = 162 pixels wide and 9 * 17 = 153 high.
     */
    private int boardWidth = 9 * this.cellWidth;
    private int boardHeight = 9 * this.cellHeight;
    
    /**
     * Current game state and
     * current set of givens.
     */
    private SudokuGenerator game = new SudokuGenerator();
    private Board givens = this.game.newBoard();
    
    /**
     * The origin of Sudoku board, centered on the canvas.
     */
    private int originX = (this.getWidth() - boardWidth) / 2;
    /**
     * Computed once, while the object is built, from the canvas size at that moment. On a 240-wide
     * canvas originX = (240 - 162) / 2 = 39.
     */
    private int originY = (this.getHeight() - boardHeight) / 2;
    
    /**
     * The coordinates of the cell
     * containing the cursor.
     */
    private int cursorCol = 0;
    private int cursorRow = 0;
    
    /**
     * True while notes are being entered.
     */
    private boolean noteMode = false;
    
    /**
     * Current set of notes.
     */
    private boolean[] notes[] = new boolean[81][];
    
    /**
     * Cell digit images.
     */
    private Image[] digitImages = new Image[10];
    
    /**
     * Header image displayed
     * at the beginning of the game.
     */
    private Image header = null;
    
    /**
     * True if a new board is being generated.
     */
    boolean loading = true;
    
    /**
     * Color palette used by the canvas.
     */
    private int[] palette;
    
    /**
     * Cell image color cache.
     */
    private static int[][][] colorCache = null;
    
    /**
     * Digit image palette transformation LUTs.
     */
    private static int[][] colorTable = null;
    
    /**
     * Worker thread.
     */
    private Thread worker = null;
    
    /**
     * Set to true when
     * the puzzle is solved.
     */
    private boolean solved = false;
    
    /** Parameters passed to puzzle generation*/
    private int symmetry;
    private int difficulty;
    /**This represents the parent midlet, essential to display the canvas*/
    private SudokuMidlet midlet;
    
    /**
     * Constructs a new BoardCanvas.
     */
    public BoardCanvas(final SudokuMidlet midlet)
    {
        super();
        
        // Keep the parent midlet
        this.midlet = midlet;
        
        // Configure command buttons
        this.addCommand(backCommand);
        this.setCommandListener(this);
        
        // Load header and digit images
        try
        {
            this.header = Image.createImage("/header.png");
            
            // The strip holds ten 9x11 digits side by side, with digit i at x = i * 9. Image 0 is
            // never drawn, because only cells > 0 draw a digit.
            Image d = Image.createImage("/d.gif");
            
            for (int i = 0; i < 10; i++)
                this.digitImages[i] = Image.createImage(d, i * 9, 0, 9, 11, Sprite.TRANS_NONE);
        }
        catch (IOException e)
        {
            // Leave the missing images unset
        }
        
        // Build the color cache
        this.buildColorCache(new int[]{0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x0000FF},
                             new int[]{0xF67168, 0xFFFFFF, 0xF67168, 0xF67168, 0xFFFFFF, 0x00FF00, 0x00FF00});
    }
    
    
    /**
     * Paints the Sudoku board.
     */
    public final void paint(final Graphics g)
    {
    	
        // Show the loading splash screen
        if (this.loading)
        {
            // While generating, only the header is shown.
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());

            // Draw dialog banner
            g.drawImage(this.header, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            
            return;
        }
    	

        // Erase board
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        // Thin grey lines are drawn for all ten boundaries first, then the black loop redraws
        // every third boundary over them as box borders. Swapping the loops would hide the box
        // borders.
        for (int i = 0; i <= 9; i++)
        {
            g.setColor(0x808080);
            g.drawLine(this.originX + i * this.cellWidth,
                       this.originY,
                       i * this.cellWidth + this.originX,
                       this.boardHeight + this.originY);
            g.drawLine(this.originX,
                       i * this.cellHeight + this.originY,
                       this.boardWidth + this.originX,
                       i * this.cellHeight + this.originY);
        }
        
        for (int i = 0; i <= 9; i += 3)
        {
            g.setColor(0x000000);
            g.drawLine(this.originX + i * this.cellWidth,
                       this.originY,
                       i * this.cellWidth + this.originX,
                       this.boardHeight + this.originY);
            g.drawLine(this.originX,
                       i * this.cellHeight + this.originY,
                       this.boardWidth + this.originX,
                       i * this.cellHeight + this.originY);
        }
        
        // Draw the Sudoku grid
        for (int col = 0; col < 9; col++)
        {
            // Palette index: 0 plain cell, 1 in the cursor's row, column or box, 3 given, 4 given
            // in that area, 5 solved, 2 cursor, 6 cursor in note mode.
            for (int row = 0; row < 9; row++)
            {
                // Determine the color to paint the cell background
            	int colorIndex = 0;
                
                // Show different background color if solved
            	if (this.solved)
            	{
            		colorIndex = 5;
            	}
            	else
            	{
                    // Determine the grid board background color 
                    if (this.cursorCol == col || this.cursorRow == row || 
                            (this.cursorCol / 3 == col / 3 && this.cursorRow / 3 == row / 3))
                    {
                        colorIndex++;
                    }
                    
                    // Determine if a given or cell
                    if (this.givens.getValue(col, row) > 0)
                    {
                        colorIndex += 3;
                    }
            	}
                
                // The cursor color overrides every other state, including solved.
                if (this.cursorCol == col && this.cursorRow == row)
                {
                    // Determine cursor background color
                    colorIndex = (this.noteMode) ? 6 : 2;
                }
                
                // Coloring the cell
                g.setColor(this.palette[colorIndex]);
                // The 1-pixel inset keeps the grid lines visible: an 18x17 cell is filled 17x16.
                g.fillRect(this.originX + col * this.cellWidth + 1,
                           this.originY + row * this.cellHeight + 1,
                           this.cellWidth - 1,
                           this.cellHeight - 1);
                
                // notes is indexed col + row * 9. Null means no notes; otherwise element n is the
                // note for digit n + 1.
                boolean cellNotes[] = this.notes[col + row * 9];
                // Note n is a 2x2 dot in a 3x3 layout at (n % 3) * 3 - 1, (n / 3) * 3. Digit 5 (n
                // = 4) sits at +2, +3.
                int noteX = this.originX + col * this.cellWidth + 2;
                int noteY = this.originY + row * this.cellHeight + 1;
                
                // A cell with a notes array shows its notes and not its digit, even when every
                // note is off.
                if (cellNotes != null)
                {
                    for (int n = 0; n < 9; n++)
                    {
                        g.setColor((n % 2 == 0) ? 0xFF80FF : 0x80FFFF);
                        
                        if (cellNotes[n])
                            g.drawRect(noteX + (n % 3) * 3 - 1, noteY + (n / 3) * 3, 1, 1);
                    }
                }
                else
                {
                    // Determine the cell digit
                    byte cell = this.game.getBoard().getValue(col, row);
                    
                    if (cell > 0)
                    {
                        // drawRGB below, with processAlpha false, paints all 9x11 pixels opaque
                        // over this image.
                        g.drawImage(this.digitImages[cell],
                                    noteX, noteY,
                                    0);

                        // Access the color cache
                        int[][] colorCache = BoardCanvas.colorCache[colorIndex];
                        // Index 6 has a fill color but no table. Digits are only drawn here when
                        // the cell has no notes, and FIRE gives the cursor cell notes before note
                        // mode turns on.
                        int[] colorTable = BoardCanvas.colorTable[colorIndex];
                        
                        // Recolored digits are built lazily, once per palette index and digit. The
                        // tables are static, so all canvases share them and they survive new
                        // games.
                        if (colorCache[cell] == null)
                        {
                            // 9 * 11 = 99 pixels.
                            int[] rgbBuffer = new int[99];
                            
                            // Map each pixel's low byte through the color table
                            int[] rgbData = new int[99];
                            digitImages[cell].getRGB(rgbData,
                                                     0, 9, 0, 0, 9, 11);
                            
                            // Each pixel's low (blue) byte picks a step in the gradient, so a
                            // black pixel maps to the source color and a white one to nearly the
                            // target.
                            for (int j = 0; j < rgbBuffer.length; j++)
                                rgbBuffer[j] = colorTable[rgbData[j] & 0xFF];
                            
                            colorCache[cell] = rgbBuffer;
                        }
                        g.drawRGB(colorCache[cell],
                                  0, 9, noteX, noteY, 9, 11, false);
                    }
                }
            }
        }
    }
    
    /**
     * Generate color cache tables.
     *
     * @param pColors the palette sources
     * @param pTargets the palette targets
     */
    private void buildColorCache(final int pColors[], final int pTargets[])
    {
        // Set targets
        this.palette = pTargets;
        
        // Allocate the cache.
        colorCache = new int[pColors.length][][];
        // The tables are static, so building a second canvas replaces them for every instance.
        // Their length follows pColors (6), while palette has 7 entries.
        colorTable = new int[pColors.length][];
        
        // Clean up eventual garbage
        System.gc();
        
        for (int i = 0; i < pColors.length; i++)
        {
            // Allocate cache for given source color
            colorCache[i] = new int[10][];
            
            // Recalculate the cached items
            colorTable[i] = this.fade(pColors[i],
                                      pTargets[i]);
        }
    }
    
    /**
     * Generate a 256-entry fading lookup table
     * between two colors.
     * 
     * @param pRgbSource the color source
     * @param pRgbDestination the color destination
     */
    private int[] fade(final int pRgbSource, final int pRgbDestination)
    {
        int gradient[] = new int[256];

        int sRed = (pRgbSource >>> 16) & 0xFF;
        int sGreen = (pRgbSource >>> 8) & 0xFF;
        int sBlue = pRgbSource & 0xFF;
        
        int dRed = (pRgbDestination >>> 16) & 0xFF;
        int dGreen = (pRgbDestination >>> 8) & 0xFF;
        int dBlue = pRgbDestination & 0xFF;
        
        // Linear interpolation
        for (int step = 0; step < 256; step++)
        {
            // step / 256 of the way from source to target. For black to 0xF67168 at step 128 this
            // gives 0x7B3834.
            gradient[step] = 
                (sRed + (((dRed - sRed) * step) >> 8) << 16) |
                (sGreen + (((dGreen - sGreen) * step) >> 8) << 8) |
                (sBlue + (((dBlue - sBlue) * step) >> 8));
        }
        
        return gradient;
    }
    
    /**
     * Adds the digit to the game and
     * calls repaint to refresh the board.
     */
    private void enterDigit(final int digit)
    {
        // Givens cannot be changed
        if (this.givens.getValue(this.cursorCol,
                          this.cursorRow) > 0)
        {
            // Givens can never be changed or noted.
            return;
        }
        
        int index = this.cursorCol + this.cursorRow * 9;
        
        if (this.noteMode)
        {
            if (digit > 0)
            {
                // Note mode is turned on only by FIRE after it allocates this cell's notes, and
                // any cursor move or new set of notes turns it off, so the array exists. Digit 0
                // is ignored in note mode.
                this.notes[index][digit - 1] = !this.notes[index][digit - 1];
            }
        }
        else
        {
            // Remove an existing note
            this.notes[index] = null;
            
            // Update cell
            this.game.getBoard().setValue(this.cursorCol,
                                  this.cursorRow,
                                  (byte)digit);
            
            // Check for solution
            solved = this.game.getBoard().isValidSolution();
        }
        
        this.repaint();
    }
    
    /**
     * Get current game.
     * 
     * @return current game.
     */
    public final SudokuGenerator getGame()
    {
        return this.game;
    }
    
    /**
     * Get reference to constant givens.
     */
    public final Board getGivens()
    {
        return this.givens;
    }
    
    /**
     * Get array of notes sets.
     */
    public final boolean[][] getNotes()
    {
        // Returns the live array, which the MIDlet fills in on load. resetGame, clearCells and
        // startGame replace it, so a reference held across them goes stale.
        return this.notes;
    }
    
    /**
     * Resets the game back to the initial givens
     * and repaints the board.
     */
    public final void resetGame()
    {
        try
        {
            this.game.ensureSolved();
            // Runs only if reset succeeds; on failure the notes are kept.
            this.notes = new boolean[81][];
            this.noteMode = false;
        }
        catch (Exception e)
        {
        }
        
        this.repaint();
    }
    /**
     * Clear the game cells and notes, then
     * reload the current set of givens.
     */
    public final void clearCells()
    {
    	this.notes = new boolean[81][];
    	this.noteMode = false;
    	this.solved = false;
    	
    	Board cells = this.game.getBoard();
    	
    	for (int y = 0; y < 9; y++)
    	{
    		for (int x = 0; x < 9; x++)
    		{
    			// Clears every cell of the current game, givens included; the givens are then
    			// taken again from the game.
    			cells.setValue(x, y, (byte)0);
    		}
    	}
    	this.givens = this.game.newBoard();
        this.repaint();
    }
    
    /**
     * Starts a new game on the Sudoku board
     * with an empty set of notes for each cell.
     */
    public final void startNewGame()
    {
        // Reuses the current static seed, with difficulty 48 and symmetry 3.
        this.startGame(SudokuGenerator.randomSeed, 48, 3);
    }
    
    /**
     * Starts a new game on the Sudoku board
     * with an empty set of notes for each cell.
     */
    public final void startGame(long seed, int difficulty, int symmetry)
    {
        SudokuGenerator.randomSeed = seed;
        
        this.difficulty = difficulty;
        this.symmetry = symmetry;
        
        this.notes = new boolean[81][];
        this.noteMode = false;
        this.solved = false;
        // Generation runs off the event thread. The worker itself sets loading, so the splash
        // appears once it runs.
        this.worker = new Thread(this);
        
        this.worker.start();
        this.repaint();
    }
    
    /**
     * Game generator thread.
     */
    public final void run()
    {
        this.loading = true;
        this.repaint();
        
        try
        {
            this.game.generatePuzzle(this.difficulty, this.symmetry);
            // The givens become a snapshot of the freshly generated cells. If generation fails,
            // the old givens are kept and loading still ends.
            this.givens = this.game.getBoard().copy();
        }
        catch (Exception e)
        {
        }
        
        this.loading = false;
        this.repaint();
    }
    
    /**
     * Switch between game canvas and menu canvas.
     */
    public final void commandAction(final Command command,
                                    final Displayable displayable)
    {
        if (command == backCommand)
        {
        	// Makes Continue appear on the menu.
        	this.midlet.menu.hasGame=true;
        	this.midlet.showMenu();
        }
    }

    /**
     * Update the current selection based upon keyboard input.
     */
    protected final void keyPressed(final int key)
    {
        // Handle numeric key events.                
        switch (key)
        {
            // 48-57 are the key codes of the number keys 0-9; 0 clears the cell.
            case 48:
            {
                this.enterDigit(0);
            }
            break;
            
            case 49:
            {
                this.enterDigit(1);
            }
            break;
            
            case 50:
            {
                this.enterDigit(2);
            }
            break;
            
            case 51:
            {
                this.enterDigit(3);
            }
            break;
            
            case 52:
            {
                this.enterDigit(4);
            }
            break;
            
            case 53:
            {
                this.enterDigit(5);
            }
            break;
            
            case 54:
            {
                this.enterDigit(6);
            }
            break;
            
            case 55:
            {
                this.enterDigit(7);
            }
            break;
            
            case 56:
            {
                this.enterDigit(8);
            }
            break;
            
            case 57:
            {
                this.enterDigit(9);
            }
            break;
            
            // Star (42) and pound (35) also clear the cell.
            case 42:
            case 35:
            {
                this.enterDigit(0);
            }
            break;
            
            default:
            {
                // Handle arrow key events                    
                if (this.getGameAction(key) == Canvas.DOWN)
                {
                    // Every cursor move leaves note mode, so note mode only ever applies to a cell
                    // whose notes were allocated.
                    this.noteMode = false;
                    if (this.cursorRow < 8)
                    {
                        this.cursorRow++;
                        this.repaint();
                    }
                }
                else
                    
                if (this.getGameAction(key) == Canvas.UP)
                {
                    this.noteMode = false;
                    if (this.cursorRow > 0)
                    {
                        this.cursorRow--;
                        this.repaint();
                    }
                }
                else
                    
                if (this.getGameAction(key) == Canvas.RIGHT)
                {
                    this.noteMode = false;
                    if (this.cursorCol < 8)
                    {
                        this.cursorCol++;
                        this.repaint();
                    }
                }
                else
                    
                if (this.getGameAction(key) == Canvas.LEFT)
                {
                    this.noteMode = false;
                    if (this.cursorCol > 0)
                    {
                        this.cursorCol--;
                        this.repaint();
                    }
                }
                else
                    
                if (this.getGameAction(key) == Canvas.FIRE)
                {
                    // Do not access givens
                    if (this.givens.getValue(this.cursorCol,
                                      this.cursorRow) > 0)
                    {
                        return;
                    }
                    
                    // Erase the cell
                    if (this.game.getBoard().getValue(this.cursorCol,
                                              this.cursorRow) != 0)
                    {
                        // Clearing the value also drops this cell's notes, so this must come
                        // before the allocation below or the new array would be lost.
                        this.enterDigit(0);
                    }
                    
                    // Allocate a new set of notes
                    if (this.notes[this.cursorCol + this.cursorRow * 9] == null)
                    {
                        this.notes[this.cursorCol + this.cursorRow * 9] = new boolean[9];
                    }
                    
                    // A second FIRE leaves note mode but keeps the (possibly empty) notes array,
                    // so the cell keeps showing notes.
                    this.noteMode = !this.noteMode;
                    this.repaint();
                }
            }
        }
    }
}

package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The class <CODE>MenuCanvas</CODE>
 * controls the main menu screen.
 */
public final class MenuCanvas extends Canvas
{
	/**selection to determine cursor position*/
	private int selection = 2;
	/**level to store the selected level, setting a default*/
	private int level = 3;
	/**difficulty passed to puzzle generation for the selected level*/
	private int difficulty = 48;
	/** symmetry passed to puzzle generation*/
	private int symmetry = 0;
	/** flag to determine whether the game is saved first time or resumed*/
	public boolean hasGame=false;
	
    /**
     * Header image displayed
     * at the beginning of the game.
     */
    private Image header = null;
    
    /**
     * initially the cursor will be set to point 10,105.
     */
	private int cursorX=10;
	/**
	 * Row n's cursor box starts at 105 + 20 * (n - 1) and is 20 high. Row 1 spans 105-125 around
	 * the "Continue" baseline 122, and each row is 20 lower.
	 */
	private int cursorY=105;

	/**
	 * This represents the parent midlet, essential to display the canvas
	 */
	private SudokuMidlet midlet;
	
	/**
	 * This form represents the about screen
	 */
	private About about;
	
    /**
     * Leaves midlet, about and header unset and does not switch to full screen.
     */
    public MenuCanvas()
    {
        super();
    }
    
    /**
     * Constructs a new MenuCanvas.
     */
    public MenuCanvas(final SudokuMidlet midlet)
    {
        super();
        this.setFullScreenMode(true);
        
        
        // Load header
        try
        {
            // A missing image leaves the header null.
            this.header = Image.createImage("/header.png");
        }
        catch (IOException e)
        {
            this.header = null;
        }
        this.midlet = midlet;
        this.about = new About(midlet,this);
    }
    
    /**
     * Paints the Sudoku menu.
     */
    public final void paint(final Graphics g)
    {

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        
        // Draw dialog banner
        g.drawImage(this.header, 0, 0, 0);
        
        // Display menu options.
        g.setColor(0x000000);
        if(hasGame){
        	// Continue appears once a game has been restored at start-up or left with Back.
        	g.drawString("Continue", 30, 122, Graphics.BASELINE | Graphics.LEFT);
        }
        g.drawString("New game", 30, 142, Graphics.BASELINE | Graphics.LEFT);
        g.drawString("Solve", 30, 162, Graphics.BASELINE | Graphics.LEFT);
        g.drawString("Clear", 30, 182, Graphics.BASELINE | Graphics.LEFT);
        if(level==1){
        	g.drawString("Level: Very Easy", 30, 202, Graphics.BASELINE | Graphics.LEFT);
        }else if(level==2){
        	g.drawString("Level: Easy", 30, 202, Graphics.BASELINE | Graphics.LEFT);
        }else if(level==3){
        	g.drawString("Level: Intermediate", 30, 202, Graphics.BASELINE | Graphics.LEFT);
        }else if(level==4){
        	g.drawString("Level: Hard", 30, 202, Graphics.BASELINE | Graphics.LEFT);
        }else if(level==5){
        	g.drawString("Level: Very Hard", 30, 202, Graphics.BASELINE | Graphics.LEFT);
        }
        
        
        g.drawString("About", 30, 222, Graphics.BASELINE | Graphics.LEFT);
        g.drawString("Exit", 30, 242, Graphics.BASELINE | Graphics.LEFT);
        g.setColor(0x000000);
        /**
         * draw cursor based on the selection.
         */
        if(selection==1){
        	// With no saved game, row 1 can be selected but no cursor is drawn and FIRE does
        	// nothing.
        	if(hasGame){
        		g.drawRect(cursorX, cursorY, 215, 20);
        	}
        }else if(selection==2){
        	g.drawRect(cursorX, cursorY+20, 215, 20);
        }else if(selection==3){
        	g.drawRect(cursorX, cursorY+40, 215, 20);
        }else if(selection==4){
        	g.drawRect(cursorX, cursorY+60, 215, 20);
        }else if(selection==5){
        	g.drawRect(cursorX, cursorY+80, 215, 20);
        }else if(selection==6){
        	g.drawRect(cursorX, cursorY+100, 215, 20);
        }else if(selection==7){
        	g.drawRect(cursorX, cursorY+120, 215, 20);
        }
    }
    
    
    
    public final void keyPressed(int keyCode)
    {
        // Rows: 1 Continue, 2 New game, 3 Solve, 4 Clear, 5 Level, 6 About, 7 Exit.
        int gameCode = this.getGameAction(keyCode);
            
        // Handle action key events. 
        if (gameCode == Canvas.FIRE)
        {
            if (this.selection == 1)
            {
            	if(this.hasGame){
            		this.midlet.showBoard();
            	}
            }
            else if (this.selection == 2)
            { 
            	// Levels 1-5 map to difficulties 30, 40, 48, 60 and 100; any other level keeps the
            	// previous difficulty.
            	if(this.level==1){
            		difficulty=30;
            	}else if(this.level==2){
            		difficulty=40;
            	}else if(this.level==3){
            		difficulty=48;
            	}else if(this.level==4){
            		difficulty=60;
            	}else if(this.level==5){
            		difficulty=100;
            	}
            	// symmetry stays 0 here, while startNewGame passes 3.
            	this.midlet.board.startGame(SudokuGenerator.nextRandom(), this.difficulty, this.symmetry);                    
                this.midlet.showBoard();
            }
            else if (this.selection == 3)
            {
            	this.midlet.board.resetGame();
                this.midlet.showBoard();
            }
            else if (this.selection == 4)
            {
            	this.midlet.board.clearCells(); 
                this.midlet.showBoard();
            }
            else if (this.selection == 5)
            {
            }
            else if (this.selection == 6)
            {
            	 // FIRE on row 5 does nothing; the level changes only with LEFT and RIGHT.
            	 this.midlet.showScreen(this.about);
            }
            else if (this.selection == 7)
            { 
            	// Saves the game record before handing over. launch ends the MIDlet unless it is a
            	// WRAPPER.
            	this.midlet.destroyApp(false);
            	WRAPPER.launch(this.midlet);
            }
        }
        // Handle arrow key events.
        else if (this.getGameAction(keyCode)==Canvas.DOWN)
        {
        	// Move cursor down.
            if (this.selection < 7)
            {
            	// Selection is kept within rows 1-7.
            	this.selection++;
            }
            this.repaint();
        }
        else if (this.getGameAction(keyCode)==Canvas.UP)
        {
        	// Move cursor up.
            if (this.selection > 1)
            {
            	this.selection--;
            }
            this.repaint();
        }
        else if (this.getGameAction(keyCode)==Canvas.RIGHT)
        {
        	// Change level field to the right.
            if (this.selection == 5 && this.level < 5)
            {
            	// Level is kept within 1-5 and changes only while row 5 is selected.
            	this.level++;
            	this.repaint();
            }
        }
        else if (this.getGameAction(keyCode)==Canvas.LEFT)
        {
        	// Change level field to the left.
            if (this.selection == 5 && this.level > 1)
            {
            	this.level--;
            	this.repaint();
            }
        }
    }
}

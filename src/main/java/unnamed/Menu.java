/*
 * Main menu canvas with seven rows, numbered 1 to 7 by selected: Continue, New game, Solve, Clear,
 * Level, About and Exit. paint draws the labels on baselines 15 pixels apart from y 92 and boxes
 * the selected row. keyPressed moves the selection, changes the level on row 5 and sends FIRE to
 * the midlet and its board. Continue is drawn only when hasGame is set, which the game canvas does
 * on Back.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu extends Canvas {
	/**
	 * Starts on New game. UP still reaches row 1 when there is no game; that row then has no box,
	 * and FIRE does nothing there.
	 */
	public int selected = 2;

	public int minSelected = 1;

	public int minLevel = 1;

	public int level = 3;

	/**
	 * Overwritten from level each time New game is chosen; 48 matches the starting Intermediate
	 * level.
	 */
	public int difficulty = 48;

	public int symmetry = 0;

	public boolean hasGame = false;

	private Image header = null;
	
	public int cursorX = 10;

	public int cursorY = 80;

	public SudokuMidlet midlet;
	
	public About about;
	
	public Menu() {}	

    public Menu(SudokuMidlet m) {
    	this.setFullScreenMode(true);
		try{
			header = Image.createImage("/header.png");
		}catch (IOException ioex) {
		}
		this.midlet  = m;
		this.about = new About(m,this);
    }

    public void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		g.drawImage(header,0,0,0);

		g.setColor(0x000000);
		int y = 92;

		if(hasGame) g.drawString("Continue", 30, y, Graphics.BASELINE | Graphics.LEFT);

		y+=15;
		g.drawString("New game", 30, y, Graphics.BASELINE | Graphics.LEFT);

		y+=15;
		g.drawString("Solve", 30, y, Graphics.BASELINE | Graphics.LEFT);

		y+=15;
		g.drawString("Clear", 30, y, Graphics.BASELINE | Graphics.LEFT);

		y+=15;
		if(level == 1) g.drawString("Level: Very Easy", 30, y, Graphics.BASELINE | Graphics.LEFT);
		else if(level == 2) g.drawString("Level: Easy", 30, y, Graphics.BASELINE | Graphics.LEFT);
		else if(level == 3) g.drawString("Level: Intermediate", 30, y, Graphics.BASELINE | Graphics.LEFT);
		else if(level == 4) g.drawString("Level: Hard", 30, y, Graphics.BASELINE | Graphics.LEFT);
		else if(level == 5) g.drawString("Level: Very Hard", 30, y, Graphics.BASELINE | Graphics.LEFT);

		y+=15;
		g.drawString("About", 30, y, Graphics.BASELINE | Graphics.LEFT);

		y+=15;
		g.drawString("Exit", 30, y, Graphics.BASELINE | Graphics.LEFT);

		g.setColor(0x000000);
		// The box top is cursorY plus 15 for each row after the first: row 3 gives 80 + 30 = 110,
		// spanning 110 to 125 around the Solve baseline at 122.
		if(selected == 1) 
		{
			if(hasGame) g.drawRect(cursorX,cursorY,150,15);
		}
		else if(selected == 2) 
			g.drawRect(cursorX,cursorY+15,150,15);

		else if(selected == 3) 
			g.drawRect(cursorX,cursorY+30,150,15);

		else if(selected == 4) 
			g.drawRect(cursorX,cursorY+45,150,15);

		else if(selected == 5) 
			g.drawRect(cursorX,cursorY+60,150,15);

		else if(selected == 6) 
			g.drawRect(cursorX,cursorY+75,150,15);

		else if(selected == 7) 
			g.drawRect(cursorX,cursorY+90,150,15);
	}

	public void keyPressed(int c)
	{
		if (getGameAction(c) == FIRE)
		{
			if(selected == 1)
			{
				if(hasGame)
				midlet.showBoard();
			}
			else if(selected == 2)
			{
				// Levels 1 to 5 map to 30, 40, 48, 60 and 100. LEFT and RIGHT keep level within 1
				// to 5, so one branch always applies.
				if(level == 1)
				difficulty = 30;
				else if(level == 2)
				difficulty = 40;
				else if(level == 3)
				difficulty = 48;
				else if(level == 4)
				difficulty = 60;
				else if(level == 5)
				difficulty = 100;
				midlet.board.startGame(SudokuGenerator.nextRandom(), difficulty, symmetry);
				midlet.showBoard();
			}
			else if(selected == 3)
			{
				midlet.board.resetGame();
				midlet.showBoard();
			}
			else if(selected == 4)
			{
				midlet.board.clearCells();
				midlet.showBoard();
			}
			else if(selected == 6)
				midlet.showScreen(about);
			else if(selected == 7)
			{
				midlet.destroyApp(false);
				WRAPPER.launch(midlet);
			}
		}
		else if (getGameAction(c) == DOWN )
		{
			if(selected < 7)
			selected++;
			this.repaint();
		}
		else if (getGameAction(c) == UP)
		{
			if(selected > 1)
			selected--;
			this.repaint();
		}
		else if (getGameAction(c) == RIGHT)
		{
			// Level changes only while row 5 is selected; FIRE on that row has no action.
			if(selected == 5 && level < 5)
			{
				level++;
				this.repaint();
			}
		}
		else if (getGameAction(c) == LEFT)
		{
			if(selected == 5 && level > 1)
			{
				level--;
				this.repaint();
			}
		}
	}
}

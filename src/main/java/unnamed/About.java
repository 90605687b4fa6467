/*
 * Full-screen help page that paints fixed red text on a white background and goes back to the
 * screen it was given on any key press.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class About extends Canvas {
	private int width = this.getWidth();

	private int height = this.getHeight();

	public SudokuMidlet midlet = null;

	public Displayable menu = null;

	public About(SudokuMidlet m, Displayable menu) {
		this.setFullScreenMode(true);
		this.midlet = m;
		this.menu = menu;
	}

    public void paint(Graphics g){
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		g.setColor(0xff0000);

		// Lines sit on baselines 15 pixels apart, starting at y 10, left-aligned at x 5. The text
		// is broken by hand, because drawString does not wrap and clips on narrow screens.
		g.drawString("The puzzle is a 9×9 grid, made",5,10,Graphics.BASELINE|Graphics.LEFT);
		g.drawString("up of 3×3 subgrids called regions.",5,25,Graphics.BASELINE|Graphics.LEFT);
		g.drawString("Some cells already contain num-",5,40,Graphics.BASELINE|Graphics.LEFT);
		g.drawString("bers, known as givens. The goal",5,55,Graphics.BASELINE|Graphics.LEFT);
		g.drawString("is to fill in the empty cells, one",5,70,Graphics.BASELINE|Graphics.LEFT);
		g.drawString("number in each, so that each",5,85,Graphics.BASELINE|Graphics.LEFT);
		g.drawString("column, row, and region contains",5,100,Graphics.BASELINE|Graphics.LEFT);
		g.drawString("the numbers 1 to 9 exactly once.",5,115,Graphics.BASELINE|Graphics.LEFT);
		g.drawString("Use cursors for moving around",5,130,Graphics.BASELINE|Graphics.LEFT);
		g.drawString("board. Use numbers to write a",5,145,Graphics.BASELINE|Graphics.LEFT);
		g.drawString("number in current cell.",5,160,Graphics.BASELINE|Graphics.LEFT);
	}

	/**
	 * The key code is ignored, so every key leaves the page.
	 */
	public void keyPressed(int c) {
		midlet.showScreen(menu);
	}
}

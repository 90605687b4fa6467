/*
 * Shows a fixed full-screen page of Sudoku rules and key help, red text on white, and on any key
 * press hands control back to the menu canvas it was given through midlet.show. The midlet and
 * menu references are kept only for that return.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpCanvas extends Canvas {
	private SudokuMidlet midlet = null;
	private MainMenuCanvas menu = null;

	public HelpCanvas(SudokuMidlet midlet, MainMenuCanvas menu) {
		this.getWidth();
		this.getHeight();
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.menu = menu;
	}

	protected final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0xFF0000);
		// The text is wrapped by hand, one drawString per line at baselines 15 px apart from y =
		// 10, so the eleventh line sits at y = 160; new text needs its own breaks and positions.
		g.drawString("The puzzle is a 9×9 grid, made", 5, 10, Graphics.LEFT | Graphics.BASELINE);
		g.drawString("up of 3×3 subgrids called regions.", 5, 25, Graphics.LEFT | Graphics.BASELINE);
		g.drawString("Some cells already contain num-", 5, 40, Graphics.LEFT | Graphics.BASELINE);
		g.drawString("bers, known as givens. The goal", 5, 55, Graphics.LEFT | Graphics.BASELINE);
		g.drawString("is to fill in the empty cells, one", 5, 70, Graphics.LEFT | Graphics.BASELINE);
		g.drawString("number in each, so that each", 5, 85, Graphics.LEFT | Graphics.BASELINE);
		g.drawString("column, row, and region contains", 5, 100, Graphics.LEFT | Graphics.BASELINE);
		g.drawString("the numbers 1 to 9 exactly once.", 5, 115, Graphics.LEFT | Graphics.BASELINE);
		g.drawString("Use cursors for moving around", 5, 130, Graphics.LEFT | Graphics.BASELINE);
		g.drawString("board. Use numbers to write a", 5, 145, Graphics.LEFT | Graphics.BASELINE);
		g.drawString("number in current cell.", 5, 160, Graphics.LEFT | Graphics.BASELINE);
	
	}

	protected final void keyPressed(int keyCode) {
		midlet.show(this.menu);
	}
}

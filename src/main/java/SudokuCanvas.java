/*
 * Draws and drives one Sudoku game. startGame launches run on a new thread, which generates the
 * puzzle and copies it into givens while paint shows a splash image. After loading, paint draws
 * the grid, highlights, pencil marks and digits from game.getBoard(), where player entries live,
 * while givens locks the given cells. Keys move the cursor, write digits through setDigit or
 * toggle note mode.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Board;
import unnamed.SudokuGenerator;

/**
 * Draws the 9×9 board. Cells are `cellWidth` (16) px wide and `cellHeight` (15) px tall. The grid
 * spans 9*16 = 144 by 9*15 = 135 px, so these four fields must change together.
 */
public final class SudokuCanvas extends Canvas implements Runnable, CommandListener {
	private static final Command backCommand = new Command("Back", Command.BACK, 1);
	private int cellWidth = 16;
	private int cellHeight = 15;
	private int gridWidth = 144;
	private int gridHeight = 135;

	private SudokuGenerator game;
	private Board givens;
	private int offsetx, offsety;
	private int x = 0, y = 0;
	private boolean noteMode = false;
	/**
	 * Pencil marks indexed x + y * 9: null means the cell shows its board digit, otherwise flag i
	 * marks digit i + 1.
	 */
	private boolean[][] notes = new boolean[81][];
	private Image[] digitImages = new Image[10];
	private Image splashScreen = null;
	boolean loading = true;
	private int[] colorState;
	private static int[][][] fontTable = null;
	private static int[][] gradients = null;

	private SudokuMidlet midlet;
	private Thread generator = null;
	private boolean completed = false;
	private int symmetry;
	private int difficulty;

	public SudokuCanvas(SudokuMidlet midlet) {
		this.midlet = midlet;
		game = new SudokuGenerator();
		givens = game.newBoard();
		// Centres the grid, e.g. a 176 by 208 screen gives offsets (176 - 144) / 2 = 16 and (208 -
		// 135) / 2 = 36.
		offsetx = (getWidth() - gridWidth) / 2;
		offsety = (getHeight() - gridHeight) / 2;
		this.addCommand(backCommand);
		this.setCommandListener(this);
		try {
			splashScreen = Image.createImage("/header.png");
			Image pic = Image.createImage("/font_digits_10.gif");
			for (int i = 0; i < 10; i++) {
				// The sheet holds the ten glyphs side by side, 7 px apart, so digit 5 is cut from
				// x = 35.
				digitImages[i] = Image.createImage(pic, i * 7, 0, 7, 9 , Sprite.TRANS_NONE);
			}
		} catch (IOException e) {
		}
		// Digit ink for states 0 to 5 and the cell backgrounds for states 0 to 6. Glyphs are recoloured
		// from ink toward background.
		int[] inkColors = {
			0x000000,
			0x000000,
			0x000000,
			0x000000,
			0x000000,
			0x0000ff,
		};
		int[] backgroundColors = {
			0xf67168,
			0xffffff,
			0xf67168,
			0xf67168,
			0xffffff,
			0x00ff00,
			0x00ff00,
		};
		// State 6 is only painted on the cursor cell in note mode, whose notes array is always
		// non-null then, so glyph tables are needed only for the six ink states.
		buildColorTables(inkColors,backgroundColors);
	}

	public final void paint(Graphics g) {
		if (loading) {
			//display loading screen
			g.setColor(0xffffff);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.drawImage(splashScreen, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

		} else {
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());

			for (int i = 0; i <= 9; i++) {
				//draw light lines
				g.setColor(0x808080);
				g.drawLine(offsetx + i * cellWidth, offsety, offsetx + i * cellWidth, offsety + gridHeight);
				g.drawLine(offsetx, offsety + i * cellHeight, offsetx + gridWidth, offsety + i * cellHeight);
			}
			for (int i = 0; i <= 9; i += 3) {
				//draw deep lines
				g.setColor(0x000000);
				g.drawLine(offsetx + i * cellWidth, offsety, offsetx + i * cellWidth, offsety + gridHeight);
				g.drawLine(offsetx, offsety + i * cellHeight, offsetx + gridWidth, offsety + i * cellHeight);
			}

			for (int x = 0; x < 9; x++) {
				for (int y = 0; y < 9; y++) {
					int stateNum;
					if (completed) {
						stateNum = 5;
					} else {
						// State 0 is a plain cell, 1 shares the cursor's row, column or region,
						// and a given adds 3, so givens are 3 or 4; a solved board paints every
						// cell as 5.
						stateNum = (this.x == x || this.y == y || (this.x / 3 == x / 3 && this.y / 3 == y / 3)) ? 1 : 0;
						if (this.givens.getValue(x, y) > 0) {
							stateNum += 3;
						}
					}
					// The cursor cell overrides all of these, even on a solved board.
					if (this.x == x && this.y == y) {
						stateNum = noteMode ? 6 : 2;
					}
					g.setColor(colorState[stateNum]);
					g.fillRect(offsetx + x * cellWidth + 1, offsety + y * cellHeight + 1, cellWidth - 1, cellHeight - 1);

					boolean[] cellNotes = notes[x + y * 9];
					int left = offsetx + x * cellWidth + 2;
					int top = offsety + y * cellHeight + 1;

					if (cellNotes != null) {
						for (int i = 0; i < 9; i++) {
							g.setColor((i % 2 == 0 ) ? 0xFF80FF : 0x80FFFF);
							// Each mark is a 2x2 box on a 3 px lattice; digit 5 (i = 4) lands at
							// left + 2, top + 3. Even and odd indices alternate colours.
							if (cellNotes[i]) g.drawRect(left + i % 3 * 3 - 1, top + i / 3 * 3, 1, 1);
						}
					} else {
						// Player entries live in the game's board. `givens` is the copy taken after
						// generation, which holds only the givens.
						byte digit = this.game.getBoard().getValue(x, y);
						if (digit > 0) {
							g.drawImage(digitImages[digit], left, top, 0);
							int[][] glyphs = fontTable[stateNum];
							int[] gradient = gradients[stateNum];
							// On first use for this state and digit, each source pixel's low byte
							// indexes the state's gradient, so 0 maps to the ink colour and 255
							// near the background; the glyph is then cached.
							if (glyphs[digit] == null) {
								int[] glyph = new int[7 * 9];
								int[] pixels = new int[7 * 9];
								digitImages[digit].getRGB(pixels, 0, 7, 0, 0, 7, 9);
								for (int j = 0; j < glyph.length; j++) {
									glyph[j] = gradient[pixels[j] & 0xFF] ;
								}								
								glyphs[digit] = glyph;
							}
							// processAlpha is false, so the recoloured glyph is drawn fully opaque
							// over the image drawn above.
							g.drawRGB(glyphs[digit], 0, 7, left, top, 7, 9, false);
						}
					}
				}
			}
		}
	}

	private void buildColorTables(int[] inkColors, int[] backgroundColors) {
		colorState = backgroundColors;
		fontTable = new int[inkColors.length][][];
		gradients = new int[inkColors.length][];

		System.gc();

		for (int i = 0; i < inkColors.length; i++) {
			fontTable[i] = new int[10][];
			gradients[i] = createGradient(inkColors[i], backgroundColors[i]);
		}
	}

	/**
	 * Builds a 256-step ramp from color0 toward color1. For example, black to 0xf67168 at i = 128
	 * gives red 246*128 >> 8 = 123.
	 */
	private static int[] createGradient(int color0, int color1) {
		int[] table = new int[256];

		int r0 = (color0 >>> 16) & 0xFF;
		int g0 = (color0 >>> 8) & 0xFF;
		int b0 = color0 & 0xFF;

		int r1 = (color1 >>> 16) & 0xFF;
		int g1 = (color1 >>> 8) & 0xFF;
		int b1 = color1 & 0xFF;

		for (int i = 0; i < 256; i++) {
			// The >> 8 divides by 256, so the ramp never quite reaches color1: 0 to 255 gives 255
			// * 255 >> 8 = 254 at i = 255.
			int r = r0 + ((r1 - r0) * i >> 8);
			int g = g0 + ((g1 - g0) * i >> 8);
			int b = b0 + ((b1 - b0) * i >> 8);

			table[i] = r << 16 | g << 8 | b;
		}

		return table;
	}


	/**
	 * Given cells ignore input. In note mode, 0 does nothing and 1..9 flip that mark; otherwise
	 * the value is written, 0 clearing it, the cell's marks are dropped and completion is
	 * rechecked.
	 */
	private void setDigit(int digit) {
		if (givens.getValue(x, y) > 0) return;
		int cell = x + y * 9;
		if (noteMode) {
			if (digit > 0) notes[cell][digit - 1] = !notes[cell][digit - 1];
		} else {
			notes[cell] = null;
			game.getBoard().setValue(x, y, (byte) digit);
			completed = game.getBoard().isValidSolution();
		}
		repaint();
	}

	public final SudokuGenerator getGame() {
		return this.game;
	}

	public final Board getGivens() {
		return this.givens;
	}

	public final boolean[][] getNotes() {
		return notes;
	}
	
	/**
	 * Any exception from ensureSolved is swallowed, leaving notes and note mode as they were, but
	 * the canvas repaints either way.
	 */
	public final void resetGame() {
		try {
			game.ensureSolved();
			notes = new boolean[81][];
			noteMode = false;
		} catch (Exception ex) {
		}
		repaint();
	}

	public final void clearBoard() {
		notes = new boolean[81][];
		noteMode = false;
		completed = false;
		Board entries = game.getBoard();
		for (int y = 0; y < 9; y++)
			for (int x = 0; x < 9; x++) 
				entries.setValue(x, y, (byte) 0);
		givens = game.newBoard();
		repaint();
	}

	public final void newGame() {
		this.startGame(SudokuGenerator.randomSeed, 48, 3);
	}

	public final void startGame(long seed, int difficulty, int symmetry) {
		SudokuGenerator.randomSeed = seed;
		this.difficulty = difficulty;
		this.symmetry = symmetry;
		notes = new boolean[81][];
		noteMode = false;
		completed = false;
		generator = new Thread(this);
		generator.start();
		repaint();
	}

	/**
	 * Runs on the generator thread. givens is copied only after generatePuzzle returns; if
	 * generation throws, givens keeps its previous board and loading still clears.
	 */
	public final void run() {
		loading = true;
		repaint();
		try {
			game.generatePuzzle(difficulty, symmetry);
			givens = game.getBoard().copy();
		} catch (Exception ex) {
		}
		loading = false;
		repaint();
	}


	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			midlet.menuScreen.hasContinue = true;
			midlet.showMenu();
		}
	}

	protected final void keyPressed(int key) {
		// Digit keys are handled first; pound, star and 0 all clear the cell, and none of them
		// changes marks in note mode.
		switch (key) {
			case KEY_POUND:
			case KEY_STAR:
				setDigit(0);
				return;
			case Canvas.KEY_NUM0:
				setDigit(0);
				return;
			case Canvas.KEY_NUM1:
				setDigit(1);
				return;
			case Canvas.KEY_NUM2:
				setDigit(2);
				return;
			case Canvas.KEY_NUM3:
				setDigit(3);
				return;
			case Canvas.KEY_NUM4:
				setDigit(4);
				return;
			case Canvas.KEY_NUM5:
				setDigit(5);
				return;
			case Canvas.KEY_NUM6:
				setDigit(6);
				return;
			case Canvas.KEY_NUM7:
				setDigit(7);
				return;
			case Canvas.KEY_NUM8:
				setDigit(8);
				return;
			case Canvas.KEY_NUM9:
				setDigit(9);
				return;
		}

		// Each arrow leaves note mode, even at an edge, where the move is dropped without a
		// repaint.
		if (getGameAction(key) == DOWN) {
			noteMode = false;
			if (y < 8) y++;
			else return;
		} else if (getGameAction(key) == UP) {
			noteMode = false;
			if (y > 0) y--;
			else return;
		} else if (getGameAction(key) == RIGHT) {
			noteMode = false;
			if (x < 8) x++;
			else return;
		} else if (getGameAction(key) == LEFT) {
			noteMode = false;
			if (x > 0) x--;
			else return;
		} else if (getGameAction(key) == FIRE) {
			// FIRE on a non-given cell clears any written value, then makes sure a notes array
			// exists before note mode flips, which is what setDigit relies on when toggling marks.
			if (givens.getValue(x, y) > 0) return;
			if (game.getBoard().getValue(x, y) != 0) {
				setDigit(0);
			}
			if (notes[x + (y * 9)] == null) notes[x + (y * 9)] = new boolean[9];
			noteMode = !noteMode;
		} else
			return;
		repaint();
	}
}

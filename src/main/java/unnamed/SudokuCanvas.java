/*
 * Game board canvas that draws the puzzle held by a SudokuGenerator and edits it from key presses.
 * generate starts a worker whose run builds the puzzle and snapshots it into givens, the cells the
 * player cannot change. paint shows only the header while loading is set. Each cell shows either
 * its digit or, when its notes entry is non-null, up to nine pencil-mark dots. Digits are drawn as
 * tinted pixel blocks, cached per palette index.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SudokuCanvas extends Canvas implements Runnable, CommandListener {
	private static final Command backCommand = new Command("Back", 2, 1);

	public int scale = 1;

	public int cellWidth = 16; // padding is 1 px 

	public int cellHeight = 15; 

	public int boardWidth = cellWidth * 9;

	public int boardHeight = cellHeight * 9;

	private SudokuGenerator sudoku = new SudokuGenerator();

	private Board givens = this.sudoku.newBoard();

	/**
	 * The board is 144 by 135 pixels, centred: a 176-pixel-wide canvas gives offsetX 16.
	 */
	public int offsetX = (this.getWidth() - this.boardWidth) / 2;

	public int offsetY = (this.getHeight() - this.boardHeight) / 2;

	private int cursorX = 0;

	private int cursorY = 0;

	private boolean noteMode = false;

	/**
	 * One entry per cell, indexed x + 9 * y. Null means the cell shows its digit; a boolean[9]
	 * means it shows marks for digits 1 to 9 instead.
	 */
	private boolean[][] notes = new boolean[81][];

	private Image[] digitImages = new Image[10];

	private Image header = null;

	private boolean loading = true;

	/**
	 * Palette indexes: 0 plain, 1 in the cursor's row, column or region, 3 and 4 the same two
	 * cases for givens, 2 cursor, 5 solved, 6 cursor in note mode.
	 */
	private int[] palette;

	/**
	 * Per palette index, filled on demand with 7 by 9 tinted pixel arrays for digits 0 to 9;
	 * static, so setColors resets them for every canvas.
	 */
	private static int[][][] digitCache = null;

	private static int[][] tintTables = null;

	private Thread worker = null;

	private boolean solved = false;

	private int difficulty;

	private int symmetry;

	public SudokuMidlet midlet;

	public SudokuCanvas(SudokuMidlet m) {
		this.midlet = m;

		this.addCommand(backCommand);

		this.setCommandListener(this);
		try {
			this.header = Image.createImage("/header.png");
			Image font = Image.createImage("/font_digits_10.gif");

			for (int digit = 0; digit < 10; ++digit) {
				// The font strip holds digit d at x = 7 * d, each glyph 7 by 9 pixels.
				this.digitImages[digit] = Image.createImage(font, 7 * digit, 0, 7,
						9, Sprite.TRANS_NONE);
			}
		} catch (IOException ioex) {
		}

		this.setColors(new int[] { 0x000000, 0x000000, 0x000000, 0x000000,
				0x000000, 0x0000ff }, new int[] { 0xf67168, 0xffffff, 0xf67168,
				0xf67168, 0xffffff, 0x00FF00, 0x00FF00 });
	}

	public void paint(Graphics g) {
		int x;
		if (this.loading) {
			g.setColor(0xffffff);

			g.fillRect(0, 0, this.getWidth(), this.getHeight());

			g.drawImage(this.header, this.getWidth() / 2, this.getHeight() / 2,
					Graphics.VCENTER | Graphics.HCENTER);
		} else {
			x = this.solved ? 0xFFffFF : 0xffffff;
			g.setColor(x);

			g.fillRect(0, 0, this.getWidth(), this.getHeight());

			// Gray lines go on all ten boundaries first, then black over every third, so region
			// borders end up on top.
			for (x = 0; x <= 9; ++x) {
				g.setColor(0x808080);

				g.drawLine(this.offsetX + x * this.cellWidth, this.offsetY, x
						* this.cellWidth + this.offsetX, this.boardHeight
						+ this.offsetY);

				g.drawLine(this.offsetX, x * this.cellHeight + this.offsetY,
						this.boardWidth + this.offsetX, x * this.cellHeight
								+ this.offsetY);
			}

			for (x = 0; x <= 9; x += 3) {
				g.setColor(0);

				g.drawLine(this.offsetX + x * this.cellWidth, this.offsetY, x
						* this.cellWidth + this.offsetX, this.boardHeight
						+ this.offsetY);

				g.drawLine(this.offsetX, x * this.cellHeight + this.offsetY,
						this.boardWidth + this.offsetX, x * this.cellHeight
								+ this.offsetY);
			}

			for (x = 0; x < 9; ++x) {
				for (int y = 0; y < 9; ++y) {
					this.drawCell(g, x, y);
				}
			}
		}

	}

	private void drawCell(Graphics g, int cellX, int cellY) {
		int colorIndex;
		if (this.solved) {
			colorIndex = 5;
		} else {
			// highlight the cursor's row, column and region
			colorIndex = this.cursorX != cellX && this.cursorY != cellY
					&& (this.cursorX / 3 != cellX / 3
					|| this.cursorY / 3 != cellY / 3) ? 0 : 1;

			if (this.givens.getValue(cellX, cellY) > 0) {
				colorIndex += 3;
			}
		}

		// The cursor colour overrides both the highlight and the solved colour.
		if (this.cursorX == cellX && this.cursorY == cellY) {
			colorIndex = this.noteMode ? 6 : 2;
		}

		g.setColor(this.palette[colorIndex]);

		g.fillRect(this.offsetX + cellX * this.cellWidth + 1, this.offsetY
				+ cellY * this.cellHeight + 1, this.cellWidth - 1,
				this.cellHeight - 1);

		boolean[] cellNotes = this.notes[cellX + cellY * 9];

		int digitX = this.offsetX + cellX * this.cellWidth + 2;

		int digitY = this.offsetY + cellY * this.cellHeight + 1;

		if (cellNotes != null) {
			for (int note = 0; note < 9; ++note) {
				g.setColor(note % 2 == 0 ? 0xFF80FF : 0x80ffff);

				if (cellNotes[note]) {
					g.drawRect(digitX + note % 3 * 3 - 1, digitY + note / 3 * 3, 1,
							1);
				}
			}
		} else {
			this.drawDigit(g, digitX, digitY, this.sudoku.getBoard().getValue(cellX, cellY),
					colorIndex);
		}

	}

	private void drawDigit(Graphics g, int x, int y, int c, int component) {
		if (c > 0) {
			g.drawImage(this.digitImages[c], x, y, Graphics.TOP
					| Graphics.LEFT);

			// Caches exist only for indexes 0 to 5. Index 6 occurs only on the note-mode cursor
			// cell, and that cell's notes are allocated before note mode starts, so it draws dots
			// and never reaches here.
			int[][] cache = digitCache[component];

			int[] tint = tintTables[component];

			if (cache[c] == null) {
				int[] pixels = new int[63];

				this.digitImages[c].getRGB(pixels, 0, 7, 0, 0, 7, 9);

				int[] source = new int[63];

				this.digitImages[c].getRGB(source, 0, 7, 0, 0, 7, 9);

				for (int p = 0; p < pixels.length; ++p) {
					// Each source pixel's low byte picks a gradient step: low byte 0 gives the
					// component colour, and 255 gives nearly the palette colour. drawRGB ignores
					// alpha here, so the block fully covers the glyph drawn above.
					pixels[p] = tint[source[p] & 0xff];
				}

				cache[c] = pixels;
			}

			g.drawRGB(cache[c], 0, 7, x, y, 7, 9, false);
		}

	}

	public void setColors(int[] components, int[] colors) {
		this.palette = colors;
		// Caches are rebuilt empty so tints from earlier colours are not reused; components and
		// colors are paired by index up to components.length.
		digitCache = new int[components.length][][];

		tintTables = new int[components.length][];

		System.gc();

		for (int i = 0; i < components.length; ++i) {
			digitCache[i] = new int[10][];

			tintTables[i] = this.blend(components[i], colors[i]);
		}

	}

	private void inputDigit(int digit) {
		// Givens are locked in both normal and note mode.
		if (this.givens.getValue(this.cursorX, this.cursorY) > 0) {
			return;
		}

		int index = this.cursorX + this.cursorY * 9;

		if (this.noteMode) {
			if (digit > 0) {
				this.notes[index][digit - 1] = !this.notes[index][digit - 1];
			}
		} else {
			// A value entered in normal mode drops the cell's notes so the digit shows again; 0
			// erases the value.
			this.notes[index] = null;

			this.sudoku.getBoard().setValue(this.cursorX, this.cursorY, (byte) digit);

			// Rechecked after every entry, so any edit can set or clear the solved colouring.
			this.solved = this.sudoku.getBoard().isValidSolution();

		}

		this.repaint();
	}

	public SudokuGenerator getSudoku() {
		return this.sudoku;
	}

	public Board getGivens() {
		return this.givens;
	}

	public boolean[][] getNotes() {
		return this.notes;
	}

	public void solve() {
		try {
			// If ensureSolved throws, the exception is swallowed and the notes and note mode stay
			// as they were.
			this.sudoku.ensureSolved();

			this.notes = new boolean[81][];
			this.noteMode = false;
		} catch (Exception e) {
		}
		repaint();
	}

	public void clear() {
		this.notes = new boolean[81][];
		this.noteMode = false;
		this.solved = false;

		for (int i = 0; i < 81; ++i) this.sudoku.getBoard().setValue(i % 9, i / 9, (byte) 0);

		this.givens = this.sudoku.newBoard();

		repaint();
	}

	public void newGame() {
		// Reuses the current SudokuGenerator.randomSeed with difficulty 48 and symmetry 3.
		this.generate(SudokuGenerator.randomSeed, 48, 3);
	}

	public void generate(long seed, int difficulty, int symmetry) {
		SudokuGenerator.randomSeed = seed;

		this.difficulty = difficulty;

		this.symmetry = symmetry;

		this.notes = new boolean[81][];
		this.noteMode = false;
		this.solved = false;
		// Generation runs on its own thread, so painting and key handling continue while run
		// toggles loading around it.
		this.worker = new Thread(this);
		this.worker.start();

		this.repaint();
	}

	public void run() {
		this.loading = true;

		this.repaint();
		try {
			this.sudoku.generatePuzzle(this.difficulty, this.symmetry);

			// givens is a copy taken right after generation, so later entries on the live board
			// never become fixed.
			this.givens = this.sudoku.getBoard().copy();
		} catch (Exception e) {
		}
		// Cleared even when generation throws, so the board is then painted from whatever state it
		// holds.
		this.loading = false;

		this.repaint();

	}

	// builds a 256-step gradient from c1 to rgb
	private int[] blend(int c1, int rgb) {
		int[] table = new int[256];

		int r1 = (c1 & 0xff0000) >>> 16;

		int g1 = (c1 & 0xff00) >>> 8;

		int b1 = c1 & 0xff;

		int r2 = (rgb & 0xff0000) >>> 16;

		int g2 = (rgb & 0xff00) >>> 8;

		int b2 = rgb & 0xff;

		for (int step = 0; step < 256; ++step) {
			// Each channel moves from the first colour by (difference * step) >> 8. From 0x000000
			// to 0xffffff, step 128 gives 0x7f7f7f, and step 255 stops at 0xfefefe.
			table[step] = (r1 + ((r2 - r1) * step >> 8)) << 16 | (g1 + ((g2 - g1) * step >> 8)) << 8 | b1 + ((b2 - b1) * step >> 8);
		}

		return table;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			this.midlet.showMenu();

			this.midlet.menu.hasGame = true;
		}
	}

	public void keyPressed(int c) {
		switch (c) {
		// Key codes are matched as characters first; '#' and '*' erase, like '0'.
		case '0':
			this.inputDigit(0);
			return;
		case '1':
			this.inputDigit(1);
			return;
		case '2':
			this.inputDigit(2);
			return;
		case '3':
			this.inputDigit(3);
			return;
		case '4':
			this.inputDigit(4);
			return;
		case '5':
			this.inputDigit(5);
			return;
		case '6':
			this.inputDigit(6);
			return;
		case '7':
			this.inputDigit(7);
			return;
		case '8':
			this.inputDigit(8);
			return;
		case '9':
			this.inputDigit(9);
			return;
		case '#':
		case '*':
			this.inputDigit(0);
			return;
		}
		// Game actions 6, 1, 5 and 2 are DOWN, UP, RIGHT and LEFT. Moving leaves note mode, and
		// the cursor stays within 0 to 8.
		if (this.getGameAction(c) == 6) {
			this.noteMode = false;

			if (this.cursorY < 8) {
				++this.cursorY;

				this.repaint();
			}
		} else if (this.getGameAction(c) == 1) {
			this.noteMode = false;

			if (this.cursorY > 0) {
				--this.cursorY;

				this.repaint();
			}
		} else if (this.getGameAction(c) == 5) {
			this.noteMode = false;

			if (this.cursorX < 8) {
				++this.cursorX;

				this.repaint();
			}
		} else if (this.getGameAction(c) == 2) {
			this.noteMode = false;

			if (this.cursorX > 0) {
				--this.cursorX;

				this.repaint();
			}
		} else if (this.getGameAction(c) == 8) {
			if (this.givens.getValue(this.cursorX, this.cursorY) > 0) {
				return;
			}

			// The value is erased before the notes are allocated, because inputDigit(0) in normal
			// mode nulls the cell's notes.
			if (this.sudoku.getBoard().getValue(this.cursorX, this.cursorY) != 0) {
				this.inputDigit(0);
			}

			if (this.notes[this.cursorX + this.cursorY * 9] == null) {
				this.notes[this.cursorX + this.cursorY * 9] = new boolean[9];
			}

			// Leaving note mode keeps the notes, so the cell shows its dots until a digit is
			// entered in normal mode.
			this.noteMode = !this.noteMode;

			this.repaint();
		}

	}
}

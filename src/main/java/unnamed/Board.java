/*
 * Holds a 9x9 grid of cells, each with a value, a candidate bitmask and a candidate count, and
 * runs constraint propagation over them. updateCandidates rebuilds every empty cell's mask from
 * its row, column and region, placing any forced value, while setValueAndPropagate places a value,
 * strips it from peer masks and then places each peer left with one candidate. A contradiction is
 * thrown as LoadException from updateCandidates and returned as false from setValueAndPropagate.
 * isValidSolution checks completeness through SudokuGenerator's mapping tables.
 */
package unnamed;

import java.util.Vector;

/**
 * Cells are indexed [y][x]. A value of 0 means empty.
 */
public final class Board {
	private CursorState[][] cells;
	/**
	 * Empty-cell count: recomputed by updateCandidates and adjusted by clearCell and
	 * setValueAndPropagate, but not by setValue.
	 */
	int emptyCount;
	private final SudokuGenerator game;

	public Board(SudokuGenerator game) {
		this.game = game;		
		this.cells = new CursorState[9][];
		this.emptyCount = 0;
		for (int y = 0; y < 9; y++) {
			this.cells[y] = new CursorState[9];
			for (int x = 0; x < 9; x++) {
				this.cells[y][x] = new CursorState(game, (byte) 0);
			}
		}
	}

	public final void clearCell(int x, int y) {
		if (cells[y][x].value != 0) {
			emptyCount++;
		}
		setValue(x, y, (byte) 0);
	}

	public final void setValue(int x, int y, byte value) {
		this.cells[y][x].value = value;
	}

	public final byte getValue(int x, int y) {
		return this.cells[y][x].value;
	}

	public final CursorState getCell(int x, int y) {
		return this.cells[y][x];
	}
	
	public final boolean updateCandidates() throws LoadException {
		this.emptyCount = 0;
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				if (cells[y][x].value == 0) {
					++this.emptyCount;
					// Set possibles to common - row, column and region.
					short row = 511;
					{
						for (int xx = 0; xx < 9; xx++) {
							if (getValue(xx, y) > 0) {
								row -= SudokuGenerator.bitMasks[getValue(xx, y) - 1];
							}
						}
					}
					short column = 511;
					{
						for (int yy = 0; yy < 9; yy++) {
							if (getValue(x, yy) > 0) {
								column -= SudokuGenerator.bitMasks[getValue(x, yy) - 1];
							}
						}					
					}
					short region = 511;
					{
						int startX = x - (x % 3);
						int startY = y - (y % 3);
						for (int yy = 0; yy < 3; yy++) {
							for (int xx = 0; xx < 3; xx++) {
								byte value = getValue(startX + xx, startY + yy);
								if (value > 0) {
									region -= SudokuGenerator.bitMasks[value - 1];
								}
							}
						}
					}
					short possibles = (short) (row & column & region);
					this.cells[y][x].candidates = possibles;
					byte possiblesCount = 0;
					for (byte i = 0; i < 9; i++) {
						if ((possibles & SudokuGenerator.bitMasks[i]) > 0) {
							++possiblesCount;
						}
					}
					// A lone candidate is placed at once, and propagation may fill cells later in
					// this scan, which are then skipped as non-empty; the final emptyCount counts
					// only cells still empty, so true means the pass finished the board.
					if (possiblesCount == 1) {
						if (!propagateSingle(x, y)) {
							throw new LoadException(this.game, "Inconsistent Sudoku.");
						}
					} else if (possiblesCount == 0) {
						throw new LoadException(this.game, "Inconsistent Sudoku. Cell (" + x + "," + y + ") has no possible value.");
					} else {
						cells[y][x].candidateCount = possiblesCount;
					}
				}
			}
		}
		if (emptyCount == 0) {
			return true;
		} else {
			return false;
		}
	}

	private boolean propagateSingle(int x, int y) {
		// Decodes the single candidate as the highest set bit's position from 1, e.g. mask 4
		// shifts three times to give 3; a zero mask gives 0, which setValueAndPropagate rejects.
		int possibles = this.cells[y][x].candidates;
		byte found = 0;
		while (possibles > 0) {
			possibles >>= 1;
			found++;
		}
		return setValueAndPropagate(x, y, found);
	}

	public final boolean setValueAndPropagate(int x, int y, byte value) {
		if (value == 0) return false;
		CursorState cell = this.cells[y][x];
		if (cell.value == 0) {
			--emptyCount;
		}
		cell.value = value;
		cell.candidateCount = 0;
		// Clearing the cell's own mask first makes the peer loops below harmless when they visit
		// the cell itself.
		cell.candidates = 0;
		int bit = value - 1;
		// Cells left with one candidate are queued and placed only after all eliminations for this
		// value finish.
		Vector singles = new Vector();
		try {
			for (int i = 0; i < 9; i++) {
				eliminateCandidate(i, y, bit, singles);
				eliminateCandidate(x, i, bit, singles);
			}
			int startX = x - (x % 3);
			int startY = y - (y % 3);
			for (int yy = 0; yy < 3; yy++) {
				for (int xx = 0; xx < 3; xx++) {
					eliminateCandidate(startX + xx, startY + yy, bit, singles);
				}
			}
		} catch (LoadException e) {
			return false;
		}
		for (int i = 0; i < singles.size(); i++) {
			int index = ((Integer) singles.elementAt(i)).intValue();
			// Indices decode as x = index % 9, y = index / 9, matching how eliminateCandidate
			// encodes them.
			if (!propagateSingle(index % 9, index / 9)) return false;
		}
		return true;
	}

	private void eliminateCandidate(int x, int y, int bit, Vector singles) throws LoadException {
		// Only a mask that still has the bit changes, so a cell visited twice, where row or column
		// and region overlap, has its count decremented once.
		if ((this.cells[y][x].candidates & SudokuGenerator.bitMasks[bit]) > 0) {
			this.cells[y][x].candidates -= SudokuGenerator.bitMasks[bit];
			cells[y][x].candidateCount--;
			// One remaining candidate queues the cell and none is a contradiction.
			if (cells[y][x].candidateCount == 1) {
				singles.addElement(new Integer(x + y * 9));
			} else if (cells[y][x].candidateCount == 0) {
				throw new LoadException(this.game, "Inconsistent Sudoku. Cell (" + x + "," + y + ") has no possible value.");
			}
		}
	}

	public final Board copy() {
		// The fresh board's cells are replaced by per-cell copies, keeping the same generator
		// reference.
		Board copy = new Board(this.game);
		copy.emptyCount = this.emptyCount;
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				copy.cells[y][x] = this.cells[y][x].copy();
			}
		}
		return copy;
	}

	public final boolean sameValues(Board other) {
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				if (this.cells[y][x].value != other.cells[y][x].value) return false;
			}
		}
		return true;
	}

	public final boolean isValidSolution() {
		// Check that `cells` contains a complete and valid Sudoku solution.
		for (int unit = 0; unit < 9; unit++) {
			if (!isUnitFilled(SudokuGenerator.constantGroups, SudokuGenerator.ascendingGroups, unit)
					|| !isUnitFilled(SudokuGenerator.ascendingGroupsAlt, SudokuGenerator.constantGroupsAlt, unit)
					|| !isUnitFilled(SudokuGenerator.boxRowGroups, SudokuGenerator.boxColumnGroups, unit)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The mapping arrays give the row and column of cell i in the unit. All nine cells must be
	 * filled and all nine digits seen, so a duplicate leaves a digit unseen.
	 */
	private boolean isUnitFilled(byte[][] rows, byte[][] columns, int unit) {
		boolean[] seen = new boolean[9];
		int i = 0;
		do {
			byte row = rows[unit][i];
			byte column = columns[unit][i];
			byte value = cells[row][column].value; if (value == 0) return false;
			seen[value - 1] = true;
			if (i >= 8) break;
			++i;
		} while (true);
		i = 0;
		do {
			if (i >= 9) {
				return true;
			}
			if (!seen[i]) {
				return false;
			}
			++i;
		} while (true);
	}
}

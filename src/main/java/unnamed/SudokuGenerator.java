/*
 * Builds Sudoku puzzles by starting from a solved Board and clearing cells, singly or in mirrored
 * sets, while the Board still passes updateCandidates. generatePuzzle drives this: it calls
 * ensureSolved, which falls back to a randomized backtracking search, then removes cells and, for
 * difficulty 100 or more, asks checkUniqueness to clear one more set only if the search still
 * finds a single solution. Each step may replace the board field with a copy, so a Board taken
 * from getBoard before generatePuzzle is not the one it produces. All random choices come from
 * nextRandom and the shared static seed.
 */
package unnamed;

import java.util.Vector;

public final class SudokuGenerator {

  private Board board = null;
  private int guessCount = 0;

  /**
   * Bit i stands for the value i + 1, matching search, which tests bitMasks[candidate] and places
   * candidate + 1; a mask of 0x0014 thus allows values 3 and 5.
   */
  public static final short[] bitMasks = new short[] {
    0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080, 0x0100
  };

  private static byte[] ascendingIndices = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

  private static byte[] filledZero = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  private static byte[] filledOne = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
  private static byte[] filledTwo = new byte[] { 2, 2, 2, 2, 2, 2, 2, 2, 2 };
  private static byte[] filledThree = new byte[] { 3, 3, 3, 3, 3, 3, 3, 3, 3 };
  private static byte[] filledFour = new byte[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
  private static byte[] filledFive = new byte[] { 5, 5, 5, 5, 5, 5, 5, 5, 5 };
  private static byte[] filledSix = new byte[] { 6, 6, 6, 6, 6, 6, 6, 6, 6 };
  private static byte[] filledSeven = new byte[] { 7, 7, 7, 7, 7, 7, 7, 7, 7 };
  private static byte[] filledEight = new byte[] { 8, 8, 8, 8, 8, 8, 8, 8, 8 };

  private static byte[] boxColOffset0 = new byte[] { 0, 1, 2, 0, 1, 2, 0, 1, 2 };
  private static byte[] boxColOffset1 = new byte[] { 3, 4, 5, 3, 4, 5, 3, 4, 5 };
  private static byte[] boxColOffset2 = new byte[] { 6, 7, 8, 6, 7, 8, 6, 7, 8 };

  private static byte[] boxRowOffset0 = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
  private static byte[] boxRowOffset1 = new byte[] { 3, 3, 3, 4, 4, 4, 5, 5, 5 };
  private static byte[] boxRowOffset2 = new byte[] { 6, 6, 6, 7, 7, 7, 8, 8, 8 };

  /**
   * Read in pairs by group index g and position i, these tables list the nine cells of group g:
   * ascendingGroups with constantGroups give the indices i and g, the Alt pair gives the same two
   * in the other order, and the box pair gives 3x3 blocks.
   */
  public static final byte[][] ascendingGroups = new byte[][] {
    ascendingIndices, ascendingIndices, ascendingIndices,
    ascendingIndices, ascendingIndices, ascendingIndices,
    ascendingIndices, ascendingIndices, ascendingIndices
  };

  public static final byte[][] constantGroups = new byte[][] {
    filledZero, filledOne, filledTwo, filledThree, filledFour, filledFive, filledSix, filledSeven, filledEight
  };

  /**
   * The Alt tables hold the same inner array objects as their counterparts, and all nine rows of
   * each ascending table are one array, so a write into any row changes every table that holds it.
   */
  public static final byte[][] constantGroupsAlt = new byte[][] {
    filledZero, filledOne, filledTwo, filledThree, filledFour, filledFive, filledSix, filledSeven, filledEight
  };

  public static final byte[][] ascendingGroupsAlt = new byte[][] {
    ascendingIndices, ascendingIndices, ascendingIndices,
    ascendingIndices, ascendingIndices, ascendingIndices,
    ascendingIndices, ascendingIndices, ascendingIndices
  };

  /**
   * For box g, boxColumnGroups[g][i] and boxRowGroups[g][i] give its i-th cell; g = 5 yields
   * (6,3), (7,3), (8,3), (6,4) and so on, so box g spans block g % 3 across and g / 3 down.
   */
  public static final byte[][] boxColumnGroups = new byte[][] {
    boxColOffset0, boxColOffset1, boxColOffset2,
    boxColOffset0, boxColOffset1, boxColOffset2,
    boxColOffset0, boxColOffset1, boxColOffset2
  };

  public static final byte[][] boxRowGroups = new byte[][] {
    boxRowOffset0, boxRowOffset0, boxRowOffset0,
    boxRowOffset1, boxRowOffset1, boxRowOffset1,
    boxRowOffset2, boxRowOffset2, boxRowOffset2
  };

  /**
   * Holds the first solution found while runSearch checks uniqueness; runSearch resets it to null
   * before every search.
   */
  private Board solutionBoard = null;

  /**
   * Shared by every generator and advanced by nextRandom; setting a fixed value makes the random
   * choices here repeatable.
   */
  public static long randomSeed = System.currentTimeMillis();

  public SudokuGenerator() {
    this.board = newBoard();
  }

  public final Board newBoard() {
    return new Board(this);
  }

  // configuration: difficulty and symmetry
  public final void generatePuzzle(int difficulty, int symmetry) throws LoadException {
    // Up to five attempts each build a new board, solve it and clear cells; moveBoard holds the
    // last state that passed updateCandidates, and bestBoard keeps the attempt with the highest
    // emptyCount when difficulty is below 100.
    Board moveBoard = null, nextMoveBoard;
    Vector availableMoves = null;
    Board bestBoard = null;
    boolean done = false;
    int moveIndex = 0, attemptCount = 0, x, y;
    while (!done && attemptCount++ < 5) {
      // attempt to select a board configuration that satisfies the
      // difficulty at random in a limited number of attempts
      this.board = newBoard();
      ensureSolved();
      availableMoves = new Vector();
      // Symmetry 0 offers all 81 cells, 1 the 25-cell top-left 5x5 block, 2 the 45 cells with x <=
      // y, and 3 thirty cells (x <= y for y up to 5, x <= 9 - y below) plus the 5x5 block, so some
      // cells are listed twice; any other value offers none and the attempt leaves the solved
      // board intact.
      switch (symmetry) {
        case 0:
          for (y = 0; y < 9; y++) {
            for (x = 0; x < 9; x++) {
              availableMoves.addElement(new Integer(x + y * 9));
            }
          }
          break;
        case 3:
          for (y = 0; y < 9; y++) {
            for (x = 0; x <= (y <= 5 ? y : 9 - y); x++) {
              availableMoves.addElement(new Integer(x + y * 9));
            }
          }
          // falls through: the top-left quadrant moves are added as well
        case 1:
          for (y = 0; y < 5; y++) {
            for (x = 0; x < 5; x++) {
              availableMoves.addElement(new Integer(x + y * 9));
            }
          }
          break;
        case 2:
          for (y = 0; y < 9; y++) {
            for (x = 0; x <= y; x++) {
              availableMoves.addElement(new Integer(x + y * 9));
            }
          }
          break;
      }
      moveBoard = this.board.copy();
      // nextRandom is never negative, so the remainder is a valid index; each pick is removed
      // whether or not it is kept, so the loop runs at most once per list entry.
      while (this.board.emptyCount < difficulty && availableMoves.size() > 0) {
        // Select a random available move until the remaining empty count is reached
        moveIndex = (int) nextRandom() % availableMoves.size();
        int selectedMove = ((Integer)availableMoves.elementAt(moveIndex)).intValue();
        x = selectedMove % 9;
        y = selectedMove / 9;
        placeSymmetric(x, y, symmetry);
        // The copy is taken before updateCandidates runs and both branches then drop this.board,
        // so whatever the check changed is discarded and only the cleared cells carry forward.
        nextMoveBoard = this.board.copy();
        availableMoves.removeElementAt(moveIndex);
        if (!this.board.updateCandidates()) {
          // The current move makes the board unsolvable ...
          // reset back to previous solvable board and try again
          this.board = moveBoard.copy();
        } else {
          // set the current board configuration to be our previous known configuration
          this.board = nextMoveBoard;
          moveBoard = nextMoveBoard.copy();
        }
      }
      this.board = moveBoard;
      // For difficulty of 100 or more, check that there is only one possible solution to the generated puzzle
      if (difficulty >= 100) {
        // Here done depends only on checkUniqueness and bestBoard is never set, so the final board
        // is the last attempt's.
        done = checkUniqueness(symmetry);
      } else {
        // With difficulty 50, an attempt reaching 47 empties is kept as best and another attempt
        // follows; the first to reach 50 ends the loop.
        done = this.board.emptyCount >= difficulty;
        if (bestBoard == null || this.board.emptyCount > bestBoard.emptyCount) {
          bestBoard = this.board;
        }
      }
    }
    // bestBoard is null only when difficulty is 100 or more, and then the last attempt's board
    // stays.
    if (bestBoard != null) {
      this.board = bestBoard;
    }
  }

  public final Board getBoard() {
    return this.board;
  }

  /**
   * Calls solve only when updateCandidates returns false; the search leaves its result in the
   * board field.
   */
  public final void ensureSolved() throws LoadException {
    if (!this.board.updateCandidates()) {
      solve();
    }
  }

  /**
   * Clears (x, y) and its partners: mode 1 the horizontal, vertical and point mirrors, mode 2 the
   * diagonal mirror (y, x), mode 3 the point mirror, the anti-diagonal mirror and by fall-through
   * (y, x); other modes clear only (x, y). For (1, 2) in mode 1 the cells are (1,2), (1,6), (7,2),
   * (7,6).
   */
  private void placeSymmetric(int x, int y, int symmetry) {
    this.board.clearCell(x, y);
    switch (symmetry) {
      // Clear symmetric cells, if necessary
      case 1:
        this.board.clearCell(x, 8 - y);
        this.board.clearCell(8 - x, y);
        this.board.clearCell(8 - x, 8 - y);
        return;
      case 3:
        this.board.clearCell(8 - x, 8 - y);
        this.board.clearCell(8 - y, 8 - x);
        // falls through: the mirrored cell is cleared as well
      case 2:
        this.board.clearCell(y, x);
        break;
    }
  }

  /**
   * Starting after a random cell, scans row-major for the next filled cell, clears it with its
   * mirrors and keeps the result only if the uniqueness search finds exactly one solution;
   * otherwise it restores the saved copy and scans on until the counter reaches 81.
   */
  private boolean checkUniqueness(int symmetry) throws LoadException {
    Board moveBoard;
    boolean unique = false;
    int x = (int)nextRandom() % 9, y = (int)nextRandom() % 9, loops = 0;
    moveBoard = this.board.copy();
    while (!unique && loops < 81) {
      // Remove value(s) (if solvable, continue)
      do {
        loops++;
        // x wraps to 0 and then y advances, so from (8, 8) the scan continues at (0, 0).
        x = (x + 1) % 9;
        if (x == 0) {
          y = (y + 1) % 9;
        }
      } while (this.board.getValue(x, y) == 0);
      placeSymmetric(x, y, symmetry);
      this.board.updateCandidates();
      try {
        unique = runSearch(true);
      } catch(GeneratorException exc) {
        unique = false;
      }
      if (!unique) {
        this.board = moveBoard.copy();
      }
    }
    // Restore the board and clear the last selected cell(s)
    this.board = moveBoard;
    placeSymmetric(x, y, symmetry);
    return unique;
  }

  // Calculation methods
  private boolean solve() {
    try {
      // GeneratorException is thrown only when checking uniqueness, so it cannot arise here.
      return runSearch(false);
    } catch (GeneratorException s) {
      // This should not happen when we're not checking for uniqueness.
      System.err.println("You should not see this");
      return false;
    }
  }

  /**
   * Resetting solutionBoard first makes each uniqueness check start with no recorded solution.
   */
  private boolean runSearch(boolean checkUniqueness) throws GeneratorException {
    this.solutionBoard = null;
    return search(checkUniqueness, 0);
  }

  /**
   * Recursive backtracking: picks the cell with fewest candidates, tries its values in random
   * order and recurses until emptyCount reaches zero. In solve mode it stops at the first
   * completed board and returns false on a failed placement; in uniqueness mode it tries every
   * candidate, records the first solution and throws GeneratorException when a different one
   * appears.
   */
  private boolean search(boolean checkUniqueness, int recursionDepth) throws GeneratorException {
    // minCandidates starts at 10, above the largest possible count of 9, so the first cell with
    // any candidate is taken; ties keep the earliest cell in row-major order.
    byte minCandidates = 10, candidateCount;
    Vector candidates;
    byte candidate;
    int randomCandidate;
    Board beforeBoard;
    boolean solved, backtrack;
    try {
      int bestX = -1, bestY = -1;
      // Pick the non-empty-candidate cell with the fewest candidates
      for (int y = 0; y < 9; y++) {
        for (int x = 0; x < 9; x++) {
          if ((candidateCount = this.board.getCell(x, y).candidateCount) > 0) {
            if (candidateCount < minCandidates) {
              minCandidates = candidateCount;
              bestX = x;
              bestY = y;
            }
          }
        }
      }
      candidates = new Vector();
      short cellOptions = this.board.getCell(bestX, bestY).candidates;
      for (candidate = 0; candidate < 9; candidate++) {
        if ((cellOptions & bitMasks[candidate]) > 0) {
          candidates.addElement(new Byte(candidate));
        }
      }
      // Now, apply one of the possible values for a cell
      do {
        beforeBoard = this.board.copy(); // previous known working board
        guessCount++; // statistics only...
        // Each candidate is drawn at random and removed, so with three candidates the loop runs at
        // most three times and never repeats a value.
        randomCandidate = (int) nextRandom() % candidates.size();
        candidate = ((Byte)candidates.elementAt(randomCandidate)).byteValue();
        candidates.removeElementAt(randomCandidate);
        // Candidates are indices 0 to 8, so index 4 places the value 5.
        if (!this.board.setValueAndPropagate(bestX, bestY, (byte)(candidate + 1))) {
          // Couldn't apply the value
          if (!checkUniqueness) {
            // dead end
            return false;
          }
          // unknown : go on with checking the other candidates for uniqueness
          backtrack = true;
          this.board = beforeBoard;
        } else {
          if (this.board.emptyCount == 0 || search(checkUniqueness, recursionDepth + 1)) {
            solved = true;
          } else {
            solved = false;
          }
          if (checkUniqueness && solved) {
            if (this.solutionBoard == null) {
              this.solutionBoard = this.board.copy();
            } else if (!this.solutionBoard.sameValues(this.board)) {
              throw new GeneratorException(this, "Too many solutions found");
            }
          }
          // In uniqueness mode the loop continues while candidates remain, even after a solution,
          // so every branch is explored; in solve mode it stops at the first success.
          if (checkUniqueness) {
            backtrack = candidates.size() > 0;
          } else {
            backtrack = !solved;
          }
          if (backtrack) {
            this.board = beforeBoard;
          }
        }
      } while (candidates.size() > 0 && backtrack);
      if (candidates.size() == 0 && backtrack) {
        return false;
      }
      // A uniqueness search that ends without recording any solution reports false.
      if (checkUniqueness && this.solutionBoard == null) {
        return false;
      }
      return true;
    } catch (GeneratorException s) {
      throw s;
    } catch (Exception e) {
      System.out.println(board.toString());
      return false;
    }
  }

  /**
   * Multiplicative generator: the seed becomes 16807 times the seed, reduced modulo 2^31 - 1. From
   * seed 1 it returns 16807, then 282475249. For a positive seed the result lies in 0 to 2^31 - 2,
   * so callers can cast to int and take a remainder as an index.
   */
  public static long nextRandom()
  {
    final long modulus = 0x7FFFFFFF;
    final long multiplier = 16807; // 7^5
    long quotient = (randomSeed = multiplier * randomSeed) / modulus;
    return randomSeed -= quotient * modulus;
  }
}

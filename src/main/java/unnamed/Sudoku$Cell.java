/*
 * Holds one cell's value, flags and kind; copy makes a separate cell with the same three fields
 * and the same generator reference.
 */
package unnamed;

public class Sudoku$Cell {

        public byte value;

        public short flags;

        public byte kind;

        private final SudokuGenerator sudoku;

        public Sudoku$Cell(SudokuGenerator sudoku, byte value) {
            this.sudoku = sudoku;
            flags = 0;
            kind = 0;
            this.value = value;
        }

        public Sudoku$Cell copy() {
            Sudoku$Cell cell = new Sudoku$Cell(sudoku, value);
            cell.flags = flags;
            cell.kind = kind;
            return cell;
        }

    }

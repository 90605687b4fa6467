/*
 * Checked exception that keeps only its message; the SudokuGenerator argument is not stored.
 */
package unnamed;

final class GeneratorException extends Exception { public GeneratorException(SudokuGenerator origin, String message) { super(message); }
}

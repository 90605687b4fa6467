/*
 * Checked exception that keeps only its message; the SudokuGenerator argument is not stored.
 */
package unnamed;

final class LoadException extends Exception { public LoadException(SudokuGenerator origin, String message) { super(message); }
}

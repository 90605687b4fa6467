/*
 * Per-cell state holding a value, a candidates field and a candidate count. copy returns a new
 * instance with the same values and the same generator reference.
 */
package unnamed;

final class CursorState
{
  short candidates = 0;
  byte candidateCount = 0;
  byte value;
  private final SudokuGenerator game;

  public CursorState(SudokuGenerator game, byte value)
  {
    this.game = game;
    this.value = value;
  }

  public final CursorState copy()
  {
    CursorState copy = new CursorState(this.game, this.value);

    copy.candidates = this.candidates;
    copy.candidateCount = this.candidateCount;

    return copy;
  }
}

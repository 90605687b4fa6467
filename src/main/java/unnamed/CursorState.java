package unnamed;

final class CursorState
{
  short position = 0;
  byte flags = 0;
  byte type;
  private final SudokuGenerator origin;

  public CursorState(SudokuGenerator origin, byte type)
  {
    this.origin = origin;
    this.type = type;
  }

  public final CursorState copy()
  {
    CursorState copy = new CursorState(this.origin, this.type);

    copy.position = this.position;
    copy.flags = this.flags;

    return copy;
  }
}

package unnamed;

/**
 * The class <CODE>CellState</CODE>
 * represents the state of single game cell.
 */
final class CellState
{
    
    /**
     * Parent game.
     */
    private final SudokuGenerator game;
    
    /**
     * Current value.
     */
    byte value;
    
    /**
     * State flags.
     */
    short flags;
    
    /**
     * Pencil mark flags.
     */
    byte marks;
    
    
    /**
     * Constructs a new CellState
     * bound to the specified Game.
     */
    public CellState(final SudokuGenerator game, final byte value)
    {
        super();
        
        this.game = game;
        
        // Initialize
        this.flags = 0;
        // A new state starts with no flags and no pencil marks.
        this.marks = 0;
        this.value = value;
    }
    
    
    /**
     * Create and return a copy of this CellState.
     *
     * @return a copy of this CellState.
     */
    public final CellState copy()
    {
        // Allocate a new CellState
        CellState state = new CellState(this.game, this.value);
        
        // Copy the flags
        state.flags = this.flags;
        // The copy shares the parent game. Value, flags and marks are primitives, so later changes
        // to either state do not affect the other.
        state.marks = this.marks;
        
        return state;
    }
}

package unnamed;

/**
 * The class <CODE>StateException</CODE> is an
 * exception raised for a game.
 */
final class StateException extends Exception
{
    
    /**
     * Constructs an exception with the specified detail message.
     *
     * @param message the detail message.
     */
    public StateException(final SudokuGenerator game, final String message)
    {
        super(message);
    }
}

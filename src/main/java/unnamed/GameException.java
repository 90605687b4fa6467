package unnamed;

/**
 * The class <CODE>GameException</CODE> is an
 * exception raised for a game.
 */
final class GameException extends Exception
{
    
    /**
     * Constructs an exception with the specified detail message.
     *
     * @param message the detail message.
     */
    public GameException(final SudokuGenerator game, final String message)
    {
        // The game argument is not kept; only the message is stored.
        super(message);
    }
}

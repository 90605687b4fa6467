import javax.microedition.lcdui.Command;

/**
 * A menu command with added labels and convenience constructors.
 */
final class MenuCommand extends Command {

  private final String key;
  private final String longLabel;
  private final String shortLabel;
  private final Runnable action;

  /**
   * ln becomes the Command label; shortLbl and longLbl are kept only for the getters.
   */
  private MenuCommand(String key, int commandType, int priority, String shortLbl, String longLbl, String ln, Runnable action) {
    super(ln, commandType, priority);
    this.key = key;
    this.shortLabel = shortLbl;
    this.longLabel = longLbl;
    this.action = null;
  }

  public MenuCommand(String key, int commandType, int priority, String shortLbl, String longLbl, String ln) {
    this(key, commandType, priority, shortLbl, longLbl, ln, null);
  }

  /**
   * Short form: no long label; commandType and priority go straight to Command.
   */
  public MenuCommand(String shortLbl, String ln, int CommandType, int priority) {
    this(null, CommandType, priority, shortLbl, null, ln, null);
  }

  public final String getKey() {
    return this.key;
  }

  public final String getLongLabel() {
    return this.longLabel;
  }

  public final String getShortLabel() {
    return this.shortLabel;
  }

  public final Runnable getAction() {
    return this.action;
  }
}

import javax.microedition.lcdui.Command;

/**
 * A menu command with a URI and a target, and convenience constructors.
 */
final class MenuCommand extends Command {

  private final String key;
  private final String target;
  private final String uri;
  private final Runnable action;

  /**
   * label becomes the Command label; uri and target are kept only for the getters.
   */
  private MenuCommand(String key, int commandType, int priority, String uri, String target, String label, Runnable action) {
    super(label, commandType, priority);
    this.key = key;
    this.uri = uri;
    this.target = target;
    this.action = null;
  }

  public MenuCommand(String key, int commandType, int priority, String uri, String target, String label) {
    this(key, commandType, priority, uri, target, label, null);
  }

  /**
   * Short form: no target; commandType and priority go straight to Command.
   */
  public MenuCommand(String uri, String label, int commandType, int priority) {
    this(null, commandType, priority, uri, null, label, null);
  }

  public final String getKey() {
    return this.key;
  }

  public final String getTarget() {
    return this.target;
  }

  public final String getUri() {
    return this.uri;
  }

  public final Runnable getAction() {
    return this.action;
  }
}

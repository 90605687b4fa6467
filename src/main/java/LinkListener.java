/*
 * Item command handler that passes its fixed url and target to the app's openLink whenever the
 * command fires, whatever command or item triggered it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class LinkListener
  implements ItemCommandListener
{
  private final AppMidlet app;
  private final String url;
  private final String target;

  public LinkListener(AppMidlet app, String url, String target)
  {
    this.app = app;
    this.url = url;
    this.target = target;
  }

  public final void commandAction(Command c, Item item)
  {
    this.app.openLink(this.url, this.target);
  }
}

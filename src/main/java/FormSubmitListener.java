/*
 * Collects form fields held as Vector elements. On an item command it encodes each NamedValue
 * element's name and value into one parameter string and skips every other element. It then
 * replaces the screen with a wait message and submits the string either as a POST body or as a GET
 * query.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class FormSubmitListener extends Vector
  implements ItemCommandListener {
  private final AppMidlet app;
  private final String method;
  private final String submitUrl;

  public FormSubmitListener(AppMidlet app, String method, String submitUrl)
  {
    this.app = app;
    this.method = method;
    this.submitUrl = submitUrl;
  }

  public final void commandAction(Command c, Item item) {
    StringBuffer buf = new StringBuffer();

    for (int i = 0; i < size(); i++) {
      Object element = elementAt(i);
      if (element instanceof NamedValue) {
        NamedValue namedValue = (NamedValue)element;

        AppMidlet.appendParam(buf, namedValue.getName(), namedValue.getValue());
      }
    }

    this.app.deleteAll();
    this.app.append("Please wait.");

    // The method match ignores case. A null method, or any method other than post, falls back to
    // GET, where the query is appended after "?" even when it is empty.
    if ((this.method != null) && (this.method.toLowerCase().equals("post")))
      this.app.postForm(this.submitUrl, buf.toString());
    else
      this.app.loadUrl(this.submitUrl + "?" + buf.toString());
  }
}

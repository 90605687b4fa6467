/*
 * Popup choice list that submits a value separate from each visible label. The values are kept in
 * a Vector indexed like the entries, because each add records its value before appending the
 * entry. getName and getValue supply a form field's name and its selected value.
 */
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

public final class ChoiceField extends ChoiceGroup
  implements NamedValue
{
  private final String name;
  private final Vector values = new Vector();

  public ChoiceField(String name) {
    super(null, ChoiceGroup.POPUP);
    this.name = name;
  }

  public final int append(String label, Image img) {
    return appendWithValue(label, img, label);
  }

  public final int appendWithValue(String label, Image img, String value) {
    this.values.addElement(value);
    return super.append(label, img);
  }

  public final String getValue() {
    int idx = getSelectedIndex();

    // No selection yields an empty string rather than null.
    if (idx == -1) {
      return "";
    }

    return this.values.elementAt(idx).toString();
  }

  public final String getName() {
    return this.name;
  }
}

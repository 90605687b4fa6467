package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

/**
 * Wrapper class for named ChoiceGroups.
 */
public final class OptionGroup extends ChoiceGroup implements NamedOption
{

   /**
    * Holds one data value per ChoiceGroup item at the same index. Add items only through append or
    * addEntry so the indexes stay aligned.
    */
   private final Vector entries = new Vector();
   private final String name;

   /**
    * Constructor.
    * 
    * @param name  Option group display name.
    */
   public OptionGroup(final String name)
   {
      // A null label; the display name is kept apart for getName.
      super(null, ChoiceGroup.POPUP);
      this.name = name;
   }

   /**
    * Append a new option to the group.
    */
   public final int append(final String name, final Image image)
   {
      // use string values as data when using append
      return this.addEntry(name, image, name);
   }

   /**
    * Append a new option to the group.
    */
   public final int addEntry(final String name, final Image image, final String data)
   {
      // The data is stored before the item, so the index returned by the superclass matches its
      // entry.
      this.entries.addElement(data);
      return super.append(name, image);
   }

   /**
    * Get the value of the currently selected option.
    */
   public final String getValue()
   {
      int i = this.getSelectedIndex();
      // With no selection (-1) the value is an empty string.
      return (i == -1) ? "" : this.entries.elementAt(i).toString();
   }

   /**
    * Get option group display name.
    * 
    * @return  String option group name
    */
   public final String getName()
   {
      return this.name;
   }
}

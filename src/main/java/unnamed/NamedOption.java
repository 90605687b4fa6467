package unnamed;

/**
 * A named form field and its current value.
 */
interface NamedOption
{

   public String getName();

   public String getValue();
}

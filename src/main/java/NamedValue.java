/**
 * A form field that a submit sends as name=value.
 */
interface NamedValue {

    String getName();

    String getValue();
}

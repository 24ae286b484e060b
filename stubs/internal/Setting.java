// Stand-in for a typed config setting of the analytics library.
package internal;

public class Setting {
    public Object defaultValue;
    public Object parse(Object value) { return value; }
    public Object getDefault() { return defaultValue; }
}

// Stand-in for the analytics (measurement) library's phenotype flag base.
package app.analytics;

public abstract class Flag {
    public final String name;
    public Flag(FlagUri uri, String name, Object defaultValue) {
        this.name = name;
    }
    public abstract Object parseValue(String value);
}

package app.orders;

// A country of assets/flags.json: flag drawable name, name, phone prefix, input mask and hint.
public final class CountryInfo {
    public String icon;
    public String name;
    public String prefix;
    public String mask;
    public String hint;
    public int isDefault;
}

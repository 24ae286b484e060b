package app.orders;

/**
 * One country of assets/flags.json: flag drawable name, name, phone prefix, input mask, hint and
 * is_default (1 marks the country preselected in the phone field).
 */
public final class CountryInfo {
    public String icon = "";
    public String name = "";
    public String prefix = "";
    public String mask = "";
    public String hint = "";
    public int isDefault = 0;
}

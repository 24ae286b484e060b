package app.orders;

/**
 * Up to three extra lines shown for the running order (hand margins and mileage items), each with
 * whether it is shown, whether it is highlighted, its title and its time or distance text.
 */
public final class DropoffPoint {
    public boolean enabled1;
    public boolean enabled2;
    public boolean enabled3;
    public boolean highlighted1;
    public boolean highlighted2;
    public boolean highlighted3;
    public String title1 = "";
    public String title2 = "";
    public String title3 = "";
    public String subtitle1 = "";
    public String subtitle2 = "";
    public String subtitle3 = "";
}

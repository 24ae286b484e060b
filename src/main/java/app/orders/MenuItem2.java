package app.orders;

/**
 * One button of the main menu from the server's button config: its id (group * 100 + number), the
 * form or action it opens (177 is the robot row), its caption, the name of its icon drawable and
 * an optional URL.
 */
public final class MenuItem2 {
    public int id;
    public int actionCode;
    public String caption;
    public String iconName;
    public String url;
}

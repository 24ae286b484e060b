package app.orders;

/**
 * One row of the main menu: the form it opens (177 is the robot row), its title and the name of
 * its icon drawable.
 */
public final class MenuItem2 {
    public int formId;
    public String title;
    public String iconName;
}

/*
 * Plain holder for a list entry's priority, id, type code and label.
 */
package app.orders;

public final class ListItemData {
    public int priority = 0;
    public int itemId = 0;
    public int typeCode = 0;
    public String label = "";
}

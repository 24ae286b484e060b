/*
 * Plain holder for an order state's display fields. A new instance starts with flags 0, visibility
 * "hide" and an empty note.
 */
package app.orders;

public final class OrderState2 {

    public String subtitle;
    public int count;
    public int kind;
    public String title;
    public long createdAt;
    public int priority;
    public String visibility;
    public int flags;
    public String note;

    public OrderState2() {
        this.flags = 0;
        this.visibility = "hide";
        this.note = "";
    }
}

/*
 * Mutable order form values; the constructor starts with empty texts, payment type 0, price "0"
 * and status "1".
 */
package app.orders;

public final class OrderDraft {
    public String from;
    public String to;
    public int paymentType;
    public String price;
    public String comment;
    public String status;
    public String note;

    public OrderDraft() {
        this.from = "";
        this.to = "";
        this.paymentType = 0;
        this.price = "0";
        this.comment = "";
        this.status = "1";
        this.note = "";
    }
}

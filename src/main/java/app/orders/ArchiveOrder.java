package app.orders;

/**
 * One row of the archive (last_archive_orders_n2): type 1 is an order, type 2 a finance operation.
 * Fields are named after the reply's attributes.
 */
public final class ArchiveOrder {
    public int type;
    public String orderUuid = "";
    public String tp = "";
    public String os = "";
    public String typePay = "";
    public String teo = "";
    public String money = "";
    public String start = "";
    public String stop = "";
    public String numZakaz = "";
    public String pname = "";
    public String tmodel = "";
    public String tmarka = "";
    public int isDriverFeedback;
    public int isShowCheck;
    public int to;
    public String osi = "";
    public String comment = "";
    public String cm = "";
    public String ab = "";
    public String gnum = "";
    public String pfio = "";
}

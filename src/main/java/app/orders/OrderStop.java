package app.orders;

/**
 * One address of an order's route (the OrderEndAdrs rows BsoDao stores).
 */
public final class OrderStop {
    public int id;
    public int order;
    public int isControlAdr;
    public int stopEnd;
    public int timeAlert;
    public int homeId;
    public double latitude;
    public double longitude;
    public double radius;
    public String region = "";
    public String adminRegion = "";
    public String street = "";
    public String home = "";
    public String fullAdr = "";
    public String comment = "";
}

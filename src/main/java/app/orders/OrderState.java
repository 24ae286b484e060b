/*
 * Groups a state id with pickup, dropoff and tariff objects; pickup and dropoff start null.
 */
package app.orders;

public final class OrderState {
    public int stateId;
    public TrackState pickup = null;
    public DropoffPoint dropoff = null;
    public OrderData tariff;
}

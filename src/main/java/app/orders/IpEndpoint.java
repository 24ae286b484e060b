/*
 * Plain mutable holder pairing a name with an integer priority.
 */
package app.orders;

public final class IpEndpoint {

    public String name;
    public int priority;

}

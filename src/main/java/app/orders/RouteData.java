/*
 * Route record with from and to text, a count, a comment and an IpEndpoint list, all initialised
 * non-null.
 */
package app.orders;

import java.util.ArrayList;

public final class RouteData {
    public String from = "";
    public String to = "";
    public int count = 0;
    public String comment = "";
    public ArrayList<IpEndpoint> points = new ArrayList<>();
}

/*
 * Mutable holder of driver, vehicle, fare, route and GPS values, all starting at zero or empty;
 * driverStatus starts as "0", and fareAmount is a boxed Double.
 */
package app.orders;

public final class TrackState
{
  public String driverName = "";
  public String driverStatus = "0";
  public String driverPhone = "";
  public int driverRating = 0;
  public String vehicleName = "";
  public String vehiclePlate = "";
  public Double fareAmount = Double.valueOf(0.0D);
  public String routeNote = "";
  public double distance = 0.0D;
  public int updateInterval = 0;
  public long nextUpdateTime = 0L;
  public String lastLocation = "";
  public int gpsType = 0;
  public double latitude = 0.0D;
  public double longitude = 0.0D;
}

/*
 * Plain holder of three strings: state defaults to "0", while title and text default to empty.
 */
package app.orders;

public final class OrderData2
{
  public String state = "0";
  public String title = "";
  public String text = "";
}

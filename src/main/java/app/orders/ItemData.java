/*
 * Plain holder of an id, an amount and a label, with no behavior.
 */
package app.orders;

public final class ItemData
{
  public int id;
  public int amount;
  public String label;
}

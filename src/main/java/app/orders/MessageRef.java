/*
 * Holder wrapping a single OrderState2 reference, with no behavior.
 */
package app.orders;

public final class MessageRef
{
  public OrderState2 message;
}

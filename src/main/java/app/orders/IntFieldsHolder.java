/*
 * Mutable holder of four int values, each starting at zero.
 */
package app.orders;

public final class IntFieldsHolder {
    public int firstValue = 0;
    public int secondValue = 0;
    public int thirdValue = 0;
    public int fourthValue = 0;
}

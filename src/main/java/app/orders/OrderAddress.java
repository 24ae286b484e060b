/*
 * Address record with id, name and parent id strings, all starting empty.
 */
package app.orders;

public final class OrderAddress {
    public String id = "", name = "", parentId = "";
}

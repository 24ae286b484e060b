/*
 * Holds a contact's name, phone and email, each starting as an empty string.
 */
package app.orders;

public final class ContactInfo {
    public String name = "", phone = "", email = "";
}

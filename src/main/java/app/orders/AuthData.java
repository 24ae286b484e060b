/*
 * Mutable holder for login, password, token and server strings, all initially null.
 */
package app.orders;

public final class AuthData {
    public String login, password, token, server;
}

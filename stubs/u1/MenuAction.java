// Stand-in for the argument type of u1.MenuListener (obfuscated maps package); nothing makes one.
package u1;

public final class MenuAction {
}

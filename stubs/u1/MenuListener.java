// Stand-in for an interface of the obfuscated maps package that OrderListFragment implements; nothing
// in the app calls it.
package u1;

public interface MenuListener {
    void onMenuAction(MenuAction action);
}

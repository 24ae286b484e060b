/*
 * Tree node holding a label, integer counters and a list of child nodes; maxLevel defaults to 10.
 */
package app.orders;

import java.util.ArrayList;

public final class TreeNode {
    public int type = 0;
    public int count = 0;
    public int index = 0;
    public int level = 0;
    public int maxLevel = 10;
    public String label = "";
    public ArrayList<TreeNode> children = new ArrayList<>();
}

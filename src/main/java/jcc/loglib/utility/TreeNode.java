/*
 * Flat record linking a node id to its parent id, as read by Tree.getTree.
 */
package jcc.loglib.utility;

public interface TreeNode{
    int getId();

    int getParentId();
}

package com.hp.mx.html.tree;

import com.hp.mx.html.core.MxHtmlUtil;

import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Which branches of an HTML tree are open, by the ids of their tags.
 */
public class MxTreeExpansionModel
{
    /**
     * Ids of the open branches. expandAll never adds a leaf's id.
     */
    private final HashSet myExpanded = new HashSet();

    public synchronized boolean isExpanded(String szId) { return myExpanded.contains(szId); }

    public synchronized void setExpanded(String szId, boolean bExpanded)
    {
        if (bExpanded) myExpanded.add(szId);
        else myExpanded.remove(szId);
    }

    /** Opens or closes every branch of the tree. */
    public synchronized void setAllExpanded(TreeModel model, boolean bExpanded)
    {
        if (!bExpanded) {
            // Closing all needs no tree; it forgets every id.
            myExpanded.clear();
        }
        else if (model != null) {
            expandAll((TreeNode) model.getRoot());
        }
    }

    private void expandAll(TreeNode node)
    {
        // Leaves are skipped, since only nodes with children count as branches.
        if (node.getChildCount() == 0) return;
        myExpanded.add(MxHtmlUtil.convertTreeNode(node).getAttr("id"));
        for (Enumeration e = node.children(); e.hasMoreElements();) expandAll((TreeNode) e.nextElement());
    }

    /** Opens every branch above the node of the id, so it shows. */
    public synchronized void expandPathToId(TreeModel model, String szId)
    {
        TreePath path = MxHtmlUtil.getPathFromId(model, szId);
        // Walks up from the node and adds each ancestor's id, the root included. The node itself
        // is not opened, and a null path changes nothing.
        for (; path != null && path.getParentPath() != null; path = path.getParentPath()) {
            myExpanded.add(MxHtmlUtil.convertTreeNode((TreeNode) path.getParentPath().getLastPathComponent()).getAttr("id"));
        }
    }
}

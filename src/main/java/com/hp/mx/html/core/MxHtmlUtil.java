package com.hp.mx.html.core;

import java.io.IOException;
import java.io.Writer;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Helpers of the HTML views: escaping, tags of tree nodes, random ids and the views' strings
 * (bundle com.hp.mx.html.core.MxHtml).
 */
public class MxHtmlUtil
{
    /** Where the views' styles, scripts and images are served. */
    public static final String URL_BASE = "/mxportal";

    private static final SecureRandom ourRandom = new SecureRandom();

    public static String getRandom()
    {
        // Masking the sign bit keeps the value non-negative, so the text is 1 to 6 base-36 digits
        // with no minus sign. For example, 35 gives "z".
        return Integer.toString(ourRandom.nextInt() & 0x7fffffff, 36);
    }

    /** @return the text with the characters outside ASCII as numeric character references; markup is left as given; null gives "" */
    public static String encodeHtmlEntities(String s)
    {
        if (s == null) return "";
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each UTF-16 unit is written on its own, so a character beyond the BMP becomes two
            // references, one per surrogate. For example, é gives "&#233;". The characters <, >
            // and & pass through unchanged.
            if (c > 127) sb.append("&#").append((int) c).append(';');
            else sb.append(c);
        }
        return sb.toString();
    }

    /** @return the node's tag: its user object when that is an MxTag, else a tag labelled by the node */
    public static MxTag convertTreeNode(TreeNode node)
    {
        if (node instanceof MxTag) return (MxTag) node;
        if (node instanceof DefaultMutableTreeNode) {
            Object o = ((DefaultMutableTreeNode) node).getUserObject();
            if (o instanceof MxTag) return (MxTag) o;
            // The new tag replaces the user object, so later calls return the same tag and its id
            // stays stable for getPathFromId. The label is taken from the old user object.
            MxDefaultTag tag = new MxDefaultTag(Integer.toString(System.identityHashCode(node), 36), String.valueOf(o), null);
            ((DefaultMutableTreeNode) node).setUserObject(tag);
            return tag;
        }
        // Other nodes get a new tag on each call, with the identity hash in base 36 as its id.
        return new MxDefaultTag(Integer.toString(System.identityHashCode(node), 36), String.valueOf(node), null);
    }

    /** @return whether the tag's flag attribute is "true" */
    public static boolean isTagFlagSet(MxTag tag, String flag)
    {
        return "true".equalsIgnoreCase(tag.getAttr(flag));
    }

    public static boolean isNodeSelected(TreeNode node, TreeSelectionModel model)
    {
        if (model == null) return false;
        TreePath[] paths = model.getSelectionPaths();
        for (int i = 0; paths != null && i < paths.length; i++) {
            // Nodes are compared by identity, not by equals.
            if (paths[i].getLastPathComponent() == node) return true;
        }
        return false;
    }

    /** @return the path from the root to the node whose tag id is szId, or null */
    public static TreePath getPathFromId(TreeModel model, String szId)
    {
        if (model == null || szId == null) return null;
        return find(new TreePath(model.getRoot()), szId);
    }

    /**
     * Searches depth-first, each node before its children in child order, and the first match
     * wins. Each DefaultMutableTreeNode it visits gets a tag, as convertTreeNode gives it.
     */
    private static TreePath find(TreePath path, String szId)
    {
        TreeNode node = (TreeNode) path.getLastPathComponent();
        if (szId.equals(convertTreeNode(node).getAttr("id"))) return path;
        for (Enumeration e = node.children(); e.hasMoreElements();) {
            TreePath found = find(path.pathByAddingChild(e.nextElement()), szId);
            if (found != null) return found;
        }
        return null;
    }

    public static String getResourceString(Locale locale, String key, String defaultValue)
    {
        try {
            // A missing bundle or key gives the default value.
            return ResourceBundle.getBundle("com.hp.mx.html.core.MxHtml", locale == null ? Locale.getDefault() : locale)
                .getString(key);
        }
        catch (MissingResourceException e) {
            return defaultValue;
        }
    }

    /** Writes a script that takes the browser back to the page before this one. */
    public static void dumpHistoryMinusOne(Writer out) throws IOException
    {
        out.write("<script language='JavaScript' type='text/javascript'>history.go(-1);</script>\n");
    }
}

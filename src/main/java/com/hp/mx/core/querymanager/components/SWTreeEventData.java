package com.hp.mx.core.querymanager.components;

import com.hp.mx.core.querymanager.criteria.SWComponentObject;
import com.hp.mx.html.core.MxDefaultTag;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The software components of a repository as a tree, handed back by the repository controller:
 * the tags of its component nodes hold their SWComponentObject in attribute SWTREE_OBJ.
 */
public class SWTreeEventData implements Serializable {
    static final long serialVersionUID = 3381925166014305210L;

    private DefaultMutableTreeNode myRoot;

    public SWTreeEventData(DefaultMutableTreeNode root) {
        myRoot = root;
    }

    public DefaultMutableTreeNode getRoot() {
        return myRoot;
    }

    /**
     * Finds the component whose key name, id or one of whose package names is the given name.
     */
    public SWComponentObject findComponent(String component) {
        // Post-order walk: descendants are checked before their ancestors, and the first match
        // wins.
        Enumeration e = myRoot.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            Object obj = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            if (obj instanceof MxDefaultTag) {
                // Tag nodes hold the component in an attribute; other user objects are tested
                // directly.
                obj = ((MxDefaultTag) obj).getAttrObject("SWTREE_OBJ");
            }
            if (obj instanceof SWComponentObject) {
                SWComponentObject sw = (SWComponentObject) obj;
                // Key name and id compare case-sensitively; package names below compare ignoring
                // case.
                if (component.equals(sw.getKeyName()) || component.equals(sw.getID())) {
                    return sw;
                }
                Vector versions = sw.getVersions();
                for (int i = 0; versions != null && i < versions.size(); i++) {
                    if (component.equalsIgnoreCase(((SWComponentObject.WeightedVersion) versions.get(i)).getPkgName())) {
                        return sw;
                    }
                }
            }
        }
        // null when no node matches.
        return null;
    }
}

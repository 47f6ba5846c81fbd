package com.hp.mx.core.querymanager.components;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the software deployment tree; leaves hold SWComponentObjects.
 */
public class SWDeploymentTreeNode extends DefaultMutableTreeNode {
    static final long serialVersionUID = -6305727447826658113L;

    /**
     * Adds nothing to DefaultMutableTreeNode; the type only marks nodes of this tree.
     */
    public SWDeploymentTreeNode(Object userObject) {
        super(userObject);
    }
}

package com.hp.mx.cli.utilities;

import com.hp.mx.core.nodemanager.MxNode;

/**
 * One entry of an MxNodeQueue: a node to act on, the name it was given by on the command line
 * (null for nodes read from a file or the repository), whether it was read locked from the
 * repository, and whether it must already exist there.
 */
public class MxQueueNode {
    private MxNode myMxNode;
    private String myCommandLineName;
    private boolean myLocked;
    private boolean myNodeMustExistInRepository;

    /**
     * No node, a null command-line name, and both flags false.
     */
    public MxQueueNode() {
    }

    public MxQueueNode(MxNode node) {
        this(node, false);
    }

    public MxQueueNode(MxNode node, boolean locked) {
        setMxNode(node, locked);
    }

    public MxNode getMxNode() {
        return myMxNode;
    }

    /**
     * Leaves the locked flag as it was. Use the two-argument form to change it.
     */
    public void setMxNode(MxNode node) {
        myMxNode = node;
    }

    /** Sets the node and whether it was read (and left) locked in the repository. */
    public void setMxNode(MxNode node, boolean locked) {
        myMxNode = node;
        myLocked = locked;
    }

    public boolean isLocked() {
        return myLocked;
    }

    public String getCommandLineName() {
        return myCommandLineName;
    }

    public void setCommandLineName(String name) {
        myCommandLineName = name;
    }

    public boolean getNodeMustExistInRepository() {
        return myNodeMustExistInRepository;
    }

    /**
     * Only records the requirement; the callers act on it.
     */
    public void setNodeMustExistInRepository(boolean mustExist) {
        myNodeMustExistInRepository = mustExist;
    }
}

package com.hp.mx.nodesecurity;

/**
 * The credential of one protocol on one node.
 */
public class MxCredential extends MxDefaultCredential {

    /**
     * MxNodeAccessController matches node names ignoring case.
     */
    private String myNodeName;

    public MxCredential(String nodeName, String protocol, String username, String password) {
        super(protocol, username, password);
        myNodeName = nodeName;
    }

    public String getNodeName() {
        return myNodeName;
    }
}

/*
 * Holds the definition of one ingredient set: four identifying strings fixed at construction,
 * three Vectors that callers fill through the getters, and four protocol flags set only by the
 * package-private setProtocols. The getters hand out the live Vectors, so adding to a returned
 * Vector changes the set itself.
 */
package com.hp.mx.core.tools.datacollection.detached;

import java.io.Serializable;
import java.util.Vector;

/**
 * An ingredient set: attributes (DcAttribute) whose values are merged into one stored value.
 */
public class DcIngrAttrSet implements Serializable {
    private String setName;
    private String pollId;
    private String handler;
    private String operation;
    private boolean collectWmi, collectLinuxWbem, collectHpuxWbem, collectHpuxDmi;
    private Vector attribList = new Vector();
    private Vector cimTableEntries = new Vector();
    private Vector updateObjEntries = new Vector();

    public DcIngrAttrSet(String setName, String pollId, String handler, String operation) {
        this.setName = setName;
        this.pollId = pollId;
        this.handler = handler;
        this.operation = operation;
    }

    public String getSetName() { return setName; }
    public String getPollId() { return pollId; }
    public String getHandler() { return handler; }
    public String getOperation() { return operation; }
    public Vector getAttribList() { return attribList; }
    public Vector getCimTableEntries() { return cimTableEntries; }
    public Vector getUpdateObjEntries() { return updateObjEntries; }
    public boolean getCollectWmi() { return collectWmi; }
    public boolean getCollectLinuxWbem() { return collectLinuxWbem; }
    public boolean getCollectHpuxWbem() { return collectHpuxWbem; }
    public boolean getCollectHpuxDmi() { return collectHpuxDmi; }

    /**
     * Recomputes all four flags from one protocol string, so a protocol missing from a later call
     * is switched off rather than kept from an earlier call.
     */
    void setProtocols(String protocols) {
        collectWmi = DcAllAttribCats.has(protocols, "wmi");
        collectLinuxWbem = DcAllAttribCats.has(protocols, "linuxwbem");
        collectHpuxWbem = DcAllAttribCats.has(protocols, "hpuxwbem");
        collectHpuxDmi = DcAllAttribCats.has(protocols, "hpuxdmi");
    }
}

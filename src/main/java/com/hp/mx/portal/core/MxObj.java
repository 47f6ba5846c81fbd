package com.hp.mx.portal.core;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.portal.ui.MxLoginBean;

import java.io.Serializable;

/**
 * One selected object of the portal: a system (type NODE), a list of systems (type LIST, the id
 * of its view) or an event (type EVENT).
 */
public class MxObj implements Serializable
{
    public static final int NODE = 1;
    public static final int GROUP = 2;
    public static final int LIST = 3;
    public static final int EVENT = 4;

    private int myType;
    private String myGuid;
    /**
     * Not serialized. After deserialization only the type and guid remain, so getMxNode and
     * getName return null until initFromText reads the node again.
     */
    private transient MxNode myNode;

    public MxObj() { }

    public MxObj(MxNode node)
    {
        myType = NODE;
        myNode = node;
        myGuid = String.valueOf(node.getObjectID().getGUID());
    }

    public MxObj(int type, String guid)
    {
        myType = type;
        myGuid = guid;
    }

    /**
     * Sets the object from its saved id and type; a system is read through the user's node
     * controller.
     * @return whether the object exists
     */
    public boolean initFromText(MxLoginBean loginBean, String id, String type)
    {
        try {
            // A type that is not a number throws here and the method returns false.
            myType = Integer.parseInt(type);
            myGuid = id;
            if (myType == NODE) {
                // Only systems are read back. The other types keep just their id.
                myNode = loginBean.getNodeCtlr().getNode(new MxObjectID(new MxGUID(id)), false);
            }
            // Any failure while reading the node is caught below and gives false. myType and
            // myGuid may already be set when that happens.
            return myGuid != null;
        }
        catch (Exception e) {
            return false;
        }
    }

    public int getType() { return myType; }

    public String getGuid() { return myGuid; }

    public MxNode getMxNode() { return myNode; }

    public MxNodeName getName() { return myNode == null ? null : myNode.getName(); }

    public boolean equals(Object o)
    {
        // Only type and guid are compared. Two MxObj built from different MxNode instances of one
        // system are equal.
        return (o instanceof MxObj) && ((MxObj) o).myType == myType && String.valueOf(myGuid).equals(((MxObj) o).myGuid);
    }

    /**
     * Uses the same type and guid that equals uses.
     */
    public int hashCode() { return String.valueOf(myGuid).hashCode() + myType; }
}

package com.hp.mx.core.authorizationmanager;

import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.toolboxmanager.MxToolBoxName;

import java.io.Serializable;

/**
 * An authorization of a user to run the tools of a toolbox on a node or on a node group. The
 * names come from an authorization file; the IDs are filled in when they are resolved.
 */
public abstract class MxAuthorization implements Serializable {
    static final long serialVersionUID = 5164620180361870446L;

    private MxUserName myUserName;
    /**
     * Null until resolved. MxAuthorizationManager.add reads the toolbox ID, so it must be set
     * before storing.
     */
    private MxObjectID myUserID;
    private MxToolBoxName myToolBoxName;
    private MxObjectID myToolBoxID;

    /**
     * IDs start null; only the names are known when the object is created.
     */
    protected MxAuthorization(MxUserName userName, MxToolBoxName toolBoxName) {
        myUserName = userName;
        myToolBoxName = toolBoxName;
    }

    public MxUserName getUserName() { return myUserName; }
    public MxObjectID getUserID() { return myUserID; }
    public void setUserID(MxObjectID id) { myUserID = id; }
    public MxToolBoxName getToolBoxName() { return myToolBoxName; }
    public MxObjectID getToolBoxID() { return myToolBoxID; }
    public void setToolBoxID(MxObjectID id) { myToolBoxID = id; }
}

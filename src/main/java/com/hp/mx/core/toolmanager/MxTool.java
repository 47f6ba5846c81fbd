package com.hp.mx.core.toolmanager;

import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.toolmanager.filter.MxToolFilter;

/**
 * Base of every tool: its name, owner, parameters, target limits, the OS filter of the
 * systems it runs on, the toolboxes it belongs to and how its jobs are shown.
 */
public abstract class MxTool extends MxObject {

    static final long serialVersionUID = 1L;

    /**
     * The type codes getToolType returns; isEquivalent compares them, so each kind needs its own
     * value.
     */
    public static final int TOOL_TYPE_SSA = 0;
    public static final int TOOL_TYPE_MSA = 1;
    public static final int TOOL_TYPE_WEBLAUNCH = 2;
    public static final int TOOL_TYPE_APPLAUNCH = 3;
    public static final int TOOL_TYPE_AUTOMATION = 4;

    private MxObjectID myOwnerID;
    private String myDescription;
    private String myDisplayHandler;
    private boolean myVisible = true;
    private boolean mySchedulable = true;
    private int myMaxTargets = 0;
    private String myDefaultTarget;
    /**
     * Never null: setParameters and setToolBoxes substitute empty arrays.
     */
    private MxParameter[] myParameters = new MxParameter[0];
    private MxToolFilter myIncludeOSFilter;
    private String[] myToolBoxes = new String[0];

    protected MxTool(MxToolName toolName, MxObjectID ownerID) {
        super();
        // A null name leaves the object name unset, as the no-argument subclass constructors do;
        // validate() then refuses the tool.
        if (toolName != null) {
            setObjectName(toolName);
        }
        myOwnerID = ownerID;
    }

    /** The kind of tool; a plain command tool runs on each target like an SSA tool. */
    public int getToolType() {
        return TOOL_TYPE_SSA;
    }

    private static final String[] PERSISTENT_ATTRIBUTES = {"Description", "DisplayHandler", "Visible", "Schedulable",
        "MaxTargets", "DefaultTarget", "Parameters", "IncludeOSFilter", "ToolBoxes"};

    public String[] getPersistentAttrs() {
        return PERSISTENT_ATTRIBUTES;
    }

    /**
     * Checks the fields every tool needs: a name, and no empty toolbox name.
     *
     * @exception MxInvalidToolException a required field is missing or empty.
     */
    public void validate() throws MxInvalidToolException {
        // Refuses a missing name object, a null name and an empty one; a name of only spaces
        // passes here, though MxToolName refuses it.
        if (getObjectName() == null || getNameString() == null || getNameString().length() == 0) {
            throw new MxInvalidToolException(MxInvalidToolException.REQUIRED_FIELD_MISSING);
        }
        // An empty toolbox list is allowed; only null or empty entries fail.
        for (int i = 0; i < myToolBoxes.length; i++) {
            if (myToolBoxes[i] == null || myToolBoxes[i].length() == 0) {
                throw new MxInvalidToolException(MxInvalidToolException.INVALID_TOOLBOX_NAME);
            }
        }
    }

    public MxToolName getName() {
        return (MxToolName) getObjectName();
    }

    public MxObjectID getOwnerID() { return myOwnerID; }
    public String getDescription() { return myDescription; }
    public void setDescription(String d) { myDescription = d; }
    public String getDisplayHandler() { return myDisplayHandler; }
    public void setDisplayHandler(String className) { myDisplayHandler = className; }
    public boolean getVisible() { return myVisible; }
    public void setVisible(boolean b) { myVisible = b; }
    public boolean isSchedulable() { return mySchedulable; }
    public void setSchedulable(boolean b) { mySchedulable = b; }
    /** 0 means no limit. */
    public int getMaxTargets() { return myMaxTargets; }
    public void setMaxTargets(int n) { myMaxTargets = n; }
    public String getDefaultTarget() { return myDefaultTarget; }
    public void setDefaultTarget(String t) { myDefaultTarget = t; }
    public MxParameter[] getParameters() { return myParameters; }
    /** Sets the parameters; one without an index fills the %n of its place (from 1). */
    public void setParameters(MxParameter[] p) {
        // The passed array is kept, not copied, and its elements must not be null.
        myParameters = p != null ? p : new MxParameter[0];
        for (int i = 0; i < myParameters.length; i++) {
            // Fills in place: indexes 0, 5, 0 become 1, 5, 3. Only the position counts, so an
            // explicit index can still coincide with a filled one.
            if (myParameters[i].getIndex() == 0) {
                myParameters[i].setIndex(i + 1);
            }
        }
    }
    public MxToolFilter getIncludeOSFilter() { return myIncludeOSFilter; }
    public void setIncludeOSFilter(MxToolFilter f) { myIncludeOSFilter = f; }
    /**
     * The live array; changes to it change the tool.
     */
    public String[] getToolBoxes() { return myToolBoxes; }
    public void setToolBoxes(String[] names) { myToolBoxes = names != null ? names : new String[0]; }

    public boolean isEquivalent(MxObject obj) {
        if (!(obj instanceof MxTool)) {
            return false;
        }
        MxTool t = (MxTool) obj;
        // Same type and name only; GUID, owner and other fields are ignored. A null name compares
        // as the text "null".
        return getToolType() == t.getToolType() && String.valueOf(getNameString()).equals(String.valueOf(t.getNameString()));
    }

    public String toString() {
        return "Tool:\t" + getNameString() + "\n";
    }
}

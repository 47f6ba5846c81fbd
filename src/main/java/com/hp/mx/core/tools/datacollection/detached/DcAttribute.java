/*
 * Describes one attribute to be collected: its category, key and historical flags, poll period,
 * group and set names, which protocols may collect it, and the CIM table and update-object entries
 * used when it is collected. The String setters parse text: boolean ones become true only for the
 * exact string "true", and numeric ones parse with Integer. Poll id and IM7 class id ignore null
 * or empty strings; category id does not. The copy constructor takes every field except the name
 * from another attribute, which DcDuplicateAttribs uses to build one representative for a set of
 * numbered duplicates, whose full names it records here.
 */
package com.hp.mx.core.tools.datacollection.detached;

import com.hp.mx.core.tools.datacollection.DcGlobals;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Serializable;
import java.util.Vector;

public class DcAttribute implements Serializable {

    /**
     * Shared debug subsystem from DcGlobals; the trace flags below are derived from it.
     */
    public static DebugSubsystem dbg = DcGlobals.dcDebug;

    /**
     * Evaluated once when the class loads, so later changes to the debug levels have no effect
     * unless these public fields are reassigned.
     */
    public static boolean tr40 = dbg.check(40);
    public static boolean tr50 = dbg.check(50);
    // where these came from
    private int CatId = -1;
    private String CatName = null;
    // what these are
    private String AttribName = null;
    private boolean KeyData = false;
    /**
     * Defaults to true, unlike KeyData, so an attribute is historical unless told otherwise.
     */
    private boolean Historical = true;
    // time periods
    private int PollId = -1;
    // group name
    private String GroupName = null;
    // protocols to collect with
    private boolean CollectSnmp = false;
    private boolean CollectWinDmi = false;
    private boolean CollectWmi = false;
    private boolean CollectLinuxWbem = false;
    private boolean CollectHpuxWbem = false;
    private boolean CollectHpuxDmi = false;
    // lists of CIM parameters for WMI, WBEM and DMI executing code
    private Vector CimTableEntries = new Vector();
    // lists of parameters to update MO instance objects
    private Vector UpdateObjEntries = null;
    private String SetName = null;
    // These are used to give the ultimate Handler of the data
    private String Handler = null;
    private String Operation = null;

    // IM7 category class id number
    private int im7CatClassId = -1;

    
    /**
     * Full numbered names, such as "cpu#1", that this attribute stands for; filled by
     * DcDuplicateAttribs.
     */
    private Vector dupAttrNames = null;

    // Constructors
    public DcAttribute() {
    }

    public DcAttribute(String aName) {
        setAttribName(aName);
    }

    public DcAttribute(String aName, String gName) {
        setAttribName(aName);
        setGroupName(gName);
    }

    public DcAttribute(String aName, String gName, int catId) {
        setAttribName(aName);
        setGroupName(gName);
        setCatId(catId);
    }

    public DcAttribute(String aName, String gName, String catId) {
        setAttribName(aName);
        setGroupName(gName);
        setCatId(catId);
    }

    public DcAttribute(String aName, String gName, String cName, int catId) {
        setAttribName(aName);
        setGroupName(gName);
        setCatName(cName);
        setCatId(catId);
    }

    public DcAttribute(String aName, String gName, String cName, String catId) {
        setAttribName(aName);
        setGroupName(gName);
        setCatName(cName);
        setCatId(catId);
    }

    /**
     * Copies every field except the name from dcAttr, but the Vectors are shared rather than
     * copied: when the source's dupAttrNames is non-null, addDupAttrName on the new attribute also
     * changes the source's list.
     */
    public DcAttribute(String aName, DcAttribute dcAttr) {
        setAttribName(aName);
        setCatId(dcAttr.getCatId());
        setCatName(dcAttr.getCatName());
        setCimTableEntries(dcAttr.getCimTableEntries());
        setCollectHpuxDmi(dcAttr.getCollectHpuxDmi());
        setCollectHpuxWbem(dcAttr.getCollectHpuxWbem());
        setCollectLinuxWbem(dcAttr.getCollectLinuxWbem());
        setCollectSnmp(dcAttr.getCollectSnmp());
        setCollectWinDmi(dcAttr.getCollectWinDmi());
        setCollectWmi(dcAttr.getCollectWmi());
        setDupAttrNames(dcAttr.getDupAttrNames());
        setGroupName(dcAttr.getGroupName());
        setHandler(dcAttr.getHandler());
        setHistorical(dcAttr.getHistorical());
        setIm7CatClassId(dcAttr.getIm7CatClassId());
        setKeyData(dcAttr.getKeyData());
        setOperation(dcAttr.getOperation());
        setPollId(dcAttr.getPollId());
        setSetName(dcAttr.getSetName());
        setUpdateObjEntries(dcAttr.getUpdateObjEntries());
    }

    public void clear() {
    }

    public int getCatId() {
        return CatId;
    }

    public void setCatId(int cId) {
        CatId = cId;
    }

    /**
     * Parses with Integer; null or non-numeric text throws NumberFormatException, since there is
     * no empty-string check here, unlike setPollId.
     */
    public void setCatId(String cId) {
        Integer Id = new Integer(cId);
        CatId = Id.intValue();
    }

    public String getCatName() {
        return CatName;
    }

    public void setCatName(String cName) {
        CatName = cName;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String gName) {
        GroupName = gName;
    }

    public String getSetName() {
        return SetName;
    }

    public void setSetName(String sName) {
        SetName = sName;
    }

    public String getAttribName() {
        return AttribName;
    }

    public void setAttribName(String aName) {
        AttribName = aName;
    }

    public boolean getKeyData() {
        return KeyData;
    }

    public void setKeyData(boolean keydata) {
        KeyData = keydata;
    }

    public void setKeyData(String keydata) {
        // Case-sensitive exact match, so "TRUE" yields false; a null argument throws
        // NullPointerException. The other String flag setters behave the same way.
        KeyData = keydata.equals("true");
    }

    public boolean getHistorical() {
        return Historical;
    }

    public void setHistorical(boolean hist) {
        Historical = hist;
    }

    public void setHistorical(String hist) {
        Historical = hist.equals("true");
    }

    public int getPollId() {
        return PollId;
    }

    public void setPollId(int pollId) {
        PollId = pollId;
    }

    public void setPollId(String pId) {
        // Null or empty text leaves the current value; anything else must parse as an int or
        // NumberFormatException is thrown.
        if ((null != pId) && !pId.equalsIgnoreCase("")) {
            Integer Id = new Integer(pId);
            PollId = Id.intValue();
        }
    }

    public int getIm7CatClassId() {
        return im7CatClassId;
    }

    public void setIm7CatClassId(int id) {
        im7CatClassId = id;
    }

    /**
     * Same rule as setPollId: null or empty keeps the existing id.
     */
    public void setIm7CatClassId(String id) {
        if ((null != id) && !id.equalsIgnoreCase("")) {
            Integer Id = new Integer(id);
            im7CatClassId = Id.intValue();
        }
    }

    public boolean getCollectSnmp() {
        return CollectSnmp;
    }

    public void setCollectSnmp(boolean doSnmp) {
        CollectSnmp = doSnmp;
    }

    public void setCollectSnmp(String s) {
        CollectSnmp = s.equals("true");
    }

    public boolean getCollectWinDmi() {
        return CollectWinDmi;
    }

    public void setCollectWinDmi(boolean doWinDmi) {
        CollectWinDmi = doWinDmi;
    }

    public void setCollectWinDmi(String s) {
        CollectWinDmi = s.equals("true");
    }

    public boolean getCollectWmi() {
        return CollectWmi;
    }

    public void setCollectWmi(boolean doWmi) {
        CollectWmi = doWmi;
    }

    public void setCollectWmi(String s) {
        CollectWmi = s.equals("true");
    }

    public boolean getCollectLinuxWbem() {
        return CollectLinuxWbem;
    }

    public void setCollectLinuxWbem(boolean doLinuxWbem) {
        CollectLinuxWbem = doLinuxWbem;
    }

    public void setCollectLinuxWbem(String s) {
        CollectLinuxWbem = s.equals("true");
    }

    public boolean getCollectHpuxWbem() {
        return CollectHpuxWbem;
    }

    public void setCollectHpuxWbem(boolean doHpuxWbem) {
        CollectHpuxWbem = doHpuxWbem;
    }

    public void setCollectHpuxWbem(String s) {
        CollectHpuxWbem = s.equals("true");
    }

    public boolean getCollectHpuxDmi() {
        return CollectHpuxDmi;
    }

    public void setCollectHpuxDmi(boolean doHpuxDmi) {
        CollectHpuxDmi = doHpuxDmi;
    }

    public void setCollectHpuxDmi(String s) {
        CollectHpuxDmi = s.equals("true");
    }

    public Vector getCimTableEntries() {
        return CimTableEntries;
    }

    public void setCimTableEntries(Vector cimTabEntries) {
        CimTableEntries = cimTabEntries;
        if (tr40 && (null != CimTableEntries)) {
            dbg.log(40, "  DcAttributes.setCimTableEntries -- size=" + CimTableEntries.size());
        }
    }

    /**
     * Duplicate entries, as judged by contains and so by the entry's equals, are dropped silently.
     */
    public void addCimTableEntry(DcAttrCimTableEntry newEntry) {
        if (CimTableEntries.contains(newEntry)) {
            return;
        }
        CimTableEntries.addElement(newEntry);
        if (tr50) {
            dbg.log(50, "    DcAttribute.addCimTableEntry(" + newEntry + ")");
        }
    }

    public Vector getUpdateObjEntries() {
        return UpdateObjEntries;
    }

    public void setUpdateObjEntries(Vector updateObjEntries) {
        UpdateObjEntries = updateObjEntries;
        if (tr40 && (null != UpdateObjEntries)) {
            dbg.log(40, "  DcAttributes.setUpdateObjEntries -- size=" + UpdateObjEntries.size());
        }
    }

    /**
     * Creates the list on first use; an entry already present is not added again.
     */
    public void addUpdateObjEntry(DcAttrUpdateObjEntry newEntry) {
        if (null == UpdateObjEntries) {
            UpdateObjEntries = new Vector();
        }
        if (UpdateObjEntries.contains(newEntry)) {
            return;
        }
        UpdateObjEntries.addElement(newEntry);
    }

    /**
     * Creates the list on first use and ignores a name already recorded, so repeated calls with
     * "cpu#1" store it once.
     */
    public void addDupAttrName(String dupAttrName) {
        if (null == dupAttrNames) {
            dupAttrNames = new Vector();
        }
        if (dupAttrNames.contains(dupAttrName)) {
            return;
        }
        dupAttrNames.addElement(dupAttrName);
    }

    public void setDupAttrNames(Vector dupAttrNameList) {
        dupAttrNames = dupAttrNameList;
        if (tr40 && (null != dupAttrNames)) {
            dbg.log(40, "  DcAttributes.setDupAttrNames -- size=" + dupAttrNames.size());
        }
    }

    public Vector getDupAttrNames() {
        return dupAttrNames;
    }

    public String getHandler() {
        return Handler;
    }

    public void setHandler(String handler) {
        Handler = handler;
    }

    public String getOperation() {
        return Operation;
    }

    public void setOperation(String oper) {
        Operation = oper;
    }

    /**
     * Returns null when no set name is assigned; otherwise returns the member names that
     * DcAllAttribCats holds for that set.
     */
    public Vector getCohortsNames() {
        if (null == SetName) {
            return null;
        }
        return DcAllAttribCats.getSetAttributeNames(SetName);
    }
}

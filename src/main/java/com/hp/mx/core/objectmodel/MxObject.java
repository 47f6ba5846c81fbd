package com.hp.mx.core.objectmodel;

import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.repository.MxPersistentObjectIfc;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the objects the managers keep (nodes, users, tools, toolboxes, groups, ...): an object ID
 * (name and GUID), who created and last modified it and when, free-form client attributes, and the
 * transaction of the request that is working on it. Subclasses name their category and the
 * attributes that are persisted.
 */
public abstract class MxObject implements Serializable, Cloneable, MxPersistentObjectIfc, MxIdentifiable
{
    static final long serialVersionUID = 1L;

    /**
     * Starts with neither name nor GUID, so getKey gives 0 until a GUID is set.
     */
    private MxObjectID myObjectID = new MxObjectID((MxObjectName) null);
    private MxClientAttributesMap myClientAttributes = new MxClientAttributesMap();
    private String myCreatedBy;
    private long myCreatedTime = System.currentTimeMillis();
    /**
     * Empty rather than null, unlike myCreatedBy; setModifiedBy keeps it so.
     */
    private String myModifiedBy = "";
    /**
     * Both times start at construction time until the setters change them.
     */
    private long myModifiedTime = myCreatedTime;
    /**
     * Transient: a deserialized object has no transaction, and clone shares the reference.
     */
    private transient MxTransaction myTransaction;

    protected MxObject()
    {
    }

    protected MxObject(MxObjectName name)
    {
        myObjectID.setObjectName(name);
    }

    public abstract String[] getPersistentAttrs();

    public abstract String getCategoryName();

    /** The persisted attribute that identifies a stored object. */
    public String getKeyName() { return "GUID"; }

    public int getClassID()
    {
        // The mask keeps 15 bits, so IDs lie in 100 to 32867 and are never negative; categories
        // whose hashes agree in those bits share an ID.
        return 100 + (getCategoryName().hashCode() & 0x7fff);
    }

    public String getClassIndexId() { return getCategoryName(); }

    public MxObjectID getObjectID() { return myObjectID; }

    /**
     * Keeps its own ID, so later setGUID or setObjectName on id does not reach this object.
     */
    public void setObjectID(MxObjectID id) { myObjectID = new MxObjectID(id); }

    public MxObjectName getObjectName() { return myObjectID.getObjectName(); }

    public void setObjectName(MxObjectName name) { myObjectID.setObjectName(name); }

    public String getNameString()
    {
        MxObjectName name = getObjectName();
        return name == null ? "" : name.toString();
    }

    public MxGUID getGUID() { return myObjectID.getGUID(); }

    public void setGUID(MxGUID guid) { myObjectID.setGUID(guid); }

    /** The key of the GUID (a node's device key), 0 without a GUID. */
    public int getKey() { return myObjectID.getKey(); }

    public String getCreatedBy() { return myCreatedBy; }

    /** The creating user, null until set. */
    public void setCreatedBy(String user) { myCreatedBy = user; }

    public long getCreatedTime() { return myCreatedTime; }

    public void setCreatedTime(long time) { myCreatedTime = time; }

    public String getModifiedBy() { return myModifiedBy; }

    public void setModifiedBy(String user) { myModifiedBy = user == null ? "" : user; }

    public long getModifiedTime() { return myModifiedTime; }

    public void setModifiedTime(long time) { myModifiedTime = time; }

    public MxTransaction getTransaction() { return myTransaction; }

    public void setTransaction(MxTransaction transaction) { myTransaction = transaction; }

    // client attributes

    public String getClientAttribute(String name) { return myClientAttributes.get(name); }

    public void setClientAttribute(String name, String value) { myClientAttributes.put(name, value); }

    public void addClientAttribute(String name, String value) { myClientAttributes.add(name, value); }

    public String removeClientAttribute(String name) { return myClientAttributes.remove(name); }

    public boolean removeClientAttributeValue(String name, String value)
    {
        return myClientAttributes.removeValue(name, value);
    }

    public List getClientAttributeList(String name) { return myClientAttributes.getList(name); }

    public void setClientAttributeList(String name, List values) { myClientAttributes.putList(name, values); }

    public List removeClientAttributeList(String name) { return myClientAttributes.removeList(name); }

    /**
     * The live map: changes made through it change this object.
     */
    public MxClientAttributesMap getClientAttributesMap() { return myClientAttributes; }

    public void setClientAttributesMap(MxClientAttributesMap map)
    {
        // Null becomes an empty map; otherwise the map's clone is stored, not the map itself.
        myClientAttributes = map == null ? new MxClientAttributesMap() : (MxClientAttributesMap) map.clone();
    }

    public MxNameValuePair[] getClientAttributes() { return myClientAttributes.toArray(); }

    public void setClientAttributes(MxNameValuePair[] pairs)
    {
        // Replaces every client attribute instead of merging.
        myClientAttributes = new MxClientAttributesMap();
        myClientAttributes.fromArray(pairs);
    }

    /**
     * @return whether the object holds the same data as this one; here, the same object ID and
     *         client attributes
     */
    public boolean isEquivalent(MxObject obj)
    {
        // IDs match by MxObjectID.equals, so matching GUIDs suffice even under different names;
        // creator and times are ignored.
        return obj != null && myObjectID.equals(obj.myObjectID)
            && myClientAttributes.equals(obj.myClientAttributes);
    }

    public Object clone()
    {
        try {
            MxObject copy = (MxObject) super.clone();
            // The copy gets its own ID and attribute map, so setters on one leave the other alone;
            // the transaction is shared.
            copy.myObjectID = new MxObjectID(myObjectID);
            copy.myClientAttributes = (MxClientAttributesMap) myClientAttributes.clone();
            return copy;
        }
        catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }

    public String toString()
    {
        return getClass().getName() + "[" + myObjectID.logString() + "]";
    }
}

package com.hp.mx.core.group;

import com.hp.mx.core.objectmodel.MxLocalizedString;
import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.core.objectmodel.MxObjectID;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
   The MxGroup class is the base class for a collection of Device objects that
   are contained within a device manager.
   <p>
 */

public class MxGroup extends MxObject {
    public static final int OBJECT_TYPE_UNSET = 0;
    public static final int OBJECT_TYPE_NODE  = 1;

    public static final int SPECIFICATION_MANNER_UNSET      = 0;
    public static final int SPECIFICATION_MANNER_ENUMERATION = 1;

     /**
      * These are the attribute names persisted for a group. getPersistentAttrs returns this same
      * array, so callers must not modify it.
      */
     private static final String [] PERSISTENT_ATTRIBUTES = new String[] {
        "PersistedDescription",
        "AdditionalData",
    };

    /**
     * CATEGORY_NAME is the base Category string for MxGroups.
     */
    protected static final String CATEGORY_NAME = "hpmxGroup";

    /**
     * Changing this value makes previously serialized MxGroup instances fail to deserialize.
     */
    static final long serialVersionUID = -5470943418063806898L;

    /**
     * myMemberObjects lists the objects (Agents) that constitute this group.
     */
    protected Set myMemberObjects;

    /**
     * myMemberGroups lists the groups which constitute this group.
     */
    protected Set myMemberGroups;

    /**
     * myAdditionalData contains extra attributes for the collection.
     *
     * <PRE><CODE>
     * myAdditionalData:AttrName/AttribValue...
     * myAdditionalData{} = {
     *                       keyk = "/LINUX",
     *                       valv = "/NT"
     *                    }
     * </CODE></PRE>
     */
    protected Collection myAdditionalData;
    
    /**
     * myObjectType identifies the class of object contained by this group.
     */
    private int myObjectType;
    /**
     * mySpecificationManner identifies the method (enumeration vs. regular
     * expression vs. "boolean language(?)" of specifying what objects are
     * members of this MxGroup.
     */
    private int mySpecificationManner;
    /**
     * myDescription contains a short description of what this group represents.
     */
    private MxLocalizedString myDescription;

    /**
     * <br> Function description:   The default constructor
     * <br> Parameter description:  None
     * <br> Return description:     new MxGroup object
     */
    public MxGroup() {
    }

    /**
     * This passes a null group name. Unlike the no-argument constructor, it also initialises the
     * member sets, description and additional data.
     */
    public MxGroup(String categoryName) {
        this(null, categoryName);
    }

    /**
     * The constructor for the MxGroup class
     */
    public MxGroup(MxGroupName groupName, String categoryName) {
        super.setObjectName(groupName);
        // TreeSet keeps members sorted by natural ordering, so every MxObjectID added must be
        // mutually comparable. Adding an existing member again has no effect.
        myMemberObjects = new TreeSet();
        myMemberGroups = new TreeSet();
        myObjectType = OBJECT_TYPE_UNSET;
        mySpecificationManner = SPECIFICATION_MANNER_UNSET;
        // The description starts as an empty localized string, so getDescription has an object to
        // call after this constructor.
        myDescription = new MxLocalizedString("");
        myAdditionalData = new Vector();
    }

    /**
     * A <CODE>get</CODE> method for obtaining the myObjectType attribute from
     * this object.
     *
     * @return int corresponding to the myObjectType member
     */
    public int getObjectType() {
        return myObjectType;
    }

    /**
     * A <CODE>get</CODE> method for obtaining the mySpecificationManner 
     * attribute from this object.
     *
     * @return int corresponding to the mySpecificationManner member
     */
    public int getSpecificationManner() {
        return mySpecificationManner;
    }

    /**
     * A <CODE>get</CODE> method for obtaining the myDescription attribute from
     * this object.
     *
     * @return String corresponding to the myDescription member
     */
    public String getDescription() {
        return myDescription.getLocalizedString();
    }

    /**
     * A <CODE>set</CODE> method for assigning the myDescription attribute of
     * this object from its persisted form.
     */
    public void setPersistedDescription(String description) {
        myDescription = new MxLocalizedString(description);
    }

    /**
     * A <CODE>get</CODE> method for obtaining the myDescription attribute from
     * this object.
     *
     * @return String corresponding to the myDescription member
     */
    public String getPersistedDescription() {
        return myDescription.getNonLocalizedString();
    }

    /**
     * A <CODE>get</CODE> method for obtaining the myMemberObjects attribute
     * from this object.  This will usually only be called from within the
     * package when this group is transitioning to a DeviceGroup.
     *
     * @return Set corresponding to the myMemberObjects member
     */
    public Set getMemberObjectList() {
        return myMemberObjects;
    }

    /**
     * A <CODE>get</CODE> method for obtaining the myMemberGroups attribute
     * from this object.  This will usually only be called from within the
     * package when this group is contributing its contents to another group.
     *
     * @return Set corresponding to the myMemberGroups member
     */
    public Set getMemberGroupList() {
        return myMemberGroups;
    }

    /**
     * A <CODE>get</CODE> method for obtaining the myAdditionalData attribute
     * from this object.
     *
     * @return Collection corresponding to the myAdditionalData member
     */
    public Collection getAdditionalDataList() {
        return myAdditionalData;
    }

    /**
     * A <CODE>set</CODE> method for assigning the myObjectType attribute of
     * this object.
     */
    protected void setObjectType(int objectType) {
        // This is checked only when assertions are enabled. Without them, any value is stored.
        assert objectType == OBJECT_TYPE_NODE;
        // We currently only support the SNMP AgentNode class of objects.
        myObjectType = objectType;
    }

    /**
     * A <CODE>set</CODE> method for assigning the mySpecificationManner
     * attribute of this object.
     */
    public void setSpecificationManner(int specificationManner) {
        // This is checked only when assertions are enabled. Without them, any value is stored.
        assert specificationManner == SPECIFICATION_MANNER_ENUMERATION;
        mySpecificationManner = specificationManner;
    }

    /**
     * A <CODE>set</CODE> method for assigning the myDescription attribute of
     * this object.
     */
    public void setDescription(String description) {
        // With assertions disabled, a null description fails at trim() with a NullPointerException
        // instead.
        assert description != null;
        description = description.trim();

        // Trimmed text is capped at 1024 characters. For example, a 1500-character description
        // keeps its first 1024.
        if (description.length() <= 1024) {
            myDescription = new MxLocalizedString(description);
        }
        else {
            myDescription =
                new MxLocalizedString(description.substring(0, 1024));
        }
    }

    /**
     * A <CODE>set</CODE> method for assigning another MxObjectID as a member
     * of the group.
     */
    public void addMemberObject(MxObjectID newMember) {
        assert newMember != null;
        // TreeSet is not thread-safe, so concurrent adds are serialised by locking on the set
        // itself.
        synchronized (myMemberObjects) {
            myMemberObjects.add(newMember);
        }
    }

    /**
     * A <CODE>set</CODE> method for assigning another MxObjectID as a member
     * group of the group.
     */
    public void addMemberGroup(MxObjectID newMember) {
        assert newMember != null;
        synchronized (myMemberGroups) {
            myMemberGroups.add(newMember);
        }
    }

    /**
     * A <CODE>set</CODE> method for assigning elements to the
     * myAdditionalData attribute of this object.
     */
    public void addAdditionalData(String additionalData) {
        assert additionalData != null;
        // This locks on the same object that clone() iterates, so code that locks on it sees a
        // consistent list.
        synchronized (myAdditionalData) {
            myAdditionalData.add(additionalData);
        }
    }
    
    /**
     * A <CODE>removeElement</CODE> method for removing an element of the
     * myMemberObjects set.
     */
    public void removeMemberObject(MxObjectID member) {
        myMemberObjects.remove(member);
    }
    
    /**
     * A <CODE>removeElement</CODE> method for removing an element of the
     * myMemberGroups set.
     */
    public void removeMemberGroup(MxObjectID member) {
        myMemberGroups.remove(member);
    }
    
    /**
     * A <CODE>removeElement</CODE> method for removing an element of the
     * myAdditionalData vector.
     */
    public void removeAdditionalData(String additionalData) {
        myAdditionalData.remove(additionalData);
    }

    /**
     * A copy is made only when the description can be localized for the locale. Otherwise this
     * same object is returned, so callers must not modify the result as if it were a copy.
     */
    public MxGroup getLocalizedCopy(Locale locale) {
        MxGroup copy;

        if (myDescription.isLocalizable(locale)) {
            copy = (MxGroup) clone();
            // Localizing changes the clone's description only, because clone() gives the copy its
            // own MxLocalizedString.
            copy.myDescription.localize(locale);
        }
        else {
            copy = this;
        }
        
        return copy;
    }
    
    public Object clone() {
        MxGroup theClone = (MxGroup)super.clone();
        // Rebuilding the description from its persisted form gives the clone a new
        // MxLocalizedString object instead of the one it received from super.clone().
        theClone.setPersistedDescription(this.getPersistedDescription());
        // New sets let membership change on either object without affecting the other. The
        // MxObjectID elements themselves are shared.
        theClone.myMemberObjects = new TreeSet(this.myMemberObjects);
        theClone.myMemberGroups = new TreeSet(this.myMemberGroups);
        // The Vector is presized to the current size, then filled in the original order.
        theClone.myAdditionalData = new Vector(this.myAdditionalData.size());
        Iterator iter = this.myAdditionalData.iterator();
        while (iter.hasNext()) {
            theClone.myAdditionalData.add(iter.next());
        }
        return theClone;
    }
    
    /**
     * This function compares the two dynamic <code>objects</code>.  If they
     * have the same name and the same member objects, return true.
     * Otherwise return false.
     *
     * <br> Parameter description:  the <code>object</code> to compare with.
     * <br> Return description:     true if they are equivalent, else false.
     */
    public boolean isEquivalent(MxObject obj) {
        boolean results;
        if (this == obj) {
            results = true;
        }
        else {
            // The argument must be an MxGroup, or the cast throws ClassCastException. This group's
            // name must also be non-null for the comparison below.
            MxGroup group = (MxGroup)obj;
            if (super.getObjectName().equals(group.getObjectName())) {
                // Equal sizes plus containsAll means the member-object sets hold the same
                // elements. Member groups, description and additional data are not compared.
                if (myMemberObjects.size() == group.myMemberObjects.size()
                    && myMemberObjects.containsAll(group.myMemberObjects)) {
                    results = true;
                }
                else {
                    results = false;
                }
            }
            else {
                results = false;
            }
        }

        return results;
    }

    public String[] getPersistentAttrs() {
        return PERSISTENT_ATTRIBUTES;
    }
    /**
     * A <CODE>get</CODE> method for obtaining the CATEGORY_NAME string
     * to extend the external category string.
     *
     * @return String corresponding to the CATEGORY_NAME
     */
    public String getCategoryName() {
        return CATEGORY_NAME;
    }
}

/*
 * Holds one software component: its display fields (name, description, OS, category, division,
 * languages), their keys, and a Vector of WeightedVersion entries, each tying a version string to
 * a package name, a weight, an HD-only flag and optional bundle contents. The full constructor
 * builds a component from deliverable data, while the short one builds a partial entry from key
 * and config values, computes its weight-table hash key and sets the weight right away. Versions
 * are added later with addVersion, and every lookup is a linear scan that returns the first match
 * by version string or package name. weightVersions fills each entry's weight from
 * SWVerWeightTable using this object's key, OS key and division key. selectedVersion is an index
 * into the version Vector, with NO_SELECTED_VERSION meaning none, and the equals overloads match
 * components by name, with blank or null fields acting as wildcards.
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.tools.swmaintenance.SWVerWeightTable;
import com.hp.mx.core.tools.swmaintenance.VersionWeightListObject;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * SWComponentObject container class. This represents a single instance of a
 * software component.
 */
public class SWComponentObject implements Serializable {
    /**
     * The short constructor lowercases this key, but the full constructor stores it as given.
     * equals(name, os, division, true) compares a lowercased name against it unchanged, so that
     * branch can only match when the key is already lowercase.
     */
    String      sKey;
    String      sSWName;
    String      sDescription;
    String      sOS;
    String      sCategory;
    String      sDivision;
    String      sLanguages;
    String      osKey;
    String      categoryKey;
    String      divisionKey;
    String      sID;
    /**
     * Always starts with exactly one WeightedVersion from either constructor. addVersion never
     * rejects a repeated version string, so duplicates can exist, and the string lookups then
     * return the earliest one.
     */
    Vector      version;
    int         selectedComparison;
    /**
     * An index into the version Vector, not a version string. equalsWithVersionCheck compares
     * these indexes directly.
     */
    int         selectedVersion             = NO_SELECTED_VERSION;
    int deliverableType;

    /**
     * Set only by the short constructor, so it stays null for objects built with the full
     * constructor.
     */
    String weightTableHashKey;

    Vector extraKeyNames = null;

    /**
     * The serial version UID.
     */
    static final long           serialVersionUID    = 8620567055865497262L;

    public static DebugSubsystem swDeploymentDebug = DebugOutput.getDebugSubsystem("SoftwareDeployment");
    public static final int NO_SELECTED_VERSION = -1;

    public static final int PACKAGE = 1;
    public static final int BUNDLE = 2;
    
    public static final String SWITCH_CATEGORY_OLD = "44";

    public static final String SWITCH_CATEGORY_NEW = "2900217";

    /**
     * Constructor for SWComponentObject.
     * 
     * @param pkgName The package name associated with this version.
     * @param sKeyName The hash key for the swName, os, and region.
     * @param swName The software component name.
     * @param sDescription The description of the software component.
     * @param sID The ID of the software component.
     * @param version The version number of this instance of the software
     *                component.
     * @param hdOnly True if this software is based on hard disk imaging.
     * @param category The category associated with this software component.
     * @param categoryKey The category key associated with this software
     *                component.
     * @param OS The OS string.
     * @param osKey The OS key.
     * @param division The division name.
     * @param divisionKey The division key.
     * @param deliverableType The deliverable type (PACKAGE or BUNDLE).
     * @param sComponentLang The language associated with this software
     *                component.
     * @param extraKeyNames The extra key names and values that go with this software.
     */
    public SWComponentObject(String pkgName, String sKeyName, String swName, String sDescription, String sID, String version,
                        boolean hdOnly, String category, String categoryKey, 
                        String OS, String osKey, String division, String divisionKey, int deliverableType, String sComponentLang, Vector extraKeyNames) {
        
        sKey            = sKeyName;
        sSWName         = swName;
        this.sDescription = sDescription;
        sCategory       = category;
        sOS             = OS;
        sDivision       = division;
        this.sID        = sID;
        this.divisionKey= divisionKey;
        this.osKey      = osKey;
        this.categoryKey   = categoryKey;
        sLanguages      = sComponentLang;
        // The single entry created here gets weight 0 and is not marked extra-name-only.
        this.version    = new Vector(1);
        this.version.add(new WeightedVersion(version, pkgName, hdOnly));
        this.deliverableType = deliverableType;
        
        this.extraKeyNames = extraKeyNames;
    }
    
    // Build one from the key and tool config file values.  This is NOT a complete SWCO object.
    public SWComponentObject(String sKeyName, String osKey, String divisionKey, String version, int weight) {
        // sKeyName must be non-null. The lowercased key is what makeWeightTableHashKey and
        // equals(..., true) later see.
        this.sKey = sKeyName.toLowerCase();
        this.osKey = osKey;
        this.divisionKey = divisionKey;
        this.version = new Vector(1);
        this.version.add(new WeightedVersion(version, null, false));
        // Example: key "abc", osKey "Win", divisionKey null gives "abc^win^".
        this.weightTableHashKey = SWComponentObject.makeWeightTableHashKey(sKey, osKey, divisionKey);
        // Finds the entry added two lines up and overwrites its 0 weight. version must be
        // non-null, because getVersion(String) calls equals on it.
        this.getVersion(version).setWeight(weight);
    }

    /**
     * This returns the division key
     * 
     * @return String The division key.
     */
    public String getDivisionKey() {
        return divisionKey;
    }
    
    /** 
     * Returns the category key.
     * 
     * @return String The category key.
     */
    public String getCategoryKey() {
        return categoryKey;
    }

    /**
     * Set the OS key which can then be passed back in and used for querying
     * the meta XML.
     * 
     * @param osKey The OS key.
     */
    public void setOsKey(String osKey) {
        this.osKey = osKey;
    }

    /**
     * Returns the OS key string.
     * 
     * @return String The OS key.
     */
    public String getOsKey() {
        return osKey;
    }
    
    /**
     * Returns the keyName of the software component.
     * 
     * @return String The key name of the software component.
     */
    public String getKeyName() {
        return sKey;
    }
    
    /**
     * Returns the software name for this object
     * 
     * @return String The software name for this object.
     */
    public String getSWName() {
        return sSWName;
    }

    /**
     * Returns the description object for this software component.
     * 
     * @return String The description object for this software component.
     */
    public String getDescription() {
        return sDescription;
    }
    
    /**
     * This returns the software component languages associated with this
     * software component object.
     * 
     * @return String The software component language.
     */
    public String getLanguages() {
        return sLanguages;
    }

    public Vector getExtraKeynames() {
        return extraKeyNames;
    }

    /**
     * This returns the ID associated with this software component.
     * 
     * @return String The software component ID.
     */
    public String getID() {
        return sID;
    }

    /**
     * This returns the software component's list of versions.
     * 
     * @return Vector The software component's list of versions.
     */
    public Vector getVersions() {
        return version;
    }
    
    /**
     * This returns the deliverable type for this package.
     * 
     * @return int The deliverable type for this package.
     */
    public int getDeliverableType() {
        return deliverableType;
    }
    
    /**
     * Returns the versioned object associated with the given index value.
     * 
     * @param index The index associated with the wanted deliverable version.
     */
    public WeightedVersion getVersion(int index) {
        // An index outside 0..size-1 makes Vector.get throw ArrayIndexOutOfBoundsException rather
        // than return null.
        return (WeightedVersion)version.get(index);
    } // getVersion()

    /**
     * Find the WeightedVersion object associated with the given version string.
     * 
     * @param sVersion The version string.
     * @return WeightedVersion The WeightedVersion associated with the given
     *         string. If the string is not found, then this returns null.
     */
    public WeightedVersion getVersion(String sVersion) {
        boolean found = false;
        WeightedVersion weightedVersion = null;
        // The found flag stops the loop at the first match, so with duplicate version strings the
        // earliest entry wins. sVersion must be non-null because equals is called on it.
        for(int i=0; i<version.size() && !found; i++) {
            weightedVersion         = (WeightedVersion)version.get(i);
            if (sVersion.equals(weightedVersion.getVersion())) {
                found = true;
            }
        }

        if (!found) {
            // Needed because the loop leaves the last scanned entry in weightedVersion even when
            // nothing matched.
            weightedVersion = null;
        }
        return (weightedVersion);
    } // getVersion()

    /**
     * Find the WeightedVersion object associated with the given package name.
     * 
     * @param component The package name.
     * @return WeightedVersion The WeightedVersion associated with the given
     *         string. If the string is not found, then this returns null.
     */
    public WeightedVersion getVersionFromComponentName(String component) {
        boolean found = false;
        WeightedVersion weightedVersion = null;
        // component must be non-null. Entries built by the short constructor have a null package
        // name and can never match here.
        for(int i=0; i<version.size() && !found; i++) {
            weightedVersion         = (WeightedVersion)version.get(i);
            if (component.equals(weightedVersion.getPkgName())) {
                found = true;
            }
        }

        if (!found) {
            weightedVersion = null;
        }
        return (weightedVersion);
    } // getVersionFromComponentName()    
    
    
    public String getWeightTableHashKey() {
        return(weightTableHashKey);
    }

    /**
     * Null parts become empty strings, and every part is lowercased and joined with '^'. Example:
     * ("Key", null, "EU") gives "key^^eu".
     */
    public static String makeWeightTableHashKey(String keyFileName, String osKey, String divisionKey) {
        if (keyFileName == null) {
            keyFileName = "";
        }
        if(osKey == null) {
            osKey = "";
        }
        if(divisionKey == null) {
            divisionKey = "";
        }
        
        return(keyFileName.toLowerCase() + "^" + osKey.toLowerCase() + "^" + divisionKey.toLowerCase());
    } 

    
    /**
     *  Make a weight for a given version to be put into a hash table.
     *  Currently this always returns the same fixed weight.
     */
    public static int makeVersionWeight(Vector versions, String newVersion) {
        // Both arguments are ignored, and the result is 10000 for every input.
        int retval = 10000;
        return(retval);
    }
    
    /**
     * To add a version to the version vector.  This is usually for 
     * incremental installs.
     * 
     * @param version The version string.
     */
    public void addVersion(String version, String pkgName, boolean hdOnly) { 
        // Delegates with extraNameVersion false, so entries added through this overload are always
        // regular versions.
        addVersion(version, pkgName, hdOnly, false);
    }
    
    public void addVersion(String version, String pkgName, boolean hdOnly, boolean extraNameVersion) {
                
        WeightedVersion wVer = this.getVersion(version);
        
        // If a regular entry already exists for this version string, the new entry is also
        // recorded as regular, even when an extra-name-only entry was asked for. Example: "1.0"
        // already regular, then addVersion("1.0", p, false, true) stores the flag as false.
        if(wVer != null && !wVer.isExtraNameVersionOnly() && extraNameVersion == true) {
            extraNameVersion = false;
        }
        // Always appends a new entry with weight 0, even when the version string is already
        // present. Its weight stays 0 until weightVersions or setWeight runs.
        this.version.add(new WeightedVersion(version, pkgName, hdOnly, 0, extraNameVersion));
    }
    
    /** Remove a version based on the version string.
     * @param inVersion The version string associated with the WeightedVersion instance.
     */
    public void removeVersion(String inVersion) {
        // Removes only the first entry with this version string and leaves later duplicates in
        // place. Every entry scanned before a match must have a non-null version string.
        // selectedVersion is not changed, even though later entries shift down one index.
        for(int i=0; i<version.size(); i++) {
            WeightedVersion curVersion = (WeightedVersion)this.version.get(i);
            if (curVersion.getVersion().equals(inVersion)){
                version.remove(i);
                break;
            } // if
        } // for
    } // removeVersion
    
    /**
     * Returns the index of the first entry whose package name equals pkgName, or -1 if there is
     * none. Every entry scanned before a match must have a non-null package name, because equals
     * is called on it.
     */
    public int findPkgName(String pkgName) {
        
        int pos = -1;
        int i = 0;
        while (i < version.size()) {
            WeightedVersion curVersion = (WeightedVersion)this.version.get(i);
            if (curVersion.getPkgName().equals(pkgName)){
                pos = i;
                break;
            } // if
            
            ++i;
        } // while
        
        return(pos);
    } // findPkgName()
    
    public void replaceVersionVector(Vector wVersions) {
        // Keeps the caller's Vector itself, so later changes through either reference are shared.
        // It must hold only WeightedVersion objects, since every lookup casts its elements.
        version = wVersions;
    } // replaceVersionVector()
    

    
    /**
     * Wraps each string in components as a BundlePkgObject with only its package name set, then
     * attaches the list to the entry matching version. If no entry has that version, nothing
     * happens. An empty components Vector leaves the entry's existing bundle list untouched;
     * otherwise that list is replaced, not appended to.
     */
    public void addBundleComponents(Vector components, String version) {
        Vector bundlePkgVector = new Vector(1);
        WeightedVersion weightedVersion = this.getVersion(version);

        if (weightedVersion != null) {
            // Populate the bundlePkgVector with BundlePkgObjects based on
            // what is in the components Vector.
            
            for (int i = 0 ; i < components.size(); i++) {
                BundlePkgObject bundlePkgObject = new BundlePkgObject((String) components.get(i));    
                bundlePkgVector.add(bundlePkgObject);
            } // for
            if (components.size() > 0) {
                weightedVersion.addBundleComponents(bundlePkgVector);
            } // if
        } // if
    }
    
    /**
     * Same test as getVersion(String) != null. version must be non-null.
     */
    public boolean findVersion(String version) {
        boolean found = false;
        for(int i=0; i<this.version.size(); i++) {
            WeightedVersion tmpVersion = (WeightedVersion)this.version.get(i);
            if (version.equals(tmpVersion.getVersion())){
                found = true;
                break;
            } // if
        } // for
        return(found);
    } // findVersion()
  
    /**
     * This returns the software category for this software object.
     * 
     * @return This returns the software component's category.
     */
    public String getSWCategory() {
        return sCategory;
    }
    
    /**
     * This returns the OS associated with this object.
     * 
     * @return This returns the software component's OS.
     */
    public String getOSName() {
        return sOS;
    }
    
    /**
     * This returns the division associated with this object.
     * 
     * @return This returns the software component's region.
     */
    public String getDivision() {
        return sDivision;
    }
    
    /**
     * Set the operator selection from the ComboBox associated with this object.
     * 
     * @param comparison The operator information defined by AestheticComboBox.
     */
    public void setSelectedComparison(int comparison){
        selectedComparison = comparison;
    }
    
    /**
     * Set the selected version associated with this object so that the right
     * package is selected for the command line.
     * 
     * @param version The version object to be used for this command line
     *            object.
     */
    public void setSelectedVersion(int version){
        selectedVersion = version;
    }
    
    /** Set the selected version base on the give input string.
     * @param inVersion The new version.
     */
    public void setSelectedVersionFromVersionString(String inVersion) {
        WeightedVersion weightedVersion = null;
        int i = 0;
        
        // On a match, break leaves i at that entry's index. Otherwise i ends equal to size and the
        // current selection is kept. Example: versions ["1.0","2.0"] and "2.0" select index 1,
        // while "3.0" changes nothing.
        for (i = 0; i < version.size(); i++) {
            weightedVersion = (WeightedVersion)version.get(i);
            if (inVersion.equals(weightedVersion.getVersion())) {
                break;
            } // if
        } // for
        if(i < version.size()) {            
            this.setSelectedVersion(i);
        } // if
    }
    
    /**
     * Returns the selected comparison associated with this object.
     * 
     * @return int The selected comparison associated with this object. No value
     *         equals no selection.
     */
    public int getSelectedComparison() {
        return (selectedComparison);
    }
    
    /**
     * Returns the selected version associated with this object. -1 equals no
     * selection
     * 
     * @return int The selected version associated with this object.
     */
    public int getSelectedVersion() {
        return (selectedVersion);
    }
    
    /**
     * To string object override. This returns the software descriptor.
     * 
     * @return String The software descriptor for this software component
     *         object.
     */
    @Override
    public String toString() {
        return sSWName;
    }
    
    /**
     * Equals object override. This returns true or false to whether the
     * SWComponentObject are equal.
     * 
     * @param obj The software component object to compare this object to.
     * @return boolean True if the objects are equal, otherwise it is false.
     */
    @Override
    public boolean equals(Object obj) {   	
    	
        boolean retval = false;

        // Names are compared without regard to case, and this object's name must be non-null.
        // After that, only this object's own fields are tested for blankness: a null or empty OS
        // here matches any OS and also skips the division and language checks.
        if ( obj instanceof SWComponentObject) {
            SWComponentObject swObj = (SWComponentObject) obj;
            String sTmpDescription   = swObj.getSWName();
            String sThisDescription  = this.getSWName();

            if (sThisDescription.equalsIgnoreCase(sTmpDescription)) {
                // If SW Description values are equal, compare the rest of the attributes
                // where valid.  If an attribute is null or "", then it is a
                // representative of all possible byproducts associated with that
                // object.
                // So an OS of null is a representative of all OS's associated with the
                // given object.
                
                // check OS
                if (sOS != null && !sOS.equals("")) {

                    // Once the OS matches, a blank division here accepts any division and any
                    // language. Example: this OS "Windows" with a null division, against OS
                    // "windows" and division "EMEA", gives true.
                    if (sOS.equalsIgnoreCase(swObj.getOSName())) {

                        // then check Region
                        if(sDivision != null && !sDivision.equalsIgnoreCase("")) {

                            if (sDivision.equalsIgnoreCase(swObj.getDivision())) {

                                // then check language
                                if (sLanguages != null && !sLanguages.equalsIgnoreCase("")) {
                                    // Reached only when the OS and division both matched and this
                                    // object has a language; the languages must then match without
                                    // regard to case.
                                    if(sLanguages.equalsIgnoreCase(swObj.getLanguages())) {
                                        retval = true;
                                    }
                                } else {
                                    retval = true;
                                }
                            }
                        } else {
                            retval = true;
                        }
                    }
                } else {
                    retval = true;                    
                }               
            }
        }
        
        return retval;
    }
    
    /**
     * Additional version checking of the equals() method. This returns true or
     * false to whether the SWComponentObject are equal.
     * 
     * @param swObj The software component object to compare this object to.
     * @return boolean True if the objects are equal, otherwise it is false.
     */
    public boolean equalsWithVersionCheck(SWComponentObject swObj) {       
        boolean retval = false;
        
        if (this.equals(swObj)){
            // Besides the name rules of equals, both objects must have the same selected index.
            // That compares positions in each version Vector, not version strings.
            if (selectedVersion == swObj.getSelectedVersion()){
                retval = true;
            }
        }
        return (retval);
    }
    
    public boolean equals(String name, String os, String division, boolean useKey) {
        if (!useKey) {
            // By display fields: the name must match the key without regard to case. Only a null
            // OS or division on this object acts as a wildcard, while an empty string must be
            // matched exactly.
            if ((name != null && name.toLowerCase().equals(this.sKey.toLowerCase())) &&
                    (this.sOS == null || (os != null && os.toLowerCase().equals(this.sOS.toLowerCase()))) && 
                    (this.sDivision == null || (division != null && division.toLowerCase().equals(this.sDivision.toLowerCase())))) {
                return(true);
            } else {
                return(false);
            }
        } else { // Compare via keys instead of strings.
            // By keys: osKey, this.osKey and this.divisionKey must all be non-null. The key side
            // is not lowercased here, which is why only a lowercase sKey can match.
            if ((name != null && name.toLowerCase().equals(this.sKey)) &&
                osKey.toLowerCase().equals(this.osKey.toLowerCase()) && (division != null && division.toLowerCase().equals(this.divisionKey.toLowerCase())) ) {
                return(true);
            } else {
                return(false);
            }
        }
    }

    public boolean equals(String name, String sLang, String categoryKey, String osKey, String divisionKey) {
        // All five arguments and the matching fields on this object must be non-null, because
        // toLowerCase is called on each of them. Every comparison ignores case.
        if (name.toLowerCase().equals(this.sKey.toLowerCase()) && sLang.toLowerCase().equals(this.sLanguages.toLowerCase()) &&
                categoryKey.toLowerCase().equals(this.categoryKey.toLowerCase()) && osKey.toLowerCase().equals(this.osKey.toLowerCase()) &&
                divisionKey.toLowerCase().equals(this.divisionKey.toLowerCase())) {
                return (true);
            } else {
                return(false);
        }
    }
    
    /** Put the weight value in all of the weights.
     */
    public void weightVersions() {
        int size = version.size();
        WeightedVersion wVector;
        for (int i = 0; i < size; i++) {
            wVector = this.getVersion(i);
            // The hash key combines this object's key, OS key, division key and each entry's
            // version. The table's value overwrites any weight set earlier, including the one from
            // the short constructor.
            wVector.setWeight(SWVerWeightTable.getWeightFromHash(VersionWeightListObject.makeHashKey(this.getKeyName(), 
                    this.getOsKey(), this.getDivisionKey(), wVector.getVersion())));          
        } // for
    } // weightVersions()
    
     
    /** Returns the package name associated with the given name and version from the given hash table.
     * @param name The display name of the package.
     * @param version The version string.
     * @param leafHash The hast table to search through.
     * @return Returns the corresponding package name from the hash table that match the given name
     * and version.
     */
    public static String getNameFromHash(String name, String version, Hashtable leafHash) {
        // Every value in leafHash must be a DefaultMutableTreeNode whose user object is an
        // SWComponentObject, or the casts throw. Hashtable enumeration order is not defined, so
        // when several nodes share a name, which one is found first is not fixed.
        Enumeration hashEnum = leafHash.elements();
        SWComponentObject swObj;
        String sRet = "";
        WeightedVersion wVersion;
        DefaultMutableTreeNode treeNode;
        
        while (hashEnum.hasMoreElements()) {
            treeNode = (DefaultMutableTreeNode)hashEnum.nextElement();
            
            swObj = (SWComponentObject)treeNode.getUserObject();
 
            // Display names are compared with case mattering here, unlike equals.
            if(swObj.getSWName().equals(name)) {
                if (version != null && !version.equals("")) {
                    wVersion = swObj.getVersion(version);
                } else {
                    // With a null or empty version, the first entry's package name is used, and
                    // that component must have at least one version. If no node matches, the
                    // method returns the empty string it started with.
                    wVersion = swObj.getVersion(0);
                }
                if (wVersion != null) {
                    sRet = wVersion.getPkgName();
                    break;
                } // if
            } // if
        } // while 

        return(sRet);        
    } // getNameFromHash()
    
    // ==========================================================================
    // ==========================================================================

    /**
     * This class provides the container objects delivered by the
     * software deployment tool definition file. This class provides an attribute
     * for each command line option and allows for weighting of the command line
     * options.
     */
    public class WeightedVersion implements Serializable {
        /**
         * WeightedVersion is an inner, non-static class, so each instance keeps a reference to the
         * SWComponentObject that created it, and serializing an entry also serializes that object.
         */
        String  version;
        String  pkgName;
        /**
         * The shorter constructors set this to 0, and per getWeight a 0 means the user did not
         * pick this version.
         */
        int     weight;

        boolean hdOnly;
        boolean extraNameVersionOnly = false;
        /**
         * Null until addBundleComponents runs, and it holds BundlePkgObject elements once set.
         */
        Vector  bundleComponents;

        /**
         * Constructor for the WeightedVersion class. This build the version
         * object used to weight command line options displayed in the tree.
         * 
         * @param version The version string.
         * @param pkgName The package name for this version.
         * @param hdOnly True if this is an HD only image.
         * @param weight The weight for the version.
         * @param extraNameVersion True if this is an extra name only version.
         */
        public WeightedVersion(String version, String pkgName, boolean hdOnly, int weight, boolean extraNameVersion) {
            
            this.version        = version;    
            this.pkgName        = pkgName;
            this.hdOnly         = hdOnly;
            this.weight         = weight;
            this.extraNameVersionOnly = extraNameVersion;            
        }

        /**
         * Constructor for the WeightedVersion class. This build the version
         * object used to weight command line options displayed in the tree.
         * 
         * @param version The version string.
         * @param pkgName The package name for this version.
         * @param hdOnly True if this is an HD only image.
         * @param weight The weight for the version.
         */
        public WeightedVersion(String version, String pkgName, boolean hdOnly, int weight) {
            this(version, pkgName, hdOnly, weight, false);            
        }

        public WeightedVersion(String version, String pkgName, boolean hdOnly) {
            this(version, pkgName, hdOnly, 0, false);
        }

        /** Set the version weight.
         * @param weight The weight for the version.
         */
        public void setWeight(int weight) {
            this.weight = weight;
        }
        
        /**
         * Returns the version string.
         * 
         * @return String The version string.
         */
        public String getVersion() {
            return (version);
        } // getVersion()
              
        /** Tell whether this is an extra name only version.
         * @return Returns false if there is a regular DEU associated with this version, true otherwise.
         */
        public boolean isExtraNameVersionOnly() {
            return (extraNameVersionOnly);
        }
        
        /**
         * Returns the package name for this version.
         * 
         * @return String The package name for this version.
         */
        public String getPkgName() {
            return (pkgName);
        }

        /**
         * Get the weight for the version.
         * 
         * @return Returns the weight for the version. 0 means that it wasn't
         *         used by the user.
         */
        public int getWeight() {
            return (weight);
        }

        /**
         * Return the hdOnly attribute.
         * 
         * @return boolean True if this version is based on HD only imaging.
         */
        public boolean getHDOnly() {
            return (hdOnly);
        } // getHDOnly()

        /**
         * This sets the list of bundle components associated with this
         * version.
         * 
         * @param components The bundle components.
         */
        public void addBundleComponents(Vector components) {
            // Stores the caller's Vector as is and replaces any earlier list.
            bundleComponents = components;
        }

        /**
         * This returns a list of bundle components based on the software
         * component value.
         * 
         * @return This returns the full list of bundle components that make up
         *         the Bundle.
         */
        public Vector getBundleComponents() {
            return bundleComponents;
        }
        
        /**
         * Returns null when there is no bundle list or no match. Key names compare without regard
         * to case, and every object scanned before a match must have its key name set through
         * setPkgKeyName first. Objects built by SWComponentObject.addBundleComponents start with a
         * null key name.
         */
        public BundlePkgObject getBundlePkgObjectFromKeyName(String keyname) {
            BundlePkgObject retval = null;
            
            Vector bundleComponents = this.getBundleComponents();
            if (bundleComponents != null) {
                BundlePkgObject obj;
                
                for (int i = 0; i < bundleComponents.size(); i++) {
                    obj = (BundlePkgObject) bundleComponents.get(i);
                    if (obj.getPkgKeyName().equalsIgnoreCase(keyname)) {
                        retval = obj;
                        break;
                    } // if
                } // for

            } // if

            return(retval);
        } // getBundlePkgObjectFromKeyName()

        /**
         * This compares the WeightedVersion object to the version string
         * passed to this method.
         * 
         * @param version The string of the version to compare to.
         * @return True if the two are equal.
         */
        public boolean equals(String version) {
            // This version string must be non-null. Because the parameter is a String, this
            // overloads Object.equals rather than overriding it, so collections never call it.
            if (this.version.equals(version)){
                return true;
            }
            else
                return false;
        } // equals()
    } // class WeightedVersion
    
    // ==========================================================================
    // ==========================================================================

    /** Holds the BundlePkgObject data.
     */
    public class BundlePkgObject implements Serializable {
        /**
         * The constructor sets only pkgName; keyName, description and version stay null until
         * their setters run.
         */
        String pkgName;
        String keyName;
        String description;
        String version;

        public BundlePkgObject(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getPkgName() {
            return(pkgName);
        } // getPkgName

        public void setPkgKeyName(String keyName) {
            this.keyName = keyName;
        }

        public String getPkgKeyName() {
            return(keyName);
        } // getPkgKeyName

        public void setPkgDescription(String description) {
            this.description = description;
        }

        public String getPkgDescription() {
            return(description);
        } // getPkgDescription

        public void setPkgVersion(String version) {
            this.version = version;
        }

        public String getPkgVersion() {
            return(version);
        } // getPkgVersion

    } // class BundlePkgObject
} // class SWComponentObject

package com.hp.mx.core.nodemanager;

import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxServerProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The NodeUrlTypeManager is the single point of ingress and egress for Node URL type information
 */
public class NodeUrlTypeManager {

    /**
     * a hashmap to hold the URL types, keyed by lower case name
     */
    private static HashMap hashUrlTypes;

    /**
     * Static Singleton instance of this class.
     */
    private static NodeUrlTypeManager ourNodeUrlTypeManager = null;
    /**
     * Repository manager contains DB persistence code for NodeUrlTypeManager
     */
    private NodeUrlRepositoryManager myRepositoryManager = null;

    /** 
     * Flag to disable any database functions
     */
    private static boolean ourDebugRepositoryDisabled = false;    

    /**
     * Defined error level
     */
    private static final DebugSubsystem myDebugLevel = DebugOutput.getDebugSubsystem("nodeUrls", "These debug levels are for monitoring the creation, lookup and modifications of URLs for Nodes.");

    /**
     * Returns the singleton instance, creating it on first use.
     */
    public static synchronized NodeUrlTypeManager getDefaultManager() {
        // A failed construction leaves the field null, so the next call tries again and callers
        // must handle a null return.
        if (null == ourNodeUrlTypeManager) {
            try {
                ourNodeUrlTypeManager = new NodeUrlTypeManager();
            } catch (NodeUrlPersistenceException ope) {
                ourNodeUrlTypeManager = null;
                DebugOutput.log(myDebugLevel, 5,  new StringBuffer().append("Error getting the default NodeUrlTypeManager ").append(ope).toString());
            }
        }
        return ourNodeUrlTypeManager;
    }

    /**
     * Private Constructor
     * @exception NodeUrlPersistenceException Error initializing the Node Url Type Manager
     */
    private NodeUrlTypeManager() throws NodeUrlPersistenceException {
        myRepositoryManager = new NodeUrlRepositoryManager();
        // The cache is built before the instance is published, so it is never seen empty by
        // callers.
        initializeCache();
    }

    /**
     * Retrieve the list of node types and build the cache.  This function loads all of the URL types from the
     * repository and puts all of the URL types into the cache.
     * @exception NodeUrlPersistenceException if there is an error getting or parsing the URL Type list
     */
    protected void initializeCache() throws NodeUrlPersistenceException {

		if (!isDebugRepositoryDisabled()) {
			hashUrlTypes = myRepositoryManager.loadAllUrlTypes();
		} else {
			// With the repository disabled, the cache starts empty and types exist only in memory.
			hashUrlTypes = new HashMap(50); // just create an empty hash
		}

    }


    /**
     * Return a class variable as to whether the
     * repository is disabled
     *
     * @return ourDebugRepositoryDisabled is true or false
     */
     protected static boolean isDebugRepositoryDisabled(){
        return ourDebugRepositoryDisabled;
    }



    /*
     * Initialize the variable ourDebugRepositoryDisabled that determines
     * if it is okay to use the database.
     */

    private static void initializeRepositoryFlag(){

        // The flag is reset to false first, so any missing value or error while reading the
        // property leaves the database enabled.
        ourDebugRepositoryDisabled=false;
        try {

            MxServerProperty properties = new MxServerProperty();
            String value = properties.getProperty("MX_DEBUG_REPOSITORY_DISABLED");
            // Only the exact value "1" disables the repository.
            if(value!=null && value.equals("1")){
                ourDebugRepositoryDisabled=true;
            }
        }
        catch (Exception e){
        }
    }


    /**
     * A convenience function for returning the list of Device URL Types
     * used by this class. Internally this type  list is kept as a hash map
     * the values of the map is returned. <br>
     *
     * @return List of DeviceUrlTypes managed by this node url manager
     */
    public List getDeviceUrlTypes() {
        List allKeysList;
        allKeysList = new ArrayList(hashUrlTypes.size());
        // Locking on the map guards iteration against concurrent puts from registerUrlType.
        synchronized (hashUrlTypes) {
            Iterator iter = hashUrlTypes.keySet().iterator();
            while (iter.hasNext()) {
                String durlTypeName = (String) iter.next();
                allKeysList.add(hashUrlTypes.get(durlTypeName));
            }
        }
        return allKeysList;
    }

    /**
     * Looks in the HashMap of URL types and pulls out one that corresponds to the key.
     * @param  name  The name of the device URL type to look up in the HashMap
     * @return        The URL type or null if not found
     */

    public DeviceUrlType getUrlTypeByName(String name) {
        DeviceUrlType curType = null;
        // A null name causes a NullPointerException here.
        String tmpLC = name.toLowerCase();
        synchronized (hashUrlTypes) {
            curType = (DeviceUrlType) hashUrlTypes.get(tmpLC);
        }
        return curType;
    }



    /**
    * Looks in the HashMap of url types and returns the first device url type starting with baseURL or null.
    * @param  name  The name of the device URL type to look up in the HashMap. This search done by comparing the name + ".". If that String appears as a prefix of
    * a type, then that is returned. This call is useful to determine if a given BaseUrl is managed by this class.
    * @return        The URL type or null if not found
    */

    public DeviceUrlType getUrlTypeByRootName(String name) {

        String tmpLC = name.toLowerCase();
        DeviceUrlType curType = null;

        synchronized (hashUrlTypes) {
            curType = (DeviceUrlType) hashUrlTypes.get(tmpLC);
            if (curType == null) {
                // A dot is appended so that "foo" matches "foo.bar" but not "foobar"; when several
                // keys share the prefix, HashMap order decides which one is returned.
                tmpLC = new StringBuffer().append(tmpLC).append(".").toString();
                Iterator iter = hashUrlTypes.keySet().iterator();
                while (iter.hasNext()) {
                    String durlTypeName = (String) iter.next();
                    if (durlTypeName.startsWith(tmpLC)) {
                        return (DeviceUrlType) hashUrlTypes.get(durlTypeName);
                    }
                }
            }
        }
        return curType;
    }


/**
     * Adds a new URL type to the internal cache of url types managed by this class and writes it to the repository.
     * If a URL type by that name already exists its values are overwritten.
     *
     * @param  UrlName        Name of the device URL type to add
     * @param  type           Integer type
     * @param  priv           User privilege level that can access this URL
     * @param  info           URL information
     * @param  UrlBuilderClass Java Class to construct/rebuild device Urls
     * @param  UrlStatusSource the name of the url status check class associated with this node url type
     * @return                The new or updated device URL Type
     */

    public DeviceUrlType registerUrlType(String UrlName, int type, MxSubjectPrivilege priv, String info, String UrlBuilderClass, String UrlStatusSource) {


        String tmpLC = UrlName.toLowerCase();
        synchronized (hashUrlTypes) {
        // The lookup is by lowercased name, so registering a name that differs only in case
        // updates the existing type.
        DeviceUrlType uType = getUrlTypeByName(tmpLC);

        if (myDebugLevel.check(10)){
            DebugOutput.log(myDebugLevel, 10,  new StringBuffer().append("Register new url type ").append(UrlName).append(" found ").append(uType).toString());
        }
        if (uType == null) {
            uType = new DeviceUrlType(UrlName, type, priv, info, UrlBuilderClass, UrlStatusSource);
            // Insert this into the DB
            myRepositoryManager.insertUrlType(uType);
            // The lookup, insert and put all run while holding the lock on the map.
            hashUrlTypes.put(tmpLC, uType);
        } else {
            uType.setType(type);
            uType.setUserClass(priv);
            // A null info keeps the old value, while a null builder or status source overwrites
            // the old one.
            if (info != null) {
                uType.setUrlInfo(info);
            }
            uType.setUrlBuilder(UrlBuilderClass);
            uType.setStatusSource(UrlStatusSource);

            //Update the DB
            myRepositoryManager.updateUrlType(uType);
        }
        return uType;
        }
    }

}

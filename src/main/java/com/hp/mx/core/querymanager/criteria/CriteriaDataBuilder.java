/*
 * Builds one class-wide registry that maps a criteria name to a CriteriaData record describing how
 * that criterion is handled. The static initializer runs once when the class is loaded and calls
 * addCriteriaData for each event, device and cluster criterion, so the table is filled before any
 * instance method can run. Each record pairs a criteria class, which the constructor asserts is a
 * CriteriaDataObject subtype, with a QueryType and a set of label, prompt and error texts.
 * Instances hold no state of their own: getCriteriaData reads the shared static map and
 * setCriteriaID writes into a shared record, so an ID set through one builder is seen through
 * every other.
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.QueryType;

import java.util.HashMap;
import java.util.Map;

/**
 * The lookup and ID methods are instance methods, but they work only on the static table. Creating
 * several builders therefore gives several views of the same data, not separate registries.
 */
public class CriteriaDataBuilder {
    //This will hold all of the CriteriaData instances, keyed by criteria name
    private static Map ourCriteriaDataTable = new HashMap();
    //Static String for use elsewhere
    public static final String EVENT_BY_ALL_EVENT_TYPES_NAME = "CriteriaByAllEventTypes";
    /**
     * These constants are the map keys, so a lookup must pass exactly the same string that was
     * used at registration. The constant's Java name plays no part in the lookup; only its string
     * value does.
     */
    public static final String EVENT_BY_CLEARED_STATUS_NAME = "CriteriaByClearedStatus";
    public static final String EVENT_BY_TIME_NAME = "CriteriaByEventTime";
    public static final String EVENT_BY_SEVERITY_NAME = "CriteriaByEventSeverity";
    public static final String EVENT_BY_TYPE_NAME = "CriteriaByEventType";
    public static final String DEVICES_BY_ALL_DEVICES_NAME = "CriteriaAllDevice";
    public static final String DEVICES_BY_NAME_NAME = "CriteriaByName";
    public static final String DEVICES_BY_NAME_COMPARISON_NAME = "CriteriaByNameComparison";
    public static final String DEVICES_BY_IP_ADDRESS_NAME = "CriteriaByIPAddress";
    public static final String DEVICES_BY_STATUS_TYPE_NAME = "CriteriaByStatusType";
    public static final String DEVICES_BY_PRODUCT_TYPE_NAME = "CriteriaByProductType";
    public static final String DEVICES_BY_OPERATING_SYSTEM_NAME = "CriteriaByOperatingSystem";
    public static final String DEVICES_BY_OS_NAME_COMPARISON_NAME = "CriteriaByOSNameComparison";
    public static final String DEVICES_BY_MEMORY_RANGE_NAME = "CriteriaByMemoryRange";
    public static final String DEVICES_BY_PROCESSOR_TYPE_NAME = "CriteriaByProcessorType";
    /**
     * The key here is "ProductByName", without the "Criteria" prefix that most neighbouring keys
     * use. Callers must pass this exact text; a guessed "CriteriaByProductName" returns null from
     * getCriteriaData.
     */
    public static final String DEVICES_BY_PRODUCT_NAME_NAME = "ProductByName";
    public static final String DEVICES_BY_MANAGEMENT_TYPE_NAME = "CriteriaByManagmentType";
    public static final String DEVICES_BY_NETWORK_PROTOCOL_NAME = "CriteriaByNetworkProtocol";
    public static final String DEVICES_BY_HMMO_NAME = "CriteriaByHmmo";
    public static final String DEVICES_BY_SOFTWARE_COMPONENT_NAME = "CriteriaBySWComponent";
    public static final String DEVICES_BY_RACK_ENCLOSURE_NAME = "CriteriaByRackEnclosure";
    public static final String DEVICES_BY_RACK_ENCLOSURE_NAME_COMP_NAME = "CriteriaByRackEnclNameComp";
    public static final String DEVICES_BY_SERVER_ROLE_NAME = "CriteriaByServerRole";
    public static final String CLUSTERS_BY_ALL_NAME = "CriteriaAllClusters";
    public static final String CLUSTERS_BY_NAME_NAME = "CriteriaByClusterName";
    public static final String CLUSTERS_BY_IP_ADDRESS_NAME = "CriteriaByClusterIPAddress";
    public static final String CLUSTERS_BY_TYPE_NAME = "CriteriaByClusterType";
    public static final String CLUSTERS_BY_CMX_TYPE_NAME = "CriteriaByCmxType";
    public static final String CLUSTERS_BY_STATUS_NAME = "CriteriaByStatusValue";
    public static final String EVENTS_BY_TASK_NAME = "CriteriaTaskEvents";
    public static final String EVENTS_BY_ASSIGNEE_NAME = "CriteriaByAssignee";
	public static final String EVENTS_BY_ALL_SERVICE_EVENT_TYPES = "CriteriaByAllServiceEventTypes";
	public static final String EVENTS_BY_SERVICE_STATUS = "CriteriaByServiceStatus";
    
    /**
     * Registers one record under its own name. Because HashMap.put replaces any value already
     * stored under the key, a second record with the same name silently replaces the first, and
     * only the later one is ever returned.
     */
    private static void addCriteriaData(CriteriaData aData) {
        // The key comes from the record itself, so the name passed to the constructor and the key
        // in the table can never differ.
        ourCriteriaDataTable.put(aData.getName(), aData);
    }
    
    static {
        //Put in all of the classes and other impl details
        addCriteriaData(new CriteriaData(EVENT_BY_ALL_EVENT_TYPES_NAME,
                                         (Class) AllEventTypeCriteria.class,
                                         null,
                                         QueryType.EVENT,
                                         "All event types",
                                         "All events",
                                         "null",
                                         "null",
                                         "null"));

        // The arguments go in constructor order: name, criteria class, hot dialog class, query
        // type, label, normal string, hot string, instruction and error string. Where a text is
        // not needed, entries pass the literal four-letter string "null", not a null reference, so
        // those getters return that text.
        addCriteriaData(new CriteriaData(EVENT_BY_CLEARED_STATUS_NAME,
                                         (Class) EventByClearedStatusCriteriaDataObject.class,
                                         null,
                                         QueryType.EVENT,
                                         "Event(s) by cleared status",
                                         "Event(s) by cleared ",
                                         "status:",
                                         "Please select the status type you wish to query on from the list below:",
                                         "null"));

        // Registered with QueryType.EVENT, so getQueryType on this record returns the ordinal of
        // EVENT. A caller that groups criteria by that int will list it with the other event
        // criteria, not the device ones.
        addCriteriaData(new CriteriaData(EVENT_BY_TIME_NAME,
                                         (Class) ETCriteria.class,
                                         null,
                                         QueryType.EVENT,
                                         "Event(s) by time",
                                         "Event(s) by",
                                         "time:",
                                         "Please select the devices you wish to query on from the list of devices.",
                                         "null"));

        // The label reads as the normal string followed by the hot string without its colon. For
        // example, "Event(s) of" plus "severity:" gives "Event(s) of severity". The same split
        // holds for most entries below, so keep the two pieces consistent with the label when
        // editing one of them.
        addCriteriaData(new CriteriaData(EVENT_BY_SEVERITY_NAME,
                                         (Class) ESCriteria.class,
                                         null,
                                         QueryType.EVENT,
                                         "Event(s) of severity",
                                         "Event(s) of",
                                         "severity:",
                                         "Please select the event severity you wish to query on from the list below:",
                                         "There are no event severity types in the database."));

        // The final argument is the text stored as the error string. Here it says the database
        // holds no event types, in contrast to the "null" text stored by the all-event-types
        // entry.
        addCriteriaData(new CriteriaData(EVENT_BY_TYPE_NAME,
                                         (Class) EventTypeCriteria.class,
                                         null,
                                         QueryType.EVENT,
                                         "Event(s) of type",
                                         "Event(s) of",
                                         "type:",
                                         "Please select the event types you wish to query on from the list below:",
                                         "There are no event types in the database."));

        //DEVICE CRITERIA BEGIN

        addCriteriaData(new CriteriaData(DEVICES_BY_ALL_DEVICES_NAME,
                                         (Class) AllDeviceCriteria.class,
                                         null,
                                         QueryType.DEVICE,
                                         "All Devices",
                                         "All Devices.",
                                         "null",
                                         "null",
                                         "null"));

        // This is the first of several device entries whose error text tells the user which job to
        // run first, here discovery. Only the text is stored; this class runs no check and
        // triggers no job.
        addCriteriaData(new CriteriaData(DEVICES_BY_NAME_NAME,
                                         (Class) DeviceNameDataObject.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) by name",
                                         "Device(s) by",
                                         "name:",
                                         "Please select the devices you wish to query on from the list below:",
                                         "There are no devices in the database.  Please run discovery to discover devices."));

        // DeviceComparisonCriteria is registered again below under the rack and enclosure
        // name-comparison key. Because two names share one criteria class, the class cannot be
        // used to find a single record; look records up by name.
        addCriteriaData(new CriteriaData(DEVICES_BY_NAME_COMPARISON_NAME,
                                         (Class) DeviceComparisonCriteria.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) by name comparison",
                                         "Device(s) by",
                                         "name comparison:",
                                         "Please select the devices you wish to query on from the list below:",
                                         "There are no devices in the database.  Please run discovery to discover devices."));

        // IPRangeListDataObject also backs the cluster IP-range entry further down. The two
        // records differ only by name, query type and texts, so the query type is what tells a
        // device IP range apart from a cluster IP range.
        addCriteriaData(new CriteriaData(DEVICES_BY_IP_ADDRESS_NAME,
                                         (Class) IPRangeListDataObject.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) within IP range(s)",
                                         "Device(s) within",
                                         "IP range(s):",
                                         "Please select the devices you wish to query on from the list of devices.",
                                         "null"));

        // StatusCriteria serves device status here. Cluster status uses a different class,
        // StatusValueCriteria, with its own key "CriteriaByStatusValue".
        addCriteriaData(new CriteriaData(DEVICES_BY_STATUS_TYPE_NAME,
                                         (Class) StatusCriteria.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) with status type",
                                         "Device(s) with",
                                         "status type:",
                                         "Please select the device status you wish to query on from the list below:",
                                         "There are no status types in the database.  Please run Status Polling."));

        addCriteriaData(new CriteriaData(DEVICES_BY_PRODUCT_TYPE_NAME,
                                         (Class) ProductTypeCriteria.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) of type",
                                         "Device(s) of",
                                         "type:",
                                         "Please select the type of devices you wish to query on from the list below:",
                                         "There are no product types in the database.  Please run data collection or networking identification to get data on devices."));

        addCriteriaData(new CriteriaData(DEVICES_BY_OPERATING_SYSTEM_NAME,
                                         (Class) OperatingSystemCriteria.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) with operating system",
                                         "Device(s) with",
                                         "operating system:",
                                         "Please select the type of operating system you wish to query on from the list below:",
                                         "There are no operating system types in the database.  Please run data collection to get data on devices."));

        addCriteriaData(new CriteriaData(DEVICES_BY_OS_NAME_COMPARISON_NAME,
                                         (Class) OSNameComparisonCriteria.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) by operating system name comparison",
                                         "Device(s) by",
                                         "operating system name comparison:",
                                         "Please select the devices you wish to query on from the list below:",
                                         "There are no devices in the database.  Please run discovery to discover devices."));

        // The memory-range entry registers MRCriteria. Its stored error text is the literal
        // "null", so nothing here holds an empty-result message for it.
        addCriteriaData(new CriteriaData(DEVICES_BY_MEMORY_RANGE_NAME,
                                         (Class) MRCriteria.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) within memory range",
                                         "Device(s) within",
                                         "memory range:",
                                         "Please select the devices you wish to query on from the list of devices.",
                                         "null"));

        addCriteriaData(new CriteriaData(DEVICES_BY_PROCESSOR_TYPE_NAME,
                                         (Class) DeviceByProcessorDataObject.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) with processor type",
                                         "Device(s) with processor",
                                         "type:",
                                         "Please select the type of CPU you wish to query on from the list below:",
                                         "There are no processor types in the database.  Please run data collection to get data on devices."));

        // PNCriteria is stored under the DEVICES_BY_PRODUCT_NAME_NAME key ("ProductByName"). The
        // class is only recorded here and is not instantiated by this file.
        addCriteriaData(new CriteriaData(DEVICES_BY_PRODUCT_NAME_NAME,
                                         (Class) PNCriteria.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) by product name",
                                         "Device(s) by",
                                         "product name:",
                                         "Please select the device product names you wish to query on from the list below:",
                                         "There are no product names in the database.  Please run data collection to get data on devices."));

        addCriteriaData(new CriteriaData(DEVICES_BY_MANAGEMENT_TYPE_NAME,
                                         (Class) MgmtTypeCriteria.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) with management instrumentation type",
                                         "Device(s) with",
                                         "management instrumentation type:",
                                         "Please select the type of management instrumentations  you wish to query on from the list below:",
                                         "There are no management instrumetation types in the database."));

        addCriteriaData(new CriteriaData(DEVICES_BY_NETWORK_PROTOCOL_NAME,
                                         (Class) NetworkProtocolCriteria.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) with network protocol",
                                         "Device(s) with ",
                                         "network protocol:",
                                         "Please select the protocol you wish to query on from the list below:",
                                         "There are no network protocols in the database.  Please run data collection to get data on devices."));

        addCriteriaData(new CriteriaData(DEVICES_BY_HMMO_NAME,
                                         (Class) HmmoNameDataObject.class,
                                         null,
                                         QueryType.DEVICE,
                                         "Device(s) with Web Agent",
                                         "Device(s) with",
                                         "Web Agent:",
                                         "Please select the Web Agent you wish to query on from the list below:",
                                         "There are no Web Agent names in the database.  Please run data collection or networking identification to get data on devices."));

        // The mixed tab and space indentation in this block has no effect on the record. The entry
        // is registered like any other, under "CriteriaByRackEnclosure".
        addCriteriaData(new CriteriaData(DEVICES_BY_RACK_ENCLOSURE_NAME,
                                         (Class) DeviceByRackDataObject.class,
                                         null,
										 QueryType.DEVICE,
                                         "Device(s) in Rack/Enclosure",
                                         "Device(s) in",
                                         "Rack/Enclosure:",
                                         "Please select the items that you wish to query on from the list below:",
                                         "No racks found."));

		// This entry shares DeviceComparisonCriteria with the device name-comparison entry. Its
		// instruction asks the user to type names rather than pick from a list, and its error text
		// is "No racks found.", the same as the preceding rack entry.
		addCriteriaData(new CriteriaData(DEVICES_BY_RACK_ENCLOSURE_NAME_COMP_NAME,
										 (Class) DeviceComparisonCriteria.class,
										 null,
										 QueryType.DEVICE,
										 "Device(s) in Rack/Enclosure by Name Comparison",
										 "Device(s) in",
										 "Rack/Enclosure by Name Comparison:",
										 "Please type the names of the racks and/or enclosures to query on:",
										 "No racks found."));

		// ServerRoleCriteria is registered for device queries with an instruction to type role
		// strings. Its error text "No matches found." is generic, unlike the database-specific
		// texts of earlier entries.
		addCriteriaData(new CriteriaData(DEVICES_BY_SERVER_ROLE_NAME,
										 (Class) ServerRoleCriteria.class,
										 null,
										 QueryType.DEVICE,
										 "Device(s) by Server Role Comparison",
										 "Device(s) by",
										 "Server Role Comparison:",
										 "Please type the server role strings that you wish to query on:",
										 "No matches found."));

	//DEVICE CRITERIA END
	//CLUSTER CRITERIA BEGIN

        addCriteriaData(new CriteriaData(CLUSTERS_BY_ALL_NAME,
                                         (Class) AllClusterCriteria.class,
                                         null,
                                         QueryType.CLUSTER,
                                         "All Clusters",
                                         "All Clusters",
                                         "null",
                                         "null",
                                         "null"));

        // The cluster entries use QueryType.CLUSTER. getQueryType therefore returns the CLUSTER
        // ordinal for them, even where the criteria class is shared with a device entry.
        addCriteriaData(new CriteriaData(CLUSTERS_BY_NAME_NAME,
                                         (Class) ClusterNameDataObject.class,
                                         null,
                                         QueryType.CLUSTER,
                                         "Cluster(s) by name",
                                         "Cluster(s) by",
                                         "name:",
                                         "Please select the clusters you wish to query on from the list below:",
                                         "Either no clusters were found (run Discovery) or your Cluster Monitor User Settings need to be configured to allow access."));

        // Same criteria class as the device IP-range entry, but this record carries an instruction
        // asking for a valid IP range rather than asking the user to pick devices.
        addCriteriaData(new CriteriaData(CLUSTERS_BY_IP_ADDRESS_NAME,
                                         (Class) IPRangeListDataObject.class,
                                         null,
                                         QueryType.CLUSTER,
                                         "Cluster(s) within IP range(s)",
                                         "Cluster(s) within",
                                         "IP range(s):",
                                         "Please enter a valid IP Range.",
                                         "null"));

        // This entry's error text names discovery and cluster identification as the jobs that fill
        // the cluster types. It is stored unchanged and returned by getErrorString.
        addCriteriaData(new CriteriaData(CLUSTERS_BY_TYPE_NAME,
                                         (Class) ClusterTypeDataObject.class,
                                         null,
                                         QueryType.CLUSTER,
                                         "Cluster(s) of type",
                                         "Cluster(s) of",
                                         "type:",
                                         "Please select the type of clusters you wish to query on from the list below:",
                                         "There are no cluster types in the database.  Please run discovery and cluster identification to get data on clusters."));

        // Registered under "CriteriaByCmxType" with CmxTypeDataObject. Like every record, it goes
        // through the constructor assertions, so this class must be a CriteriaDataObject subtype
        // or loading fails when assertions are on.
        addCriteriaData(new CriteriaData(CLUSTERS_BY_CMX_TYPE_NAME,
                                         (Class) CmxTypeDataObject.class,
                                         null,
                                         QueryType.CLUSTER,
                                         "Cluster(s) with Cluster Monitor Extension",
                                         "Cluster(s) with",
                                         "Cluster Monitor Extension:",
                                         "Please select the type of extensions you wish to query on from the list below:",
                                         "There are no cluster extensions in the database."));

        // Cluster status uses the key "CriteriaByStatusValue", separate from the device key
        // "CriteriaByStatusType", so the two status criteria never replace each other in the
        // table.
        addCriteriaData(new CriteriaData(CLUSTERS_BY_STATUS_NAME,
                                         (Class) StatusValueCriteria.class,
                                         null,
                                         QueryType.CLUSTER,
                                         "Cluster(s) with status type",
                                         "Cluster(s) with",
                                         "status type:",
                                         "Please select the cluster status you wish to query on from the list below:",
                                         "There are no status types in the database. Please run Cluster Polling."));

        //EVENT CRITERIA BEGIN

        addCriteriaData(new CriteriaData(EVENTS_BY_TASK_NAME,
                                         (Class) TaskEventCriteria.class,
                                         null,
                                         QueryType.EVENT,
                                         "null",
                                         "null",
                                         "null",
                                         "null",
                                         "null"));

        // This is the last registration in the static block. Any record added after it must also
        // use a name that is not already present, or it will replace that earlier record.
        addCriteriaData(new CriteriaData(EVENTS_BY_ASSIGNEE_NAME,
                                         (Class) EventByAssignedToCriteriaDataObject.class,
                                         null,
                                         QueryType.EVENT,
                                         "Event(s) by assignee",
                                         "Event(s) by ",
                                         "assignee:",
                                         "Please select the assignee entries you wish to query on from the list below:",
                                         "There are no assignees for these events.   These assignees are entered from the Event Query Results page.  Please refer to the AssignTo help in the Event Query Results page to enter an assignee."));
    }
        
    //Looks up the criteria data instance by its name
    public CriteriaData getCriteriaData(String aName) {
        // HashMap.get returns null for a name that was never registered, and for a null name
        // unless a record was stored under a null key. Callers must check for null before using
        // the result.
        return (CriteriaData) ourCriteriaDataTable.get(aName);
    }
    
    //Stores the id of the named criteria in its criteria data
    public void setCriteriaID(String aName, int anID) {
        // For an unregistered name this lookup yields null.
        CriteriaData data = (CriteriaData) ourCriteriaDataTable.get(aName);
        // With a null data reference this line throws NullPointerException, so callers must pass a
        // registered name. The ID is written into the shared static record, so it lasts for the
        // life of the loaded class and is visible to every builder.
        data.setID(anID);
    }
    
    /**
     * Being a static nested class, a record needs no enclosing builder instance. Its constructor
     * and getters are package-private, so only code in this package can build or read records,
     * while the type itself is public.
     */
    public static class CriteriaData {
        private String myName;
        /**
         * This ID starts at the int default of 0 and changes only through setID. A reader cannot
         * tell an unset ID from an ID explicitly set to 0.
         */
        private int myID;
        private Class myCriteriaClass;
        /**
         * Every registration shown passes null here, and the constructor does not check this
         * argument, so getHotDialogClass returns null for all of them.
         */
        private Class myHotDialogClass;
        /**
         * The QueryType object is kept internally, but getQueryType hands out only its ordinal
         * int.
         */
        private QueryType myQueryType;
        private String myStringLabel;
        private String myNormalString;
        private String myHotString;
        private String myInstruction;
        private String myErrorString;

        //This constructor is package visible, not public
        CriteriaData(String aName,
                     Class aCriteria,
                     Class aHotDialog,
                     QueryType aQueryType,
                     String aStringLabel,
                     String aNormalString,
                     String aHotString,
                     String anInstruction,
                     String anErrorString) {
            // Java assert statements run only when assertions are enabled for this class, for
            // example with the -ea JVM flag. Without that flag none of these four checks run, and
            // bad arguments are stored as given.
            assert (!(aName == null));
            assert (!(aCriteria == null));
            // isAssignableFrom is true when aCriteria is CriteriaDataObject itself or one of its
            // subtypes. If it fails while the static block runs, the AssertionError aborts class
            // initialization: the first use throws ExceptionInInitializerError and later uses
            // throw NoClassDefFoundError.
            assert (CriteriaDataObject.class.isAssignableFrom(aCriteria));
            assert (aQueryType != null);
            myName = aName;
            myCriteriaClass = aCriteria;
            // The hot dialog class and all five texts are stored without checks, so any of them
            // may be null.
            myHotDialogClass = aHotDialog;
            myQueryType = aQueryType;
            myStringLabel = aStringLabel;
            myNormalString = aNormalString;
            myHotString = aHotString;
            myInstruction = anInstruction;
            myErrorString = anErrorString;
        }
        
        //This is the name of this data
        String getName() {
            // This name is the key addCriteriaData stores the record under. It has no setter, so
            // the key and the name stay equal.
            return myName;
        }
        
        Class getCriteriaClass() {
            return myCriteriaClass;
        }
        
        Class getHotDialogClass() {
            return myHotDialogClass;
        }
        
        int getQueryType() {
            // This returns the int from QueryType.getOrdinal, not the QueryType object. A record
            // built with QueryType.DEVICE thus reports whatever int DEVICE's getOrdinal gives.
            return myQueryType.getOrdinal();
        }
        
        //The stuff below are all strings for the generic criteria
        String getStringLabel() {
            // For example, this returns "Device(s) with status type" for the device status record
            // and "null" for the all-devices record.
            return myStringLabel;
        }
        
        String getNormalString() {
            return myNormalString;
        }
        
        String getHotString() {
            return myHotString;
        }
        
        String getInstruction() {
            return myInstruction;
        }
        
        String getErrorString() {
            return myErrorString;
        }
        
        //Stores the id of the criteria
        void setID(int anID) {
            // A later call simply overwrites the earlier ID; nothing checks that IDs are unique
            // across records.
            myID = anID;
        }
        
        /**
         * This returns 0 until setCriteriaID or setID has been called for the record.
         */
        int getID() {
            return myID;
        }
    }
}

package com.hp.mx.core.nodemanager;

import com.hp.mx.core.querymanager.TableModelHandler;
import com.hp.mx.core.tools.identification.associations.AssociationDataHandlerIfc;
import com.hp.mx.core.tools.identification.associations.RelationshipsPlugInParser;
import com.hp.mx.core.utilities.Semaphore;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxServerProperty;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Process-wide singleton created lazily by getDefaultManager; the association cache and the
 * relationship tables are static, so every caller shares them.
 */
public class NodeAssociationsManager {
  private static NodeAssociationsManager ourNodeAssociationsManager = null;
  
  // The following is used to determine whether or not to enable or disable
  // the use of topology as a persistent repository for misc debugging data
  private static boolean ourDebugRepositoryDisabled = false;

  private static DebugSubsystem myDebugLevel = 
      DebugOutput.getDebugSubsystem("ContainerDevice",
      "Turn this on to 20 to see simple container information - level 40 or more to see more detailed container information"); 

  /**
   * Maps Integer device key to NodeAssociations. All reads and writes lock on this map, and
   * deleteDeviceAssociations holds the lock across its whole walk so no other thread can reload an
   * entry halfway through.
   */
  private static HashMap ourObjectCache = new HashMap();
  
  // caches of the relationship data handlers and relationship types
  private static Hashtable nodeRelationshipDataHandlers;
  /**
   * Both relationship tables are reloaded on every construction, but construction only happens
   * once, from getDefaultManager.
   */
  private static Hashtable nodeRelationshipTypes;
  
  private NodeAssociationsRepositoryManager myRepositoryManager = null;
  private static boolean ourDemoMode = false;

  static {
    initializeRepositoryFlag();
  }

  
  // Get an instance of the default manager
  public static synchronized NodeAssociationsManager getDefaultManager()
      throws NodeAssociationsPersistenceException {
    if (null == ourNodeAssociationsManager) {
      // Demo mode is read only when the singleton is first built, so a later change to the setting
      // has no effect until restart.
      ourDemoMode = GlobalSettings.getProperty("Demo_Mode", "disabled")
                                  .equalsIgnoreCase("enabled");
      ourNodeAssociationsManager = new NodeAssociationsManager();
    }
    return ourNodeAssociationsManager;
  }

  /**
   * Method NodeAssociationManager.
   * @throws NodeAssociationsPersistenceException
   */
  private NodeAssociationsManager()
       throws NodeAssociationsPersistenceException {
         // The semaphore is static but assigned here, so isWriteLockForAssociationsAvailable and
         // releaseWriteLock need getDefaultManager to have run first.
         writeLockForAssociations = new Semaphore(0,1);
         // The following initializes the object which is the "broker" for storing the associations 
         myRepositoryManager = new NodeAssociationsRepositoryManager();
         // Types are loaded before handlers; startDeviceAssociations reads the handler table only,
         // without checking whether it has been loaded.
         initializeAssociationTypes();
         initializeAssociationDataHandlers(); 
  }

  protected void initializeAssociationTypes ()  throws NodeAssociationsPersistenceException  {
    RelationshipsPlugInParser rpiu = RelationshipsPlugInParser.getDefaultManager();
    nodeRelationshipTypes = rpiu.getRelationshipTypes();
  } 
  
  protected void initializeAssociationDataHandlers () throws NodeAssociationsPersistenceException {
    RelationshipsPlugInParser rpiu = RelationshipsPlugInParser.getDefaultManager();
    nodeRelationshipDataHandlers = rpiu.getRelationshipTypeDataHandlers();
  } 
  
  protected static boolean isDebugRepositoryDisabled() { return ourDebugRepositoryDisabled; }
  
  // The following method looks in the server properties to see if the
  // capability of using topology as a database for debug data is disabled
  private static void initializeRepositoryFlag() {
    // Reset first so a failed property read leaves the repository enabled; only the exact string
    // "1" disables it.
    ourDebugRepositoryDisabled = false;
    try {
      MxServerProperty properties = new MxServerProperty();
      String value = properties.getProperty("MX_DEBUG_REPOSITORY_DISABLED");
      if (value != null ) {
        if (value.equals("1")) { 
          ourDebugRepositoryDisabled = true;
        } 
      }  
    } catch (Exception e) {
      // Do nothing.  If it fails, it will be set to false by default anyway.
    } 
  }
  /**
   * Returns the cached associations for the device, loading them from the
   * repository if they are not cached yet.
   */
  public NodeAssociations getNodeAssociations(int deviceKey)
  { 
    NodeAssociations foundNodeAssociations = null;
    NodeAssociations curNodeAssociations = null;
    // The load and the put happen under the same lock, so two threads asking for the same uncached
    // key load it only once.
    synchronized (ourObjectCache) {
      curNodeAssociations = 
        (NodeAssociations)ourObjectCache.get(new Integer(deviceKey));

      if (curNodeAssociations == null) {
        // Whatever the repository returns is cached as is, and if that is null the next call loads
        // it again.
        curNodeAssociations = myRepositoryManager.loadDeviceAssociations(deviceKey);
        DebugOutput.log(myDebugLevel, 5, 
         new StringBuffer().append("Node Associations for ").append(deviceKey)
                     .append(" is null so tried loading from dB").toString()); 
        ourObjectCache.put(new Integer(deviceKey), curNodeAssociations);
      }
      try {
        foundNodeAssociations = curNodeAssociations;
      } catch (Exception e) {
        myDebugLevel.exception(e);
      }
    } // end the synchronized block
    return foundNodeAssociations;
  }

  
  public String getAssociatedSerialNumberDevicePropertyString() {
    return "compaq.devices.associatedserialnumber" ;
  }

  /**
   * Clears all device associations.
   */
  public void deleteDeviceAssociations(Device device) {

    try {
      synchronized (ourObjectCache) {
        // Be careful here when resetting associations.  This could cause a lot
        // of IUO if done recklessly.  Try to reset all device associations for this
        // device's container

        Device rootContainer = null;
        // A null device skips all work, including the topology repaint.
        if (device != null) {
          // First get the top most container device in this topology
          Device curParent = 
            getNodeAssociations(device.getDeviceDbKey()).getParent();
          // Walks parent links up to the outermost container. A parent cycle would loop forever,
          // since there is no visited set.
          while (curParent != null) {
            // We found a parent, set it as the current root container
            rootContainer = curParent;
            
            // SEE if this parent is also in a container
            curParent = 
              getNodeAssociations(curParent.getDeviceDbKey()).getParent();
          }

          // At this point, if rootContainer is null, go ahead
          // and check the container of this node itself
          if (rootContainer == null && 
            getNodeAssociations(device.getDeviceDbKey()).inContainer()) 
          {
            // Make it the root
            rootContainer = device.getContainer(13);
          }

          // If THAT was null, check the other container kind
          if (rootContainer == null && 
            getNodeAssociations(device.getDeviceDbKey()).inContainer()) 
          {
            // Make it the root
            rootContainer = device.getContainer(14);
          }

          // Invalidates every other device in the same outer container, so container views are
          // rebuilt from the repository.
          if (rootContainer != null) {
            // Get All devices in that container
            Vector listofDevKeys = myRepositoryManager.getAllDevsInContainer(
              rootContainer.getDeviceDbKey());

            if (listofDevKeys != null) {
              Enumeration dke = listofDevKeys.elements();
              while (dke.hasMoreElements()) {
                Integer relatedDevKey = (Integer)dke.nextElement();

                // Don't try to reset association if it is
                // the current device that we are working on
                // it is already being taken care of by the code below
                if (relatedDevKey.intValue() == 
                      device.getDeviceDbKey()) continue;
  
                // Get the devices related to this one
                // and remove those association objects
                resetDeviceAssociations(relatedDevKey); 
              }
            }
          } 

          // Reset the associations on the devices related to this one
          Vector assocDevices = 
            myRepositoryManager.getAssociatedDevices(device.getDeviceDbKey());

          // Neither the list returned here nor the one further down is null-checked, so a null
          // Vector throws and ends up in the catch below.
          for (int i=0; i<assocDevices.size(); i++)
          {
            DeviceAssociationObject dao = 
              (DeviceAssociationObject)assocDevices.elementAt(i);
  
            int myDeviceKey = dao.getDeviceKey();
  
            // Get the devices related to this one
            // and remove those association objects
            resetDeviceAssociations(myDeviceKey); 
  
            DebugOutput.log(myDebugLevel, 5, 
             new StringBuffer().append("Remove association for device ")
                               .append(myDeviceKey).toString());
              
          }

          // Now reset the devices that have an association of their own 
          // on this device.
          assocDevices = getDevicesThatHaveAssociations(
          device.getDeviceDbKey(), true);
          for (int i=0; i<assocDevices.size(); i++)
          {
            DeviceAssociationObject dao = 
              (DeviceAssociationObject)assocDevices.elementAt(i);
  
            int myDeviceKey = dao.getDeviceKey();
  
            // Get the devices related to this one
            // and remove those association objects
            resetDeviceAssociations(myDeviceKey); 
  
            DebugOutput.log(myDebugLevel, 5, 
             new StringBuffer().append("Remove association for device ")
                               .append(myDeviceKey).toString());
              
          }
          
          // Reset the view topo flag to launch a repaint
          TableModelHandler.notifyViewTopoHasChanged();
        }
      }
    } catch (Exception ex) {
      // A failure partway through leaves only some entries invalidated and skips the repaint.
      myDebugLevel.log(5, "Error clearing device associations");
      myDebugLevel.exception(ex);
    }  
  }

  // Only drops the cached associations; they are not reloaded here
  public void resetDeviceAssociations(int deviceKey) {
    synchronized (ourObjectCache) {
      ourObjectCache.remove(new Integer(deviceKey));
    }
  }
  /**
   * Drops the entry, then loads it again; the two steps are not atomic, so another thread may load
   * it in between.
   */
  public void reLoadDeviceAssociations(int deviceKey) {
    resetDeviceAssociations(deviceKey);   
    getNodeAssociations(deviceKey);
  }

  public void removeBladeFromTopology(int deviceKey) {
    myRepositoryManager.removeBladeFromTopology(deviceKey,
                        "ServerToEnclosure",
                        "MgmtProcToServer_Ilo",
                        "MgmtProcToEnclosure");
  }
   
  private static Semaphore writeLockForAssociations;

  public static boolean isWriteLockForAssociationsAvailable() {
      // Returns true only when the wait result is 0, which is taken to mean the lock was acquired.
      // A caller that gets true must later call releaseWriteLock.
      if (writeLockForAssociations.waitForSingleObject() == 0) {
        return true;
      }
      return false;
  }

  public static void releaseWriteLock() {
    writeLockForAssociations.releaseSemaphore (1);
  }
  /**
  * The query below goes an returns the device key of the device identified by 
  * the associated device serial number 
  * @param associatedDeviceSerialNumber
  * @return int 
  */
  public int getAssociatedDeviceKey(String associatedDeviceSerialNumber) {
    return myRepositoryManager.getAssociatedDeviceKey(associatedDeviceSerialNumber);
  }

  /**
  * The query below goes an returns the device key of the device identified by 
  * the associated device serial number and product type  
  * @param associatedDeviceSerialNumber, productType
  * @return int 
  */
  public int getAssociatedDeviceKey(String associatedDeviceSerialNumber, int productType) {
    return myRepositoryManager.getAssociatedDeviceKey(associatedDeviceSerialNumber, productType);
  }

  /**
   * The query below returns the device key of the device identified by 
   * the device key and the association type 
   * @param deviceKey, associationType
   * @return int
   */
   
    public int getAssociatedDeviceKey(int deviceKey, String associationType) {
        return myRepositoryManager.
                getAssociatedDeviceKey(deviceKey, associationType);
    }

  /**
  * The query below gets devices (through their associations vectors on the remote end) 
  * that have associations with the device key
  * @param deviceKey
  * @return Vector 
  */
   
    public Vector getDevicesThatHaveAssociations(int deviceKey, 
                    boolean includeMgmtServerAssocObjects) {
        return myRepositoryManager.getDevicesThatHaveAssociations(deviceKey, 
                                        includeMgmtServerAssocObjects);
    }

  /**
   * This query returns devices that are within the container or enclosure, 
   * as identified by the device key
   * @param devKey
   * @return Vector
   */
    public Vector getAllDevsInContainer(int devKey) {
        return myRepositoryManager.getAllDevsInContainer(devKey);
    }
    
    /**
     * A method to close connection, statements and resultset in an associations object 
     * @param myConnection
     * @param myStatement
     * @param myResultSet
     */
    
    public void releaseConnections(Connection myConnection, Statement myStatement, ResultSet myResultSet) {
        myRepositoryManager.releaseConnections(myConnection, myStatement, myResultSet);
    }

       
/**  
 * For reconstructing a container, we're going to set a new rack
 * id for each device affected by this change.
 * @param deviceKey, rackId
 * 
 */
    public void setNewRack(int deviceKey, int rackId) {
        myRepositoryManager.setNewRack(deviceKey, rackId);
        return;
    }


  /**
     * @param enclosureDeviceKey
     */
    public void removeEnclosureFromTopology(int enclosureDeviceKey) {
        myRepositoryManager.removeEnclosureFromTopology(enclosureDeviceKey);

        
    }
    
    /**
     * The repository is written first and the cache patched afterwards under the lock; a null
     * argument is ignored.
     */
    public void update(NodeAssociations na) {
        if (na == null) return;
        DebugOutput.log(myDebugLevel, 5, "In NodeAssociationsManager update, about to update in repository");  
        myRepositoryManager.update(na);
        DebugOutput.log(myDebugLevel, 5, "After NodeAssociationsManager update, finished updating in repository");  
        synchronized (ourObjectCache) {
          NodeAssociations curNodeAssociations = 
            (NodeAssociations)ourObjectCache.get(new Integer(na.getDeviceKey()));
          if (curNodeAssociations == null) {
            // A cache miss loads the row just written and then copies the fields over it anyway;
            // the result stays cached whether or not it was present before.
            curNodeAssociations = myRepositoryManager.loadDeviceAssociations(na.getDeviceKey());
          } 
          // Only these layout and container fields are copied onto the cached object, so any other
          // field keeps its earlier value.
          curNodeAssociations.setInContainer(na.inContainer());
          curNodeAssociations.setMaxNumItems(na.getMaxNumItems());
          curNodeAssociations.setParent(na.getParentDeviceKey());
          curNodeAssociations.setSlotNumber(na.getSlotNumber());
          curNodeAssociations.setMmHeight(na.getMmHeight());
          curNodeAssociations.setMmWidth(na.getMmWidth());
          curNodeAssociations.setMmDepth(na.getMmDepth());
          curNodeAssociations.setNumBladeSlotsUsed(na.getNumBladeSlotsUsed());
          curNodeAssociations.setHasLeftSwitchSlot(na.hasLeftSwitchSlot());
          curNodeAssociations.setHasRightSwitchSlot(na.hasRightSwitchSlot());
          curNodeAssociations.setHasLeftSwitch(na.hasLeftSwitch());
          curNodeAssociations.setHasRightSwitch(na.hasRightSwitch());
          curNodeAssociations.setMaxNumItemsXDir(na.getMaxNumItemsXDir());
          curNodeAssociations.setMaxNumItemsYDir(na.getMaxNumItemsYDir());
          curNodeAssociations.setNumBladeSlotsUsedXDir(na.getNumBladeSlotsUsedXDir());
          curNodeAssociations.setNumBladeSlotsUsedYDir(na.getNumBladeSlotsUsedYDir());

          ourObjectCache.put(new Integer(na.getDeviceKey()),curNodeAssociations);
        }  // end the synchronized block

    } 

    public void deleteBothEntriesForThisDeviceAndAssocType (int deviceKey, 
    String associationType) {
         myRepositoryManager.deleteBothEntriesForThisDeviceAndAssocType( 
         deviceKey, associationType);  
    }  // deleteBothEntriesForThisDeviceAndAssocType


  public Vector   getAssociatedDevicesUsingATNs (String associationType) {
    return myRepositoryManager.getAssociatedDevicesUsingATNs(associationType);
  }

  public void deleteDimensionInformation(int deviceKey, String objId) {
    myRepositoryManager.deleteDimensionInformation(deviceKey, objId);     
  }
  /* -------------------------------------------------------------------------
   * Device specific handling is delegated to the association data handlers
   * configured for the device's product type; this class has no device
   * specific logic.
   * -------------------------------------------------------------------------*/
   
    public void startDeviceAssociations(int deviceKey) {
        // Throws NullPointerException if no device exists for the key or it has no product type
        // string.
        Device d = Device.getDeviceById(new Integer (deviceKey));
        String productType = d.getProductTypeStr();
        Vector v = new Vector();
        Vector associationType = new Vector();
        
        DebugOutput.log(myDebugLevel, 5,
            new StringBuffer().append("In Start Device Associations for ")
            .append(d).toString());
        
        // Handlers whose product type matches are collected to run; every other handler is offered
        // for cleanup on this device.
        Enumeration e = nodeRelationshipDataHandlers.elements();
        
        while (e.hasMoreElements()) {
            DeviceAssociationObject dao = (DeviceAssociationObject) e.nextElement();
            if (productType.equalsIgnoreCase(dao.getProductType())) {
                v.add(dao.getHandlerName());
                associationType.add(dao.getAssociationType());
            } else
                checkRemoteEndpointForcleanUpAssociations(dao.getHandlerName(), d);
        }
        
        // v and associationType are filled in step, so index i pairs a handler class with its
        // association type.
        for (int i=0; i<v.size();i++) {
            DebugOutput.log(myDebugLevel, 5, 
                new StringBuffer().
                append("ASSOCIATION Data Handler Name : ").append(v.get(i)).toString());
            // Creates a new handler instance by reflection for each call, which needs a public
            // no-arg constructor. Failures are dropped silently so the other handlers still run.
            try {
                Class handlerClass = Class.forName((String)v.get(i));
                AssociationDataHandlerIfc adh = (AssociationDataHandlerIfc) handlerClass.newInstance();
                // set the association type that defines the behavior of the handler for this case
                adh.setAssociationType((String)associationType.get(i));
                adh.getAssociationData(d); 
            } catch (Exception ex) {
                // Do nothing...Just wait for next time
            }
        }
        // Trigger a repaint of the topology view
        TableModelHandler.notifyViewTopoHasChanged();
    }

    /**
     * Cleans up only if no associated remote device matches a handler with the same name, product
     * type and model prefix.
     */
    public void checkRemoteEndpointForcleanUpAssociations(String handlerName, Device d) {
        Vector remoteDevs = myRepositoryManager.getAssociatedDevices(d.getDeviceDbKey());    
        if (remoteDevs!=null) {
            Enumeration e = remoteDevs.elements();
            while (e.hasMoreElements()) {
                String productSubType;
                String productType;
                
                DeviceAssociationObject da = (DeviceAssociationObject)e.nextElement();
                Device assocDev = Device.getDeviceById (new Integer(da.getDeviceKey()));
                if (assocDev == null) {
                    continue;
                }
                productType = assocDev.getProductTypeStr();
                productSubType = assocDev.getProductSubTypeStr();
                String productName = assocDev.getProductModel();

                Enumeration handlersEnum = nodeRelationshipDataHandlers.elements();
                while (handlersEnum.hasMoreElements()) {
                    DeviceAssociationObject curHandler = 
                            (DeviceAssociationObject)handlersEnum.nextElement();
                    DebugOutput.log(myDebugLevel, 35, 
                        new StringBuffer().append("Check remote dev ")
                        .append(da.getDeviceKey()).append(" cur handler ")
                        .append(curHandler.getHandlerName()).toString());
                    DebugOutput.log(myDebugLevel, 55, 
                            new StringBuffer().append("clean check : Product Name : >").append(productName)
                        .append("< prd type : ").append(productType)
                        .append(" prd subtype : ")
                        .append(productSubType).toString());
                    DebugOutput.log(myDebugLevel, 55, 
                            new StringBuffer().append("clean check : Handler Prod Name : >")            
                            .append(curHandler.getProductModel())
                            .append("<  type : ").append(curHandler.getProductType())
                            .append(" prd subtype : ")
                            .append(curHandler.getProductSubType()).toString());
                    // Model matching is a case-insensitive prefix test; a null or empty handler
                    // model, or a null device model, matches any device.
                    if (curHandler.getHandlerName().equals(handlerName)&&       //names match
                            (productType == null ? curHandler.getProductType() == null
                                : productType.equalsIgnoreCase(curHandler.getProductType())) &&  //types match
                            ((curHandler.getProductModel() == null ) ||              // no model defined
                            curHandler.getProductModel().length() == 0  ||          // no model defined but string emty
                            productName == null ||                     // don't care what prod name is
                            (productName != null &&  //if value is set then check it
                            productName.toLowerCase().startsWith (curHandler.getProductModel().toLowerCase()))) ) {
                            DebugOutput.log(myDebugLevel, 15, 
                                new StringBuffer().append("won't clean for ").append(handlerName)
                                .append(" since it has a remote enpoint on this node ")
                                .append(da.getDeviceKey()).toString());                                                                       
                        // At least one remote endpoint still needs this handler's data, so cleanup
                        // is skipped.
                        return;
                    }
                }
            }
        }
        
        // Still here, so clean up association data...
        cleanUpAssociations(handlerName, d);
    }                                                                             
    
    public void cleanUpAssociations(String handlerName, Device d) {
        try {
            DebugOutput.log(myDebugLevel, 15, 
                new StringBuffer().append("Cleaning old association data for handler ")
                .append(handlerName).append(" on ")
                .append(d.getDeviceName()).toString());
            Class handlerClass = Class.forName(handlerName);
            AssociationDataHandlerIfc adh = (AssociationDataHandlerIfc) handlerClass.newInstance();
            // Runs on a new handler instance; any exception is logged and not passed on.
            adh.cleanUpAssociationData(d);
        } catch (Exception e) {
             myDebugLevel.exception(e);
        }
    }

}

package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.querymanager.TableModelHandler;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/** A NodeAssociations is a Java Object that contains all of the 
 *  information about a Device object: its associations with other devices,
 *  its place in a container and the topology tree of the devices it holds.
 */
public class NodeAssociations implements Serializable, Cloneable {

// Members ------------------------------------------------------------

  private MxObjectID myMxNodeId;
  private int myDeviceKey = 0;
  
  /**	The Serial Version UID to distinguish between different versions
  of the class, used for serialization. */
  static final long serialVersionUID = -8770474563015160362L;
  
  // Set up variables for the rack topology    
  private DefaultMutableTreeNode topologyTree = null;
  
  /** Boolean whether this item is being managed in a container or not. */
  private boolean inContainer = false; 
  
  /** The device key of the parent device that is "holding" this node,
   *  -1 when there is none.
   */    
  private int parentDeviceKey = -1;
  private int maxNumItems = 0; // The max number of items this can hold
  private int maxNumItemsXDir = 1; // The max number of items in X Direction
  private int maxNumItemsYDir = 0;
  private int switchesCombination = 0;
  
  private boolean leftSwitchSlotPresent = false;
  private boolean leftSwitchPresent = false;
  private boolean rightSwitchSlotPresent = false;
  private boolean rightSwitchPresent = false;

  
  /** The height of the node (device) the object is referencing. 
   *  -1 means not yet populated.
   */
  private int mmHeight = -1;
  
  /** The width of the node (device) the object is referencing. 
   *  -1 means not yet populated.
   */
  private int mmWidth = -1;
  
  /** The depth of the node (device) the object is referencing. 
   *  -1 means not yet populated.
   */
  private int mmDepth = -1;
  
  /** Slot Number in the Chassis, so we know which slot index to correlate
   *  to a device 
   */
  private int slotNumber = -1;
  
  /** Number of Blade slots used by a blade. */
  private int numBladeSlotsUsed = 1;
  private int numBladeSlotsUsedXDir = 1;
  private int numBladeSlotsUsedYDir = 1;
  
  /** Device key of the neighbor above this item, -1 when there is none. */
  private int topNeighborDeviceKey = -1;
  
  /** Device key of the neighbor below this item, -1 when there is none. */
  private int bottomNeighborDeviceKey = -1;
  
  private boolean isTopMostItem = false;
  private boolean isBottomMostItem = false;

  /** Source - where this association came from. */
  private String source = "";

  /** What other devices is this one associated with, held as 
   *  DeviceAssociationObjects.
   */
  private Vector myAssociations = null;

  
  /** The level for the debugging subsystem. */
  private static final DebugSubsystem myDebugLevel = DebugOutput.getDebugSubsystem(
    "ServerSideRackTopology", 
    "Turn this on to see server side rack topology information"
  );


// Constructors -------------------------------------------------------
  
  /**Constructor - with pre-existing deviceKey */
  public NodeAssociations(int deviceKey){
    
    DebugOutput.log( myDebugLevel, 20, "Creating a new node associations object for " +
        deviceKey);
    myDeviceKey = deviceKey;    
    myAssociations = new Vector();    
  } 
  
  // Constructor
  public NodeAssociations(){
    myAssociations = new Vector();    
  } 
  

// Cloning
  
  public Object clone() {
    DebugOutput.log( myDebugLevel, 70, "In CLONE method for NodeAssociations " +
        getDeviceKey() );
    DefaultMutableTreeNode clonedTopologyTree = null;
    DefaultMutableTreeNode clonedTreeNode = null;
    DefaultMutableTreeNode treeNode = null;
    DefaultMutableTreeNode parentNode = null;
    DefaultMutableTreeNode childNode = null;
    Hashtable clonedNodes = new Hashtable();
    
    // We create a new object with cloned content of the existing NodeAssociations
    // object.  Then, we receive this new object in the calling method.  
    NodeAssociations clonedObj = new NodeAssociations();
      clonedObj.setDeviceKey( getDeviceKey() );
      clonedObj.setInContainer( inContainer() );
      clonedObj.setParent( getParentDeviceKey() );
    
      if ( getContainerDeviceTree() != null) {
        int index = 0;
        // A preorder walk always visits a parent before its children. The root therefore comes
        // first and sets clonedTopologyTree before any child needs it.
        Enumeration e = getContainerDeviceTree().preorderEnumeration(); 
        while ( e.hasMoreElements() ) {
          treeNode = (DefaultMutableTreeNode) e.nextElement();
          DebugOutput.log(myDebugLevel, 70, "PREORDER ENUMERATION : TreeNode : " + 
              treeNode.toString() );
          parentNode = (DefaultMutableTreeNode) treeNode.getParent();
          if (parentNode == null) {
            DebugOutput.log(myDebugLevel, 70, " This node is the root " + treeNode.toString() );
            // DefaultMutableTreeNode.clone is shallow. It returns a node with no parent and no
            // children that shares the user object, so the copy has to be linked back into a tree
            // by hand.
            clonedTopologyTree = (DefaultMutableTreeNode) treeNode.clone();
            clonedTopologyTree.setUserObject( (Integer) treeNode.getUserObject() );
            clonedNodes.put(treeNode, clonedTopologyTree);
          } else {
            DebugOutput.log(myDebugLevel, 70, " adding this child to the tree " +
                treeNode.toString() );
            DebugOutput.log(myDebugLevel, 70, " This child's parent is " + 
                parentNode.toString() );
            clonedTreeNode = (DefaultMutableTreeNode) treeNode.clone();
            clonedTreeNode.setUserObject( (Integer) treeNode.getUserObject() );
            clonedNodes.put(treeNode, clonedTreeNode);
            // Each original node is mapped to its copy, so a child is attached under the copy of
            // its own parent. A child is only attached when that copy is found.
            childNode = (DefaultMutableTreeNode) clonedNodes.get(parentNode);
            DebugOutput.log(myDebugLevel, 70, " Copy of the parent node " + childNode);
            if (childNode != null) {
              childNode.add(clonedTreeNode);                        
            }
          }
        } // end while
        clonedObj.setContainerDeviceTree(clonedTopologyTree);
      }
      
      clonedObj.setSlotNumber(getSlotNumber());
      clonedObj.setMmHeight( getMmHeight() );
      clonedObj.setMmWidth( getMmWidth() );
      clonedObj.setMmDepth( getMmDepth() );
      clonedObj.setMaxNumItems( getMaxNumItems() );
      clonedObj.setTopMostItem(isTopMostItem());
      clonedObj.setTopNeighborDeviceKey( getTopNeighborDeviceKey() );
      clonedObj.setBottomMostItem( isBottomMostItem() );
      clonedObj.setBottomNeighborDeviceKey( getBottomNeighborDeviceKey() );
      clonedObj.setMaxNumItemsXDir( getMaxNumItemsXDir() );
      clonedObj.setMaxNumItemsYDir( getMaxNumItemsYDir() );
      clonedObj.setNumBladeSlotsUsed( getNumBladeSlotsUsed() );
      clonedObj.setNumBladeSlotsUsedXDir( getNumBladeSlotsUsedXDir() );
      clonedObj.setNumBladeSlotsUsedYDir( getNumBladeSlotsUsedYDir() );
      clonedObj.switchesCombination = switchesCombination;
      clonedObj.setHasLeftSwitchSlot( hasLeftSwitchSlot() );
      clonedObj.setHasLeftSwitch( hasLeftSwitch() );
      clonedObj.setHasRightSwitchSlot( hasRightSwitchSlot() );
      clonedObj.setHasRightSwitch( hasRightSwitch() );
      clonedObj.myAssociations = (Vector) myAssociations.clone();
      
      return clonedObj;      
  } // end of clone

  
// Methods and Getters/Setters  

  public Vector getAssociations() { return myAssociations; }
  
  /** Adds on to the NodeAssociations object a new DeviceAssociationObject
   *  relating deviceKey1 to deviceKey2 with the given association type,
   *  unless an identical association is already present.
   */
  public void setTheAssociation(int deviceKey1, int deviceKey2, String associationType, 
      boolean isThisTwoWay) {
    DebugOutput.log( myDebugLevel, 5, "In NodeAssociations SetTheAssociation for DK1 " + 
          deviceKey1 + " DK2: " + deviceKey2 + " ATN : " + associationType);    
    // Two associations count as the same when the type matches ignoring case and both keys match
    // in the same order. An association from 5 to 7 therefore does not block one from 7 to 5. The
    // two-way flag plays no part in this check.
    for ( int i = 0; i < myAssociations.size(); i++) {
      DeviceAssociationObject dao =  (DeviceAssociationObject)myAssociations.elementAt(i);
      // if we hit the return at any point, do NOT re-add the object
      if ( dao.getAssociationType().equalsIgnoreCase(associationType) && 
          dao.getDeviceKey() == deviceKey1 && dao.getAssociatedDeviceKey() == deviceKey2) {
          return; }
    } // end for
    DeviceAssociationObject dao =  new DeviceAssociationObject (
        deviceKey1, deviceKey2, associationType, isThisTwoWay);
    myAssociations.add(dao);        
  }
      
  /** Determines if the Enclosure object has any children items within it. */
  public boolean hasChildren( int deviceKey ){
    Device.getDeviceById( new Integer( deviceKey ) );
    boolean deviceHasChildren = false;
    // does the container device have any children in the tree?
    deviceHasChildren = ( 0 == getContainerDeviceTree().getChildCount() ) ? false : true;    
    return (deviceHasChildren);
  } 
  
  /** Gets the device at the given slot number of this enclosure. */
  public Device getDeviceBySlotNumber( int slotNumber ){
    // This looks the slot up in the enclosure whose key this object holds.
    return getDeviceAtSlotNumber( myDeviceKey, slotNumber );
  }
  
  public String getSource() { return source; }  
  public void setSource(String objId) { source = objId; }

  public void setMaxNumItems( int maxNum) { maxNumItems = maxNum; }
  public int getMaxNumItems(){ return maxNumItems; } 
  
  public void setMaxNumItemsXDir( int maxNumXDir) { maxNumItemsXDir = maxNumXDir; }
  public int getMaxNumItemsXDir(){ return maxNumItemsXDir; }  
  public void setMaxNumItemsYDir( int maxNumYDir) { maxNumItemsYDir = maxNumYDir; }
  public int getMaxNumItemsYDir(){ return maxNumItemsYDir; } 
  
  public int getDeviceKey(){  return myDeviceKey; }   
  public void setDeviceKey( int deviceKey ){ myDeviceKey = deviceKey; }
  
  public void setHasLeftSwitchSlot(boolean value) { leftSwitchSlotPresent = value; }
  public boolean hasLeftSwitchSlot() { return leftSwitchSlotPresent; }  
  public void setHasLeftSwitch(boolean value) { leftSwitchPresent = value; }
  public boolean hasLeftSwitch() { return leftSwitchPresent; }  
  public void setHasRightSwitchSlot(boolean value) { rightSwitchSlotPresent = value; }  
  public boolean hasRightSwitchSlot() { return rightSwitchSlotPresent; }
  public void setHasRightSwitch(boolean value) { rightSwitchPresent = value; }  
  public boolean hasRightSwitch() { return rightSwitchPresent; }
    
  /** Method to determine if a device is in a container or not. */
  public boolean inContainer() {
    return inContainer;
  }
  
  public void setInContainer(boolean value) {
    inContainer = value;
  }
  
  /** Method to return the device that contains this one, or its parent. */
  public Device getParent() {
    return Device.getDeviceById( new Integer( parentDeviceKey ) );
  }
  
  public int getParentDeviceKey(){ return parentDeviceKey; }
  public void setParent( int deviceKey ){
    parentDeviceKey = deviceKey;
  }
  
  public int getNumBladeSlotsUsed(){ return numBladeSlotsUsed; }
  public void setNumBladeSlotsUsed( int bladeSlotsUsed ){
    numBladeSlotsUsed = bladeSlotsUsed;
  }
  
  public int getNumBladeSlotsUsedXDir(){ return numBladeSlotsUsedXDir; }
  public void setNumBladeSlotsUsedXDir( int bladeSlotsUsedXDir ){
    numBladeSlotsUsedXDir = bladeSlotsUsedXDir;
  }
  
  public int getNumBladeSlotsUsedYDir(){ return numBladeSlotsUsedYDir; }
  public void setNumBladeSlotsUsedYDir( int bladeSlotsUsedYDir ){
    numBladeSlotsUsedYDir = bladeSlotsUsedYDir;
  }
  
  public void setTopNeighborDeviceKey( int deviceKey ){
    topNeighborDeviceKey = deviceKey;
  }
  public int getTopNeighborDeviceKey(){ return topNeighborDeviceKey; }
  
  public void setBottomNeighborDeviceKey( int deviceKey ){
    bottomNeighborDeviceKey = deviceKey;
  }
  public int getBottomNeighborDeviceKey(){ return bottomNeighborDeviceKey; }
  
  public void setTopMostItem(boolean value) { isTopMostItem = value; }
  public boolean isTopMostItem() { return isTopMostItem; }
  
  public void setBottomMostItem(boolean value) { isBottomMostItem = value; }
  public boolean isBottomMostItem() { return isBottomMostItem; }
  
  public int getMmHeight(){ return mmHeight; }
  public void setMmHeight( int height ){  mmHeight = height;  }
      
  public int getMmWidth(){ return mmWidth; }
  public void setMmWidth( int width ){  mmWidth = width;  }
      
  public int getMmDepth(){  return mmDepth;  }
  public void setMmDepth( int depth ){  mmDepth = depth;  }
  
  public int getSlotNumber(){ return slotNumber;  }
  public void setSlotNumber( int slotNumber ){ this.slotNumber = slotNumber; }
  
  /** Method to set the switch objects (or which switches are actually there in the 
   *  chassis (backplane) and which just have room for switches, basically
   *  set the switch boolean values from the combination passed in
   */
  public void setSwitchApis( int switchesPresent ){
    switchesCombination = switchesPresent;
    switch (switchesPresent) {
    case 0 : { setHasLeftSwitch(false);setHasLeftSwitchSlot(false);
               setHasRightSwitch(false);setHasRightSwitchSlot(false); break;}
    case 1 : { setHasLeftSwitch(false);setHasLeftSwitchSlot(false);
               setHasRightSwitch(true);setHasRightSwitchSlot(true); break;}
    case 2 : { setHasLeftSwitch(true);setHasLeftSwitchSlot(true);
               setHasRightSwitch(false);setHasRightSwitchSlot(false); break;}
    case 3 : { setHasLeftSwitch(true);setHasLeftSwitchSlot(true);
               setHasRightSwitch(true);setHasRightSwitchSlot(true); break;} 
    default : { setHasLeftSwitch(false);setHasLeftSwitchSlot(false);
                setHasRightSwitch(false);setHasRightSwitchSlot(false); break;} 
    }
  }
  public int getSwitchesPresent(){ return switchesCombination; }
  
  
  /** Method that returns the Device object of the device that is at the 
   *  specified slot number, on the assumption that it is in the chassis
   *  with the device key passed in. 
   */
  public Device getDeviceAtSlotNumber( int enclDeviceKey, int slotNumber ){
    DeviceAssociationObject dao = null;    
    Device retDev = null;
    try {
      NodeAssociationsManager myNodeAssociationsManager = 
        NodeAssociationsManager.getDefaultManager();
      // These are the associations reported for the enclosure key. Each entry's own device key is
      // the candidate that may sit in the slot.
      Vector bladeVec = myNodeAssociationsManager.
          getDevicesThatHaveAssociations( enclDeviceKey, true );
      NodeAssociations na = null;      
      for (int i=0; i < bladeVec.size(); i++) {
          dao = (DeviceAssociationObject)bladeVec.elementAt(i);
          Device tmpDev = Device.getDeviceById( new Integer(dao.getDeviceKey()) );
          // Entries whose device can no longer be found, or that have no NodeAssociations, are
          // skipped rather than matched.
          if (tmpDev!=null) {
            na = myNodeAssociationsManager.getNodeAssociations( dao.getDeviceKey() );
            // The first device whose slot number matches is returned. Later devices with the same
            // slot are never seen.
            if (na != null && na.getSlotNumber() == slotNumber) {
              retDev = tmpDev;
              return retDev;
            }
          }
      } // end for
    } catch ( NodeAssociationsPersistenceException nape) {
      // for now, do nothing...
    }    
    return retDev;
  }
  
  /** Returns the tree used to show the hierarchy built, for containers, currently.
   *  Each node in the tree is a device key, wrapped in an Integer.
   */
  public DefaultMutableTreeNode getContainerDeviceTree() {
    // The dump only runs when level 20 is enabled, so the child strings are not built on normal
    // calls. The tree itself is returned either way.
    if ( topologyTree != null && myDebugLevel.check( 20 ) ) {
      DebugOutput.log( myDebugLevel, 20, "Getting the container Device tree ");
      DebugOutput.log( myDebugLevel, 20, "The Root : " + 
          ( (DefaultMutableTreeNode) topologyTree.getRoot() ).getUserObject() );
      for (int i = 0; i < topologyTree.getChildCount(); i++) {
        DebugOutput.log( myDebugLevel, 20, "Printing the topology tree children " + 
            topologyTree.getChildAt(i).toString() );
      }
    } 
    return topologyTree;
  }

  /** The setter for the container device tree. */
  public void setContainerDeviceTree( DefaultMutableTreeNode theTree ) {
    topologyTree = theTree;
  }

  /** Sets up a tree, assuming this Device (or NodeAssociations object) 
   *  represents the container device in the hierarchy, if none exists yet.
   *  
   * @param deviceKey - device key of the root node
   */
  public void initializeTopologyTree(int deviceKey) {
    // An existing tree is kept, so calling this again never replaces the root or drops children.
    // The deviceKey is only used the first time.
    if (topologyTree == null) {
      topologyTree = new DefaultMutableTreeNode( new Integer(deviceKey) );
    }
    DebugOutput.log(myDebugLevel, 20, "Initialized the tree for device ID : " + 
        deviceKey);
  }

  /** Adds to the tree as a child of the root node (this Device object)
   *  a new Device object, one that this Device object contains, unless
   *  it is already there.
   *  
   * @param deviceKey - device key of the device to add
   */
  public void addDeviceToTopologyTree(int deviceKey) {
    // add the device to the tree as a node of the container device's tree
    DebugOutput.log(myDebugLevel, 20, "Trying to add device " + deviceKey + 
        " into the topology tree for " + getDeviceKey());
    // Duplicates are found by comparing each direct child's Integer user object with deviceKey.
    // Adding the same key twice leaves a single node.
    if (topologyTree != null) { //should be non null unless not initialized yet
      int treeCount = topologyTree.getChildCount();
      int treeChildDeviceKey = -1;
      for(int i = 0; i < treeCount; i++) { 
        treeChildDeviceKey = ( (Integer) 
            ( (DefaultMutableTreeNode) topologyTree.getChildAt(i) ).getUserObject() 
                ).intValue();
        if (treeChildDeviceKey == deviceKey) { return; }
      }
    } else {
      // With no tree yet, this object's own key becomes the root, and the new device is placed as
      // its first child.
      initializeTopologyTree( getDeviceKey() );
    }

    DefaultMutableTreeNode childNode = new DefaultMutableTreeNode( 
        new Integer(deviceKey) );
    topologyTree.add(childNode);    
    // Any failure while printing the debug tree is swallowed, so the add itself is never undone by
    // logging.
    try {
    this.printDebugTreeInformation(NodeAssociationsManager.getDefaultManager());
    } catch (Exception e) {
    }
  }

  /** Adds the enclosure's tree node to this topology tree, placed between
   *  its top and bottom neighbors so that their relative order is kept.
   */
  public void addTreeNodeToTopologyTree( 
      Device theEnclosure, Device topEnclosure, Device bottomEnclosure) {
    // Every branch below runs inside this try. An exception part way through is logged and the
    // tree is left in whatever partial state it reached.
    try {      
      if (myDebugLevel.check( 20 )) {
        DebugOutput.log(myDebugLevel, 20, "\n\n\n" + 
          "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");          
        DebugOutput.log(myDebugLevel, 20, 
            "                Adding Tree Nodes to Topology Tree        ");        
        DebugOutput.log(myDebugLevel, 20, 
        "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
        // This line runs before the null checks and reads topologyTree when level 20 is on. The
        // root must already exist by then.
        DebugOutput.log( myDebugLevel, 20, "ROOT OF THE TOPOLOGY TREE : " + 
          topologyTree.getRoot().toString() );    
      }
      if ( theEnclosure == null ) { return; }
      
      NodeAssociationsManager myNodeAssociationsManager = 
        NodeAssociationsManager.getDefaultManager();
      NodeAssociations theEnclDA = 
        myNodeAssociationsManager.getNodeAssociations( theEnclosure.getDeviceDbKey() );
      // Each enclosure's own topology root is the node placed into this tree. Its children, such
      // as the blades, move along with it as a subtree.
      DefaultMutableTreeNode childNode = theEnclDA.getContainerDeviceTree();      
      DefaultMutableTreeNode top = null, bottom = null; 
      NodeAssociations topDA = null, bottomDA = null;   
      int index = 0;  
      
      if (childNode==null) { 
        DebugOutput.log(myDebugLevel, 20, 
            "Container Tree for Child Node is null " + theEnclosure.toString() );
        return; 
      }        

      if (topEnclosure != null) {          
          topDA = myNodeAssociationsManager.getNodeAssociations( topEnclosure.getDeviceDbKey() );              
          top = topDA.getContainerDeviceTree();
          DebugOutput.log(myDebugLevel, 20, "GOING TO ADD enclosures 1: " + topEnclosure.getDeviceName() +
              " and '" + top + "'");
      } // end if topEncl
          
        DebugOutput.log(myDebugLevel, 20, "GOING TO ADD enclosures 2: " + theEnclosure.getDeviceName() +
            " and '" + childNode + "'");
        if (bottomEnclosure != null) {            
            bottomDA = myNodeAssociationsManager.getNodeAssociations( bottomEnclosure.getDeviceDbKey() );            
            bottom = bottomDA.getContainerDeviceTree();
            DebugOutput.log(myDebugLevel, 20, "GOING TO ADD enclosures 3: " +
                bottomEnclosure.getDeviceName() + " and '" + bottom + "'");
        } // end if bottomEncl
      
      DebugOutput.log(myDebugLevel, 20, "Tree Nodes : Top is " + top + " and middle " +
          childNode + " and bottom " + bottom);
      // Four cases follow, based on which neighbor trees were found. The top-only and bottom-only
      // cases treat the middle as the last or first item in the rack. With no neighbors the middle
      // stands alone. With both neighbors the node is placed between them.
      if (top == null && bottom != null) { // add or test center                        
        DebugOutput.log( myDebugLevel, 20, "1 Top node is null so middle must be the first one in the rack" );
        if (!doesTreeNodeExist(childNode)) {
          // Position 0 makes the middle the first item of the rack, matching the topmost flag set
          // next.
          topologyTree.insert(childNode, 0);
          theEnclDA.setTopMostItem(true);
          theEnclDA.setTopNeighborDeviceKey(-1);
          DebugOutput.log(myDebugLevel, 20, "2 Middle node did not exist in the rack tree so" +
              " added it and set topmost property to true and top neighbor to -1" );
          // The null test comes after doesTreeNodeExist, which returns false for null. A null
          // bottom still falls to the else branch, where it is guarded again.
          if (!doesTreeNodeExist(bottom)  && bottom != null) {
            // DefaultMutableTreeNode.insert first detaches a node from any former parent.
            // Inserting a node is therefore also how it is moved.
            topologyTree.insert( bottom, topologyTree.getIndex( childNode ) + 1 );              
            DebugOutput.log(myDebugLevel, 20, "3 Bottom neighbor does not exist and so inserted it at " +
                "index 1" );
          } else {
            int topNeighborDK = bottomDA.getTopNeighborDeviceKey();
            DebugOutput.log(myDebugLevel, 20, "4 Bottom node does exist and its top neighbor " +
                "device key is " + topNeighborDK );
            if ( topNeighborDK != 
              theEnclosure.getDeviceDbKey() && bottom != null) {
              // The neighbor key is updated before the position check, so the moves below already
              // see the new link.
              bottomDA.setTopNeighborDeviceKey(theEnclosure.getDeviceDbKey());              
              int middleIndex = topologyTree.getIndex(childNode);
              if (topologyTree.getIndex(bottom) != (middleIndex + 1)) {
                // bottom exists in the tree but is out of place, so move bottom and
                // its neighbors to after middle
                DebugOutput.log(myDebugLevel, 20, "5a Bottom exists in the tree but is out of place so" +
                    " moving it and neighbors to after middle");
                moveNodeAndOtherNeighborsToAfterAnotherNode( 
                    topologyTree, bottom, childNode, myNodeAssociationsManager);
              }
              DebugOutput.log(myDebugLevel, 20, "5 Made the bottom encl to be next to the middle encl");
            } else {
              DebugOutput.log(myDebugLevel, 20, "6 Bottom node was the neighbor of middle so do nothing");              
            }
          }
          // This uses bottomEnclosure directly. In this branch a non-null bottom tree came from a
          // non-null bottomEnclosure.
          theEnclDA.setBottomNeighborDeviceKey(bottomEnclosure.getDeviceDbKey());
        } else {
          // When the middle is already in the tree, only its topmost flag is checked. Its neighbor
          // keys are left unchanged.
          if (!theEnclDA.isTopMostItem()) {
            DebugOutput.log(myDebugLevel, 20, "7 Middle node exists and is not the topmost item");
            // move this and all its neighbors to the top of the tree
            moveNodeAndOtherNeighborsToTopOfTree( childNode, myNodeAssociationsManager);              
          }
        }     
        DebugOutput.log(myDebugLevel, 20, "\n" + 
            "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");            
          DebugOutput.log(myDebugLevel, 20, 
          "          END of Adding Tree Nodes to Topology Tree        ");
          
          DebugOutput.log(myDebugLevel, 20, 
          "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%" + "\n");     
          printDebugTreeInformation(myNodeAssociationsManager);
        return;
      } else if (bottom == null && top != null) {
        DebugOutput.log( myDebugLevel, 20, "9 The bottom node is null so middle node must be the last one in the rack" );
        if (!doesTreeNodeExist(childNode)) {
          DebugOutput.log(myDebugLevel, 20, "10 Middle node does not exist in the tree");
          // add appends the node, so the middle becomes the last item of the rack.
          topologyTree.add(childNode);
          theEnclDA.setBottomMostItem(true);
          theEnclDA.setBottomNeighborDeviceKey(-1);
          DebugOutput.log(myDebugLevel, 20, "11 Added middle node to the end of the rack tree" +
              " and set bottomMost property to true and bottom neighbor DK to -1");
          if (!doesTreeNodeExist(top)) {
            index = topologyTree.getIndex(childNode);
            // The top is only inserted when the middle is not at index 0. Inserting at the
            // middle's index pushes the middle one place down.
            if (index -1 >= 0) {
              topologyTree.insert( top, index);
              DebugOutput.log(myDebugLevel, 20, "12 Top node did not exist and" +
                  " so added it to before middle node");          
            } else {
              DebugOutput.log(myDebugLevel, 20, "12a Top node did not exist but middle node was" +
                  " at index " + index);          
            }
          } else {
            int bottomNeighborDK = topDA.getBottomNeighborDeviceKey();
            DebugOutput.log(myDebugLevel, 20, "13 Top node does exist and its bottom neighbor DK : " +
                bottomNeighborDK);
            if ( bottomNeighborDK != 
                theEnclosure.getDeviceDbKey() ) {
                topDA.setBottomNeighborDeviceKey(theEnclosure.getDeviceDbKey());
                // The top stays in the tree while the indexes are read, so the out-of-place test
                // moves it in front of the middle only when it is not already there.
                int middleIndex = topologyTree.getIndex(childNode);
                if (middleIndex >= 0) {
                  if (topologyTree.getIndex(top) != (middleIndex - 1)) {
                      // top is out of place, so move top and
                      // its neighbors to before middle
                      DebugOutput.log(myDebugLevel, 20, "13a Top exists in the tree but is out of place so" +
                      " moving it and neighbors to before middle");
                    moveNodeAndOtherNeighborsToBeforeAnotherNode( 
                        top, childNode, myNodeAssociationsManager);
                  }
                  DebugOutput.log(myDebugLevel, 20, "14 Top node's bottom neighbor was not the middle encl" +
                  " so moved things around to make that happen");
                } else {
                  DebugOutput.log(myDebugLevel, 20, "14a Top node's bottom neighbor was not the middle encl" +
                  " but index was " + middleIndex);
                }
            } else {
              DebugOutput.log(myDebugLevel, 20, "15 Top node's bottom neighbor was the middle node so do nothing");              
            }
          }
          // This uses topEnclosure directly. In this branch a non-null top tree came from a
          // non-null topEnclosure.
          theEnclDA.setTopNeighborDeviceKey( topEnclosure.getDeviceDbKey() );        
        } else {
          if (!theEnclDA.isBottomMostItem()) {
            DebugOutput.log(myDebugLevel, 20, "16 Yes, the middle node exists in the tree" +
                " and it is not the bottom most" );
            // move this and all its neighbors to the bottom of the tree
            moveNodeAndOtherNeighborsToBottomOfTree( childNode, myNodeAssociationsManager);              
          }
        }       
        DebugOutput.log(myDebugLevel, 20, "\n" + 
            "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");            
          DebugOutput.log(myDebugLevel, 20, 
          "          END of Adding Tree Nodes to Topology Tree        ");
          
          DebugOutput.log(myDebugLevel, 20, 
          "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%" + "\n");     
          printDebugTreeInformation(myNodeAssociationsManager);    
        return;
      } else if (top == null && bottom == null ) {
        // There are no neighbors
        if (theEnclosure.getProductSubType() == 2 && 
          childNode.getChildCount() == 0 ) { // empty enclosures of subtype 2 leave the topology
          myNodeAssociationsManager.removeEnclosureFromTopology( 
            (Integer) childNode.getUserObject() );
          theEnclDA.setInContainer(false);
          DebugOutput.log(myDebugLevel, 20, "17 Only middle node is not null, doesn't exist in tree" +
          " and is empty so remove the enclosure to rack association");
        } else {
          DebugOutput.log(myDebugLevel, 20, "17a Before adding the middle node, checking to see if it exists");
          if (!doesTreeNodeExist(childNode)) {
            topologyTree.add(childNode);        
            DebugOutput.log(myDebugLevel, 20, "17 Only middle node is not null, doesn't exist in tree" +
            " and is not empty so add to the tree");
          } else {
            DebugOutput.log(myDebugLevel, 20, "17b Only middle node is not null, but it exists in tree so do nothing");
          }
        }
        DebugOutput.log(myDebugLevel, 20, "\n" + 
            "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");            
          DebugOutput.log(myDebugLevel, 20, 
          "          END of Adding Tree Nodes to Topology Tree        ");
          
          DebugOutput.log(myDebugLevel, 20, 
          "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%" + "\n");     
          printDebugTreeInformation(myNodeAssociationsManager);             
        return;
      } else {
        // center node is not null, and both of the neighbors exist
        // CASE I : Neither of the neighbors exist in the tree, this sort of assumes
        // multiple calls to this method as neighbors are being included    
        // This adds them all without care
        DebugOutput.log(myDebugLevel, 20, "18 This means that all three enclosures exist.  But, do they exist in the tree?");
        if (!doesTreeNodeExist(top)) {
          DebugOutput.log(myDebugLevel, 20, "19 Top node does not exist");
          if (!doesTreeNodeExist(childNode)) {
            // neither exist, so add all three in the correct order:
            //  [TOP [THIS NODE] [BOTTOM NODE]]
            DebugOutput.log(myDebugLevel, 20, "20 Middle node does not exist");
            if (!doesTreeNodeExist(bottom)) {
              DebugOutput.log(myDebugLevel, 20, "21 Bottom node does not exist");
              // An empty tree simply receives top, middle and bottom in order at the end.
              if ( topologyTree.getChildCount() > 0 ){              
                DefaultMutableTreeNode tmp = 
                  (DefaultMutableTreeNode) topologyTree.getFirstChild();
        // Child nodes hold Integer device keys, so toString gives the key back for this lookup.
        if ( myNodeAssociationsManager.getNodeAssociations( 
          new Integer(tmp.toString()).intValue() ).isTopMostItem() ) {
          // When the first child is already marked topmost, the new group must not go in front of
          // it. It goes at the end instead, unless the last child is marked bottommost, in which
          // case nothing is added.
          DebugOutput.log(myDebugLevel, 20, "21a Tree already has a topmost item that should be at the top");
          tmp = 
                    (DefaultMutableTreeNode) topologyTree.getLastChild();
          if ( myNodeAssociationsManager.getNodeAssociations( 
                    new Integer(tmp.toString()).intValue() ).isBottomMostItem() ) {
                    DebugOutput.log(myDebugLevel, 20, "21b Tree already has a bottommost item that should be at the bottom");
          } else {
                    topologyTree.add( top );
                    topologyTree.add( childNode );
                    topologyTree.add( bottom );
          DebugOutput.log(myDebugLevel, 20, "22 Inserted top, middle and " +
          "bottom at end of the tree" );
                  }            
        } else if ( topEnclosure.getProductSubType() == 3 ||
          theEnclosure.getProductSubType() == 3 ||          
          bottomEnclosure.getProductSubType() == 3 ) {
                  // at least one of the enclosures has subtype 3, so
                  // append them in order to the end of the tree
                  topologyTree.add( top );
                  topologyTree.add( childNode );
                  topologyTree.add( bottom );          
                } else {
                  // insert at the front of the tree in the order
                  // [TOP [THIS NODE] BOTTOM]
                  topologyTree.insert(top, 0);
                  topologyTree.insert(childNode, topologyTree.getIndex( top ) + 1 );
                  topologyTree.insert(bottom, topologyTree.getIndex( childNode ) + 1 );              
                  DebugOutput.log(myDebugLevel, 20, "22 Inserted top at 0, middle at" +
                  " 1 and bottom at 2" );
                }              
              } else {
                topologyTree.add( top );
                topologyTree.add( childNode );
                topologyTree.add( bottom );
                DebugOutput.log(myDebugLevel, 20, "22 Inserted top, middle and " +
                "bottom at end of the tree" );
              }
            } else { // bottom node exists
              DebugOutput.log(myDebugLevel, 20, "23 Bottom node exists");
              // insert the child node right before the bottom in the tree
              topologyTree.insert( childNode, topologyTree.getIndex( bottom ) );
              // now insert the top node right in front of the child node we
              // just inserted
              topologyTree.insert( top, topologyTree.getIndex( childNode ));
              DebugOutput.log(myDebugLevel, 20, "24 Inserted middle before bottom and top before middle" );
            }            
          } else { // we have the middle node without neighbors            
            DebugOutput.log(myDebugLevel, 20, "25 Middle node exists");
            // adjust the top nodes position in the tree so that the top
            // sits directly above the middle node (this one sent in).
            index = topologyTree.getIndex(childNode);
            // At index 0 and above index 0 the same insert happens. Placing top at the middle's
            // index always puts it directly in front.
            if ( index > 0) {
              topologyTree.insert( top, index);
            } else { // we see 0, we just add at the top
              topologyTree.insert( top, 0);
            }
            DebugOutput.log(myDebugLevel, 20, "26 Inserted top node before middle");
            if (!doesTreeNodeExist(bottom)) {
              DebugOutput.log(myDebugLevel, 20, "27 bottom does not exist");
              topologyTree.insert( bottom, topologyTree.getIndex( childNode ) + 1 );
              DebugOutput.log(myDebugLevel, 20, "28 Inserted bottom after middle");
            } else {
              // Here the local getIndex is used, which matches by key string. The tree's own
              // getIndex matches by node identity.
              DebugOutput.log(myDebugLevel, 20, "29 bottom already exists in the tree" +
              " at index " + getIndex(bottom));                
              DebugOutput.log(myDebugLevel, 20, "29 Index for child node (middle) in the tree : " +
               getIndex(childNode) );
              if (getIndex(bottom) != getIndex(childNode)+1) {
                // bottom exists in the tree but is out of place, so move bottom and
                // its neighbors to after middle
                DebugOutput.log(myDebugLevel, 20, "29a Bottom exists in the tree but is out of place so" +
                " moving it and neighbors to after middle");
                moveNodeAndOtherNeighborsToAfterAnotherNode( 
                    topologyTree, bottom, childNode, myNodeAssociationsManager);
              }
            }           
          }
        } else {
          DebugOutput.log(myDebugLevel, 20, "30 Top node exists");
          if (!doesTreeNodeExist(childNode)) {
            DebugOutput.log(myDebugLevel, 20, "31 Middle node does not exist");              
            // place the middle node right after (index+1) the top node in the tree
            int topIndex = topologyTree.getIndex(top);
            DebugOutput.log(myDebugLevel, 20, "31a Index of Top Node : " + topIndex + 
                " And no. of children-1 : " + (topologyTree.getChildCount() - 1) );
            // When the top is the last child, the middle is appended right after it.
            if (topIndex == (topologyTree.getChildCount() - 1) ) {
              topologyTree.add( childNode );              
            } else {            
              // we cant insert before a non-existent index, that yields an exception
              topologyTree.insert( childNode, topIndex + 1);              
            }
            DebugOutput.log(myDebugLevel, 20, "32 Added middle node after the top");
            if (!doesTreeNodeExist( bottom )) {
              DebugOutput.log(myDebugLevel, 20, "33 Bottom does not exist");
              // bottom does not exist, so add it below the center
              int middleIndex = topologyTree.getIndex( childNode );              
              if (middleIndex == (topologyTree.getChildCount() - 1) ) {
                topologyTree.add( bottom );
              } else {            
                // we cant insert before a non-existent index, that yields an exception
                topologyTree.insert( bottom, middleIndex + 1 );                
              }              
              DebugOutput.log(myDebugLevel, 20, "34 Inserted bottom after middle");
            } else {
              // bottom already exists in the tree
              DebugOutput.log(myDebugLevel, 20, "34a bottom already exists in the tree");              
              // now we need to check the position of the bottom node, compared
              // to its expected position, relative to the encl being added
              if (topologyTree.getIndex(bottom) != (topologyTree.getIndex(childNode) + 1)) {
                // bottom exists in the tree but is out of place, so move bottom and
                // its neighbors to after middle
                DebugOutput.log(myDebugLevel, 20, "34a Bottom exists in the tree but is out of place so" +
                " moving it and neighbors to after middle");
                moveNodeAndOtherNeighborsToAfterAnotherNode( 
                    topologyTree, bottom, childNode, myNodeAssociationsManager);
              }
            }
          } else {
            // top exists, and middle exists
            DebugOutput.log(myDebugLevel, 20, "35 Middle node exists");            
            int tempTopIndex = topologyTree.getIndex(top);
            int tempMiddleIndex = topologyTree.getIndex(childNode);
            // Both indexes are read before any move. tempMiddleIndex is reused for the bottom
            // check below, even if moving the top has shifted the middle since.
            if (tempTopIndex != -1 && tempMiddleIndex != -1) {
              if (tempTopIndex != (tempMiddleIndex - 1)) {
                // top exists in the tree but is out of place, so move top and
                // its neighbors to before middle
                DebugOutput.log(myDebugLevel, 20, "35a Top exists in the tree but is out of place so" +
                " moving it and neighbors to before middle");
                moveNodeAndOtherNeighborsToBeforeAnotherNode( 
                    top, childNode, myNodeAssociationsManager);
              } 
            }
            if (!doesTreeNodeExist(bottom)) {
              DebugOutput.log(myDebugLevel, 20, "36 Bottom node does not exist");
              topologyTree.insert( bottom, topologyTree.getIndex(childNode) + 1 );
              DebugOutput.log(myDebugLevel, 20, "37 Inserted bottom after middle");
            } else {
              DebugOutput.log(myDebugLevel, 20, "37a bottom already exists in the tree");
              DebugOutput.log(myDebugLevel, 20, "37a PRINTING THE INDICES bottom " + 
                  topologyTree.getIndex(bottom) + " and childNode (MIDDLE) : " + 
                  topologyTree.getIndex(childNode));
              int tempBottomIndex = topologyTree.getIndex(bottom);
              if (tempBottomIndex!= -1 && tempMiddleIndex != -1) { 

                if (tempBottomIndex != (tempMiddleIndex + 1)) {
                  // bottom exists in the tree but is out of place, so move bottom and
                  // its neighbors to after middle
                  DebugOutput.log(myDebugLevel, 20, "37b Bottom exists in the tree but is out of place" +
                      " so moving it and neighbors to after middle");
                  moveNodeAndOtherNeighborsToAfterAnotherNode( 
                      topologyTree, bottom, childNode, myNodeAssociationsManager);
                }
              }
            }
          }
        }  
        // The neighbor keys are set only in the both-neighbors case and after all placing is done.
        // Moves above therefore still read the links as they stood before this call.
        topDA.setBottomNeighborDeviceKey(theEnclosure.getDeviceDbKey());
        theEnclDA.setTopNeighborDeviceKey(topEnclosure.getDeviceDbKey());
        theEnclDA.setBottomNeighborDeviceKey(bottomEnclosure.getDeviceDbKey());
        bottomDA.setTopNeighborDeviceKey(theEnclosure.getDeviceDbKey());       
      }
        DebugOutput.log(myDebugLevel, 20, "\n" + 
        "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");            
          DebugOutput.log(myDebugLevel, 20, 
          "          END of Adding Tree Nodes to Topology Tree        ");
          
          DebugOutput.log(myDebugLevel, 20, 
          "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%" + "\n");     
          printDebugTreeInformation(myNodeAssociationsManager);              
    } catch ( Exception e ) {    
      DebugOutput.log(myDebugLevel, 20, "Exception in adding node to the tree " + 
          e.getMessage());
      myDebugLevel.exception(e);
    }    
  }

  /** This method picks up a node that has moved somewhere in the tree
   *  and looks to see which of the node's neighbors are behind it
   *  and moves them altogether to the top of the tree
   */
  private void moveNodeAndOtherNeighborsToTopOfTree(
      DefaultMutableTreeNode childNode, NodeAssociationsManager myNodeAssociationsManager ) {
    // The chain starts at childNode and takes each next child while the bottom-neighbor key of the
    // current one names it. The scan stops at the first break in the chain.
    Vector tmpVector = new Vector();
    // add this node, the top is now the first neighbor comparison to 
    // check and to add
    tmpVector.insertElementAt(childNode, 0);            
    for (int i = topologyTree.getIndex(childNode); 
      i < topologyTree.getChildCount()-1; i++ ) {
      DefaultMutableTreeNode first = 
        (DefaultMutableTreeNode)topologyTree.getChildAt(i);
      DefaultMutableTreeNode second = 
        (DefaultMutableTreeNode)topologyTree.getChildAt(i+1);
      Device firstDev = 
        Device.getDeviceById( (Integer) first.getUserObject() );
      Device secondDev = 
        Device.getDeviceById( (Integer) second.getUserObject() );
      if ( myNodeAssociationsManager.getNodeAssociations( 
        firstDev.getDeviceDbKey() ).getBottomNeighborDeviceKey() == 
        secondDev.getDeviceDbKey() ) {
        tmpVector.add(second);
        DebugOutput.log(myDebugLevel, 20, "8 Added node " + second.toString() +
        " to the tmp tree");                
      } else { break; }        
    }              
    // Each insert detaches the node from its old place first, so the chain lands at indexes 0, 1,
    // 2 in order. For example, [A, B, C, D] with C followed by D gives [C, D, A, B].
    for (int i=0; i < tmpVector.size(); i++) { 
      topologyTree.insert( (MutableTreeNode) tmpVector.get(i), i);
    }
  }

  /** This method picks up a node that has moved somewhere in the tree
   *  and looks to see which of the node's neighbors are in front of it
   *  and moves them altogether to the bottom of the tree
   */
  private void moveNodeAndOtherNeighborsToBottomOfTree(
      DefaultMutableTreeNode childNode, NodeAssociationsManager myNodeAssociationsManager ) {
    // The chain runs backward from childNode through top-neighbor keys. Each earlier node is put
    // in front, so the vector stays in rack order.
    Vector tmpVector = new Vector();
    // add this node, the bottom is now the first one to check and to add
    tmpVector.add(childNode);
    for (int i = topologyTree.getIndex(childNode); i > 0; i-- ) {
      DefaultMutableTreeNode first = 
        (DefaultMutableTreeNode)topologyTree.getChildAt(i);
      DefaultMutableTreeNode second = 
        (DefaultMutableTreeNode)topologyTree.getChildAt(i-1);
      Device firstDev = 
        Device.getDeviceById( (Integer) first.getUserObject() );
      Device secondDev = 
        Device.getDeviceById( (Integer) second.getUserObject() );
      if ( myNodeAssociationsManager.getNodeAssociations( firstDev.getDeviceDbKey() ).getTopNeighborDeviceKey() == 
        secondDev.getDeviceDbKey() ) {
        tmpVector.insertElementAt(second, 0);
        DebugOutput.log(myDebugLevel, 20, "17 Added node " + second.toString() +
        " to the tmp tree");                
      } else { break; }        
    }              
    // add detaches and appends each node in turn. For example, [A, B, C, D] with B then C as a
    // chain, moved from C, gives [A, D, B, C].
    for (int j=0; j < tmpVector.size(); j++) { 
      topologyTree.add( (MutableTreeNode) tmpVector.get(j) );
    }
  }

  /** This method does some moving of nodes in the tree structure - it takes the
   *  bottom node and any neighbors behind it and moves them all to after the
   *  child node (passed in).  However, if the childNode is the bottom most
   *  just adds all these items to the end of the tree, which is the proper 
   *  place for them anyhow.
   * @param topologyTree the tree holding the nodes
   * @param bottom the node to move, together with the neighbors behind it
   * @param childNode the node after which they are placed
   * @param myNodeAssociationsManager manager used to look up the neighbors
   */
  private void moveNodeAndOtherNeighborsToAfterAnotherNode(
      DefaultMutableTreeNode topologyTree, DefaultMutableTreeNode bottom, 
      DefaultMutableTreeNode childNode, NodeAssociationsManager myNodeAssociationsManager ) {
    Vector tmpVector = new Vector();
    // place the bottom and ones behind it in a vector, in order
    tmpVector.insertElementAt(bottom, 0);
    // cascade all of these neighbors of the bottom to be out of it too
    DebugOutput.log(myDebugLevel, 40, " PRINTING THE Indices : Bottom : " + 
      topologyTree.getIndex(bottom) + " and Middle " + topologyTree.getIndex(childNode));    
    // The chain is collected from bottom onward through bottom-neighbor keys, the same way as for
    // a move to the top.
    for (int i = topologyTree.getIndex(bottom); 
      i < topologyTree.getChildCount()-1; i++ ) {
      DefaultMutableTreeNode first = 
        (DefaultMutableTreeNode)topologyTree.getChildAt(i);
      DefaultMutableTreeNode second = 
        (DefaultMutableTreeNode)topologyTree.getChildAt(i+1);
      Device firstDev = 
        Device.getDeviceById( (Integer) first.getUserObject() );
      Device secondDev = 
        Device.getDeviceById( (Integer) second.getUserObject() );
      DebugOutput.log(myDebugLevel, 40, " i " + i + " comparison between " + myNodeAssociationsManager.getNodeAssociations( 
        firstDev.getDeviceDbKey() ).getBottomNeighborDeviceKey() + " and " + secondDev.getDeviceDbKey() );        
      if ( myNodeAssociationsManager.getNodeAssociations( 
        firstDev.getDeviceDbKey() ).getBottomNeighborDeviceKey() == 
        secondDev.getDeviceDbKey() ) {
        tmpVector.add(second);
        DebugOutput.log(myDebugLevel, 40, " Added node " + second.toString() +
        " to the tmp tree");                
      } else { break; }        
    }          
    DebugOutput.log(myDebugLevel, 40, "Going to print the list of nodes in the vector");
    for ( int i = 0; i < tmpVector.size(); i++) {
      DebugOutput.log(myDebugLevel, 40, " Contents of vector at " + i + " is " + tmpVector.get(i));
    }
    // now, insert this list of nodes in their order after middle, but if middle is
    // the last index in the tree, just add them in order to the end.
    boolean addToEndOfTree = false;
    // The target index is read again from the middle's position after each node is detached,
    // since removing chain nodes that sat before the middle shifts the real slot.
    int i = topologyTree.getIndex(childNode) + 1;
    for (int j=0; j < tmpVector.size(); j++) { 
      // place myself right after middle and insert myself, also
      if ( (topologyTree.getIndex(childNode) == 
        (topologyTree.getChildCount() - 1) ) || addToEndOfTree ) {
        // it is the last index, so just append from here on
        addToEndOfTree = true;
        topologyTree.add(  (MutableTreeNode) tmpVector.get(j) );
      } else {            
        if (topologyTree.getIndex( (MutableTreeNode) tmpVector.get(j) ) != -1) {
          topologyTree.remove( (MutableTreeNode) tmpVector.get(j) );
        }
        i = topologyTree.getIndex(childNode) + 1 + j;
        topologyTree.insert( (MutableTreeNode) tmpVector.get(j), i );
      }
      DebugOutput.log(myDebugLevel, 40, " Inserted " + tmpVector.get(j) + " from vector into position " + i);
      i++; // indicates the index of the next node placement, based on center node
    }
  }
  
  /** Similar to the prior method but here we just insert the node and its neighbors
   *  to be in sequence before the passed in childNode (typically in the center)
   */
  private void moveNodeAndOtherNeighborsToBeforeAnotherNode(DefaultMutableTreeNode top, 
      DefaultMutableTreeNode childNode, NodeAssociationsManager myNodeAssociationsManager) {
    Vector tmpVector = new Vector();
    // place the top and ones in front of it in a vector, in order
    tmpVector.insertElementAt(top, 0);
    // The chain is collected backward from top through top-neighbor keys, so the vector holds the
    // nodes in rack order.
    for (int i = topologyTree.getIndex(top); i > 0; i-- ) {
      DefaultMutableTreeNode first = 
        (DefaultMutableTreeNode)topologyTree.getChildAt(i);
      DefaultMutableTreeNode second = 
        (DefaultMutableTreeNode)topologyTree.getChildAt(i-1);
      Device firstDev = 
        Device.getDeviceById( (Integer) first.getUserObject() );
      Device secondDev = 
        Device.getDeviceById( (Integer) second.getUserObject() );
      if ( myNodeAssociationsManager.getNodeAssociations( 
        firstDev.getDeviceDbKey() ).getTopNeighborDeviceKey() == 
        secondDev.getDeviceDbKey() ) {
        tmpVector.insertElementAt(second, 0);
        DebugOutput.log(myDebugLevel, 20, "17 Added node " + second.toString() +
        " to the tmp vector");                
      } else { break; }        
    }          
    // now, insert this list of nodes in their order before middle
    int i = topologyTree.getIndex( childNode );
    for (int j=0; j < tmpVector.size(); j++) {                        
      // Each node is detached first and the middle's index read afterwards, since taking out a
      // node that sat before the middle shifts it down.
      if (topologyTree.getIndex( (MutableTreeNode) tmpVector.get( j ) ) != -1) {
        topologyTree.remove( (MutableTreeNode) tmpVector.get( j ) );
      }
      i = topologyTree.getIndex( childNode );
      // A failed insert is logged and the loop goes on with the next node. A chain can therefore
      // end up only partly moved.
      try {               
        topologyTree.insert( (MutableTreeNode) tmpVector.get( j ), i);          
      }
      catch ( Exception e) {
        myDebugLevel.exception(e);
      }
    i++;
  }
  
  }

  /** Checks whether a node with the same string value as the given one
   *  is a direct child of the topology tree.
   */
  public boolean doesTreeNodeExist( DefaultMutableTreeNode childNode ) {            
    // Only direct children of the root are checked, and nodes match by their string value, which
    // is the device key. A different node instance holding the same key counts as present. A null
    // node never matches.
    int treeCount = topologyTree.getChildCount();
    for(int i = 0; i < treeCount; i++) { 
      DefaultMutableTreeNode tmp = 
        (DefaultMutableTreeNode) topologyTree.getChildAt(i);
      if (tmp != null && childNode != null) {
        if (tmp.toString().equals( childNode.toString() )) {           
          DebugOutput.log(myDebugLevel, 20, 
          "DOES TREE NODE Exist : Yes, and the tree node at " + i + " is " + tmp.toString());
          return true;
        }
      }
    }    
    return false;
  }  

  /** Returns the index of the direct child of the topology tree with the
   *  same string value as the given node, or -1 when there is none.
   */
  public int getIndex( DefaultMutableTreeNode childNode ) {            
    // This matches by string value in the same way as doesTreeNodeExist. The tree's own getIndex
    // only finds the very same node instance.
    int treeCount = topologyTree.getChildCount();
    for(int i = 0; i < treeCount; i++) { 
      DefaultMutableTreeNode tmp = 
        (DefaultMutableTreeNode) topologyTree.getChildAt(i);
      if (tmp != null && childNode != null) {
        if (tmp.toString().equals( childNode.toString() )) {           
          DebugOutput.log(myDebugLevel, 20, "INDEX of childNode " + childNode.toString() + " is " + i);
          return i;
        }
      }
    }    
    return -1;
  }  
  
  /** 
   * Removes a blade device from the tree upon its decommissioning
   * @param deviceKey - Device ID of the blade to be removed from the tree
   */
  public void removeBladeFromTopology(int deviceKey) {
    // Only the first direct child with the key is removed, and nested nodes are not searched. The
    // views are notified even when there is no tree or no match.
    if (topologyTree != null) {
      int treeCount = topologyTree.getChildCount();
      int treeChildDeviceKey = -1;
      for(int i = 0; i < treeCount; i++) { 
        treeChildDeviceKey = ( (Integer) 
            ( (DefaultMutableTreeNode) topologyTree.getChildAt(i) ).getUserObject() 
                ).intValue();
        if (treeChildDeviceKey == deviceKey) { topologyTree.remove(i); break; }
      }
    }
    // notify the views that the topology has changed
    TableModelHandler.notifyViewTopoHasChanged();
  }
  
  /** A method to print the tree for debugging
   * 
   * @param myNodeAssociationsManager NAM
   */
  public void printDebugTreeInformation(NodeAssociationsManager myNodeAssociationsManager) {
    // Nothing is built or looked up unless level 5 is enabled. Any failure is caught so that
    // printing never disturbs the caller.
    if (myDebugLevel.check( 5 )) {
      try {
        if (topologyTree != null) {
          DebugOutput.log(myDebugLevel, 5, "\n" + "\n");                              
          DebugOutput.log(myDebugLevel, 5, "*****************************************");
          DebugOutput.log(myDebugLevel, 5, "                TOPOLOGY TREE    - for " + myDeviceKey);
          DebugOutput.log(myDebugLevel, 5, "*****************************************");
          Device dev3 = Device.getDeviceById( (Integer) 
                ((DefaultMutableTreeNode) topologyTree.getRoot()).getUserObject() );              
          // A root key with no known device skips the whole child listing but still prints the
          // closing banner.
          if (dev3 != null) {
            DebugOutput.log(myDebugLevel, 5, "----- " + dev3.getDeviceName() + "   (" + 
                ((DefaultMutableTreeNode) topologyTree.getRoot()).getUserObject() + ")");
            int treeCount = topologyTree.getChildCount();            
            for(int i = 0; i < treeCount; i++) { 
              DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) topologyTree.getChildAt(i);
              Device dev1 = Device.getDeviceById( (Integer) childNode.getUserObject() );
              if (childNode != null && dev1 != null ) {
                DebugOutput.log(myDebugLevel, 5, "  |   ");
                DebugOutput.log(myDebugLevel, 5, "   ----- " + dev1.getDeviceName() + "   (" 
                    + (Integer) childNode.getUserObject() + ") at Index : " + i);
                DebugOutput.log(myDebugLevel, 5, "   ----------- Top Neighbor : " + 
                    myNodeAssociationsManager.getNodeAssociations(dev1.getDeviceDbKey()).getTopNeighborDeviceKey() );
                DebugOutput.log(myDebugLevel, 5, "   ----------- Bot Neighbor : " + 
                    myNodeAssociationsManager.getNodeAssociations(dev1.getDeviceDbKey()).getBottomNeighborDeviceKey() );            

                // Only two levels are printed, the enclosures and their direct children.
                for(int j = 0; j < childNode.getChildCount(); j++) { 
                  DefaultMutableTreeNode childNode2 = (DefaultMutableTreeNode) childNode.getChildAt(j);
                  Device dev2 = Device.getDeviceById( (Integer) childNode2.getUserObject() );
                  if (childNode2 != null && dev2 != null ) {
                    DebugOutput.log(myDebugLevel, 5, "    |     ");
                    DebugOutput.log(myDebugLevel, 5, "     ----- " + dev2.getDeviceName() + "   (" 
                        + (Integer) childNode2.getUserObject() + ")");                  
                  }                            
                }
              }                            
            }
          }
          DebugOutput.log(myDebugLevel, 5, "\n" + "\n");      
          DebugOutput.log(myDebugLevel, 5, "*****************************************");
          DebugOutput.log(myDebugLevel, 5, "         END  TOPOLOGY TREE              ");
          DebugOutput.log(myDebugLevel, 5, "*****************************************");
        } // end if (topologyTree != null)
      } catch ( Exception e) {
        myDebugLevel.exception(e);
      }
    }
  } // end print topology tree
   
}

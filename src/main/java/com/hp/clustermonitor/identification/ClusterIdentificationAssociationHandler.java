package com.hp.clustermonitor.identification;

import com.hp.clustermonitor.database.ClusterNodeInfo;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.clustermonitor.mam.cmxmanager.automation.ClusterQueryList;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.nodemanager.NodeSubTypeMapper;
import com.hp.mx.core.tools.identification.associations.AssociationDataHandlerIfc;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Association handler run during device discovery. It decides whether a device is a cluster or a
 * cluster member, stamps the cluster's product type and subtype, and rebuilds that cluster's
 * node-to-cluster associations.
 */
public class ClusterIdentificationAssociationHandler implements AssociationDataHandlerIfc
{
    //debug setup
	private static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem( "CmIdentification");

    /**
     * Product type value that marks a device as a cluster. The checks below skip the type write
     * when the device already carries it.
     */
    public final static int NODETOCLUSTER = 6;
    /**
     * Association type name used both to write and to delete node-to-cluster links, so writing and
     * cleanup always act on the same set of entries.
     */
    public final static String ClusterAssociationType = "NodeToCluster";

    private String associationType = "";

	//Constructors
	/**
	 * Constructor
	*/
	public ClusterIdentificationAssociationHandler ()
	{
        DebugOutput.log(myDebug, 10, "ClusterIdentificationAssociationHandler.ClusterIdentificationAssociationHandler()");
	}


	/**
	Invoked during device discovery. Identifies clusters and cluster members, stamps the cluster
	product type and subtype and rebuilds the node-to-cluster associations.
	*/
	public void getAssociationData(Device dev)
    {
        boolean result = true;
        boolean clusterormember = true;
        // Starts non-zero, but isaCluster always overwrites it before it is read.
        int clusterResult = 1;
        Device myWorkerDevice = dev;
        ClusterNodeInfo clusterNode = null;
        int nodeDbKey = 0;
        try
        {
            //Determine if this device is a cluster.
            ClusterIdentification clusterIdent = null;
            clusterIdent = new ClusterIdentification();
            // A non-zero result means the device is a cluster, a member or both. A zero result
            // leaves clusterormember true, so identifyCluster still runs below.
            clusterResult = clusterIdent.isaCluster(myWorkerDevice);
            //Check to see if the device is a cluster member
            if (clusterResult != 0)
            {
                //The device is either a cluster, cluster member or both.  Check to
                //see if it is a cluster member.  
                int memberResult = clusterIdent.isaClusterMember( myWorkerDevice );
                // When the device is a member, the work switches to the cluster device. The
                // product type, subtype and associations are then applied to the cluster, never to
                // the member node.
                if(memberResult == 0)
                { 
                    //This device is a cluster node
                    myWorkerDevice = clusterIdent.getClusterDev( ); 
                } 
                else 
                { 
                    //this device is not a member
                    clusterormember = false; 
                } // if memberResult
            } // if clusterResult

            // This is false only when isaCluster was non-zero and isaClusterMember was non-zero.
            if(clusterormember)
            { 
                /** 
                this device is either a member or a cluster.  Add the cluster information to the cluster 
                database if necessary
                 */
                result = clusterIdent.identifyCluster();

                /**
                 * Save the cluster type information and do the associations
                 * only if the cluster was recognized.
                 */
                if (result == true)  //recognized cluster
                {
                    // Bit 1 of the lock flags blocks any change to product type or subtype. A
                    // locked device is left exactly as it is.
                    if (result == true && myWorkerDevice.getProductType() != NODETOCLUSTER
	                    	&& ((myWorkerDevice.getLockFlags() & 1) == 0))
                    {
                        myWorkerDevice.setProductType(NODETOCLUSTER);

                        // Persists the new product type before the check below reads it back.
                        myWorkerDevice.update();
                    }

                    // This is tested again instead of using an else branch, so a device that
                    // already had the cluster type, or was just given it, still gets its subtype
                    // and associations refreshed.
                    if (result == true && myWorkerDevice.getProductType() == NODETOCLUSTER
	                    	&& ((myWorkerDevice.getLockFlags() & 1) == 0))
                    {
                        // stamp the cluster subtype
                        setSubType( myWorkerDevice, clusterIdent.getClusterTypeString( )) ;
                        myWorkerDevice.update();

                        /******************************************************************************/
                        /*    A history of all cluster->node associations is not needed so delete all */
                        /*    existing associations prior to creating the new associations            */
                        /******************************************************************************/
                        this.cleanUpAssociationData(myWorkerDevice);

                        //Get an instance of the Node Associations Manager
                        NodeAssociationsManager NodeAssManager = NodeAssociationsManager.getDefaultManager();
                        // Fetched after the cleanup, so it holds the associations as they are once
                        // the old links are gone.
                        NodeAssociations NodeAssoc = NodeAssManager.getNodeAssociations(myWorkerDevice.getDeviceDbKey());

                        //Get the nodes in the cluster.
                        Vector clusterNodeList = clusterIdent.getNodeList();

                        // A null node list skips the linking but still fires the update event
                        // below.
                        if (clusterNodeList != null)
                        {
                            Enumeration enumeration = clusterNodeList.elements();

                            while (enumeration.hasMoreElements() == true)
                            {
                                //Get the node from the node list.
                                clusterNode = (ClusterNodeInfo)enumeration.nextElement();

                                // get node dbkey
                                nodeDbKey = clusterNode.getNodeDeviceKey();

                                //Associate the node with the cluster
                                if ( ( nodeDbKey != myWorkerDevice.getDeviceDbKey()) )
                                {
                                    try {

                                        // A node already linked to this cluster is not rewritten.
                                        // A node linked to a different cluster is moved, because
                                        // each node holds only one cluster association.
                                        if ( NodeAssManager.getAssociatedDeviceKey( nodeDbKey, ClusterIdentificationAssociationHandler.ClusterAssociationType ) != myWorkerDevice.getDeviceDbKey() )
                                        {
                                            // cloberring old association is fine - there can be only one!
                                            NodeAssoc.setTheAssociation( nodeDbKey, myWorkerDevice.getDeviceDbKey(),
                                                                         ClusterIdentificationAssociationHandler.ClusterAssociationType, false);

                                            // Saved after each node, so links made before a
                                            // failing node stay stored.
                                            NodeAssManager.update(NodeAssoc);
                                        }

                                    }
                                    catch (Exception e)
                                    {
                                        // ignore failures for this node
                                    }
                                }
                            }
                        }

                        /**********************************************************/
                        /* Generate a "Cluster List Update" for this cluster      */
                        /**********************************************************/
                        Vector clusterVector = new Vector();
                        // The event names the cluster by device name, never by its key.
                        clusterVector.addElement(myWorkerDevice.getDeviceName());
                        ClusterQueryList cList = new ClusterQueryList(clusterVector, -1, 0, false, true);
                        GenericEvent e = new GenericEvent(cList, "compaq.clustermonitor.QueryUpdate");
                        e.setData(cList);
                        InterconnectEngine.maEngine.fireEvent(e);

                        DebugOutput.log( myDebug, 20, "Cluster Identification - sent Cluster List Update event for device = " + myWorkerDevice.getDeviceName());
                    } // if type is cluster
                } // if valid identification
            }// if memberorcluster
        } // try
        catch (Exception e)
        {
            // Every failure in identification is logged and swallowed. Discovery of this device
            // continues, and no exception reaches the caller.
            DebugOutput.log (myDebug, 0, "ClusterIdentifyComp.determineOutputState: Device " + myWorkerDevice.getDeviceName() + " Exception " + e);
    		e.printStackTrace();
        }// catch
    } // getAssociationData()

    /*
     * Set Product Subtype, defining the subtype first if it is not known yet.
     */ 
    private void setSubType( Device dev, String subtype ) 
    {
        // The first attempt fails when the subtype name is not yet known. In that case the name is
        // registered once and the set is retried once. A second failure is only logged.
        try
        {
            dev.setProductSubType( subtype ) ;
        }
        catch (Exception e)
        {
            DebugOutput.log (myDebug, 2, "ClusterIdentificationAssociation - setProductSubType failed for " + dev.getDeviceName() + " error: " + e);
            // try to define new subtype
            try
            {
                NodeSubTypeMapper.getDefaultMapper().addPersistedMap( subtype ) ;
                dev.setProductSubType( subtype ) ;
            }
            catch(Exception e2)
            {
                DebugOutput.log (myDebug, 2, "ClusterIdentificationAssociation - define and setProductSubType failed for " + dev.getDeviceName() + " error: " + e2);
            }
        }
    }
	
    /**
     Nothing is loaded from the database for cluster associations.
     @param device the device for which association data is about to be loaded
	 */
    public void loadAssociationDataFromDb(Device device)
    {
    }

    /**
    This method is used to clean up the old associated devices.
      @param d device whose association data should be cleaned up
     */
    public void cleanUpAssociationData(Device d)
    {
        //
        // cleanup the association data
        // Remove all the existing association entries from DB for this device
        try
        {
            NodeAssociationsManager myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
            // Deletes the entries in both directions for this device and this association type
            // only.
            myNodeAssociationsManager.deleteBothEntriesForThisDeviceAndAssocType(d.getDeviceDbKey() , ClusterAssociationType);
        }
        catch( NodeAssociationsPersistenceException nape )
        {
        } // catch
    } // cleanUpAssociationData()

    /**
    Stores the association type.
     @param associationType the association type
    */
    public void setAssociationType(String associationType)
    {
        this.associationType = associationType;
    }
} // class

package com.hp.mx.core.authorizationmanager;

import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Query engine for node authorization data. It observes the Node Authorization
 * Providers, keeps track of them through update() and answers the authorization
 * queries from the tables built out of their data.
 *  
 */

public class MxAuthInfoQueryEngine implements Observer
{

    /**
     * The debug tracer name.
     */

    private static final String TRACER_NAME = "MxAuthInfoQueryEngine";

    /**
     * The debug tracer for this class.
     */

    private static final MxTracer DEBUG = new MxTracer( TRACER_NAME );

    /**
     * A vector of Node Authorization Providers.
     */

    private Vector myNodeAuthorizationProviders = new Vector();

    /**
     * A table of userNames and their MxNodeToToolBoxTables for converting between nodes
     * and Toolbox IDs.
     */

    private Hashtable myTableOfNodeToToolBoxSetTables = new Hashtable();

    /**
     * This is the bit to indicate if while update, some data in AuthorizationProviders
     * has changed resulting in updating the HashTables as well.
     */

    private boolean myDirtyBit = true;

    /**
     * Called by the AuthProviders to all the router when the data changes.
     * 
     * @param theObservable
     *                The object which has informed its observers.
     * @param theObject
     *                The argument object handed over by the AuthProvider to its
     *                observers.
     */

    public void update( Observable theObservable, Object theObject )
    {
        // Registers a provider on its first notification and marks the tables stale. theObject is
        // not used, and providers are never removed.
        final String METHOD_NAME = "update(Observable,Object)";
        DEBUG.enter( METHOD_NAME );

        // Asserts run only with -ea. Without them, a non-provider observable would be stored and
        // fail the cast in updateHashtables().
        assert theObservable != null;
        assert theObservable instanceof MxNodeAuthorizationProvider;

        // Without this check a provider would be added twice and its authorizations processed
        // twice on every rebuild.
        if ( !myNodeAuthorizationProviders.contains(theObservable) )
        {
            myNodeAuthorizationProviders.addElement( theObservable );
        }

        // Reset dirty bit to true so that hashtables are updated
        myDirtyBit = true;

        DEBUG.exit( METHOD_NAME );
    }

    /**
     * Call to the query engine to Return the node name list for the specified userName
     * 
     * @param userName
     *                a <code>MxUserName</code> to query the authorisation table
     * @return List of <code>MxNodeName</code>. If the user has no entry in the
     *         table, the list returned will be empty.
     * 
     */

    public List listNodeNames( MxUserName userName )
    {
        final String METHOD_NAME = "listNodeNames(MxUserName)";
        DEBUG.enter( METHOD_NAME );

        assert userName != null;

        // Every query rebuilds first if any provider has notified since the last rebuild.
        updateHashtables();

        List nodeNameList = new ArrayList();

        DEBUG.log( "Check if this table contains user name: " + userName.toString() );

        // A user with no entry gets an empty list, never null.
        if ( myTableOfNodeToToolBoxSetTables.containsKey(userName) )
        {
            DEBUG.log( "Table contains user name: " + userName.toString() );

            MxNodeToToolBoxSetTableForUser toolboxIdTable = (MxNodeToToolBoxSetTableForUser)myTableOfNodeToToolBoxSetTables
                    .get( userName );

            // Get a list of just the keys in table
            nodeNameList = toolboxIdTable.getNodeList();

            DEBUG.log( "Got this number of nodes from table: " + nodeNameList.size() );
        }

        DEBUG.exit( METHOD_NAME );

        return nodeNameList;
    }

    /**
     * Return the list of nodes for the specified tool box ID.
     * 
     * @param userName
     *                User name.
     * @param toolboxGUID
     *                Toolbox " unique ID.
     * @return List List of nodes.
     *  
     */

    public List listNodeNamesForToolBox( MxUserName userName, MxGUID toolboxGUID )
    {
        final String METHOD_NAME = "listNodeNamesForToolBox(MxUserName,MxGUID)";
        DEBUG.enter( METHOD_NAME );

        assert userName != null;
        assert toolboxGUID != null;

        updateHashtables();

        List nodeNameList = new ArrayList();

        if ( myTableOfNodeToToolBoxSetTables.containsKey(userName) )
        {
            MxNodeToToolBoxSetTableForUser nodeToToolBoxSetTable = (MxNodeToToolBoxSetTableForUser)myTableOfNodeToToolBoxSetTables
                    .get( userName );

            nodeNameList = nodeToToolBoxSetTable.listNodesWithToolBox( toolboxGUID );

        }

        DEBUG.exit( METHOD_NAME );

        return ( nodeNameList );
    }

    /**
     * Return the list of toolbox IDs associated with a particular node.
     * 
     * @param userName
     *                User name.
     * @param nodeName
     *                A node having one or more toolbox IDs associated with it.
     * @return List List of ToolBox GUIDs.
     *  
     */

    public List listToolBoxGUIDsByNode( MxUserName userName, MxNodeName nodeName )
    {
        final String METHOD_NAME = "listToolBoxGUIDsByNode(MxUserName,MxNodeName)";
        DEBUG.enter( METHOD_NAME );

        assert userName != null;
        assert nodeName != null;

        updateHashtables();

        List toolboxList = new ArrayList();

        if ( myTableOfNodeToToolBoxSetTables.containsKey(userName) )
        {
            MxNodeToToolBoxSetTableForUser nodeToToolBoxSetTable = (MxNodeToToolBoxSetTableForUser)myTableOfNodeToToolBoxSetTables
                    .get( userName );

            toolboxList = nodeToToolBoxSetTable.getToolBoxList( nodeName );
        }

        DEBUG.exit( METHOD_NAME );

        return ( toolboxList );
    }

    /**
     * Return list of tool boxes associated with the given user.
     * 
     * @param userName
     *                User name.
     * @return List List of toolbox IDs.
     *  
     */

    public List listToolBoxGUIDs( MxUserName userName )
    {
        final String METHOD_NAME = "listToolBoxGUIDs(MxUserName)";
        DEBUG.enter( METHOD_NAME );

        assert userName != null;

        updateHashtables();

        List toolboxList = new ArrayList();

        if ( myTableOfNodeToToolBoxSetTables.containsKey(userName) )
        {
            MxNodeToToolBoxSetTableForUser nodeToToolBoxSetTable = (MxNodeToToolBoxSetTableForUser)myTableOfNodeToToolBoxSetTables
                    .get( userName );

            toolboxList = nodeToToolBoxSetTable.listToolBoxs();
        }

        DEBUG.exit( METHOD_NAME );

        return ( toolboxList );
    }

    /**
     * Check if user is authorized.
     * 
     * @param userName
     *                User name.
     * @param nodeNameList
     *                List of node names.
     * @param toolboxGUIDList
     *                Collection of toolbox IDs.
     * @return boolean True if authorize is successful.
     * @throws MxUnauthorizedUserException
     *  
     */

    public boolean isUserAuthorized( MxUserName userName, List nodeNameList,
            List toolboxGUIDList ) throws MxUnauthorizedUserException
    {
        final String METHOD_NAME = "isUserAuthorized(MxUserName, List, List)";
        DEBUG.enter( METHOD_NAME );

        assert userName != null;
        assert nodeNameList != null;
        assert toolboxGUIDList != null;

        updateHashtables();

        boolean authorized = false;

        // At least one node name list should have
        // one or more element, also at least one toolbox id list
        // should have one or more element.

        if ( nodeNameList.size() > 0 && toolboxGUIDList.size() > 0 )
        {
            // Again check if hash table contain userName

            if ( myTableOfNodeToToolBoxSetTables.containsKey(userName) )
            {

                MxNodeToToolBoxSetTableForUser nodeToToolBoxSetTable = (MxNodeToToolBoxSetTableForUser)myTableOfNodeToToolBoxSetTables
                        .get( userName );

                int nodeNameListSize = nodeNameList.size();

                // Check each of the nodes in the list against the toolboxes in
                // toolboxList

                authorized = true;

                // Every node must pass; the loop stops at the first node that fails.
                for ( int i = 0; i < nodeNameListSize && authorized; i++ )
                {
                    MxNodeName nodeName = (MxNodeName)nodeNameList.get( i );
                    authorized = nodeToToolBoxSetTable.isAuthorized( nodeName,
                            toolboxGUIDList );
                }
            }
        }

        // Failure throws instead of returning false, so this method only ever returns true.
        if ( !authorized )
        {
            MxUnauthorizedUserException e = new MxUnauthorizedUserException(
                    userName );
            DEBUG.exception( e );
            DEBUG.exit( METHOD_NAME );
            throw e;
        }

        DEBUG.exit( METHOD_NAME );

        return ( authorized );
    }

    /**
     * Rebuilds the table of per-user node to toolbox set tables from the data of all
     * the observed Authorization Providers. The rebuild only happens when the dirty bit
     * has been set through update(), so the copying is delayed until the tables are
     * actually needed by a calling method.
     * 
     *  
     */

    protected void updateHashtables()
    {
        // The whole table is rebuilt from scratch, so users no longer listed by any provider
        // disappear.
        final String METHOD_NAME = "updateHashtables()";
        DEBUG.enter( METHOD_NAME );

        DEBUG.log( "The dirty bit is set to : " + myDirtyBit );

        // This is a lazy update of all the hashtables which depend on the
        // vector of AuthorizationProviders

        if ( myDirtyBit )
        {
            // Clear all tables
            myTableOfNodeToToolBoxSetTables.clear();

            // Extract nodes authorization from all the AuthorizationProviders
            // Add each one to appropriate hash map

            Enumeration e = myNodeAuthorizationProviders.elements();

            while ( e.hasMoreElements() )
            {
                MxNodeAuthorizationProvider provider = (MxNodeAuthorizationProvider)e
                        .nextElement();
                // The provider's authorizations are read only at rebuild time; changes it makes
                // without calling update() are not seen.
                Vector authorizations = provider.getNodeAuthorizations();

                Enumeration authEnum = authorizations.elements();

                while ( authEnum.hasMoreElements() )
                {
                    MxNodeAuthorization authorization = (MxNodeAuthorization)authEnum
                            .nextElement();

                    // Get the user name, and check if its in the hash table or not

                    MxUserName userName = authorization.getUserName();

                    MxNodeToToolBoxSetTableForUser nodeToToolBoxSetTable = null;

                    if ( myTableOfNodeToToolBoxSetTables.containsKey(userName) )
                    {
                        DEBUG.log( "Fetching an MxNodeToToolBoxSetTableForUser with user name: "
                                +  userName.toString() );

                        // get this table from the hash table
                        nodeToToolBoxSetTable = (MxNodeToToolBoxSetTableForUser)myTableOfNodeToToolBoxSetTables
                                .get( userName );
                    }
                    else
                    {
                        DEBUG.log( "Creating an MxNodeToToolBoxSetTableForUser with user name: "
                                +  userName.toString() );

                        // create a new table for you
                        nodeToToolBoxSetTable = new com.hp.mx.core.authorizationmanager.MxNodeToToolBoxSetTableForUser(
                                userName );
                    }

                    // Now add this node name and this toolboxId in the list
                    // using the method add()

                    MxNodeName nodeName = authorization.getNodeName();
                    // Toolboxes are keyed by their GUID, the same form the query methods take.
                    MxGUID toolboxGUID = authorization.getToolBoxID().getGUID();

                    DEBUG.log( "Adding node name: "
                            +  nodeName.toString() + " with toolbox ID: "
                            +  toolboxGUID.toString() );

                    nodeToToolBoxSetTable.add( nodeName, toolboxGUID );

                    // Now put this nodeToToolBoxSetTable back to the hash table

                    myTableOfNodeToToolBoxSetTables.put( userName,
                            nodeToToolBoxSetTable );

                }
            }

            // Set dirty bit to false to make future accesses easy

            myDirtyBit = false;

        }

        DEBUG.exit( METHOD_NAME );

    }

    /**
     * Clear the table of node to toolbox set tables.
     *  
     */

    protected void clear()
    {

        final String METHOD_NAME = "clear()";
        DEBUG.enter( METHOD_NAME );

        // The dirty bit is left as it is. If it is false, queries see empty tables until a
        // provider next calls update().
        myTableOfNodeToToolBoxSetTables.clear();

        DEBUG.exit( METHOD_NAME );

    }

}

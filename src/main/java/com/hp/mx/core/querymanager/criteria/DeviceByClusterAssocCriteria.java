package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.querymanager.InvalidQueryException;
import com.hp.mx.portal.applet.browsersidedatabase.BrowserResultSet;
import com.hp.mx.utilities.DebugOutput;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Criteria data object for selecting devices by their association with a cluster, which is a
 * device whose product type is 6. Selected values are held as RackEnclosureObject entries in
 * myCriteriaDataValueList.
 */
public class DeviceByClusterAssocCriteria extends AssociationCriteriaBaseDataObject
{

    /**
     * Fixed name for this criteria data type.
     */
    public static final String NAME = "Device By Cluster Association Data";


    /**
     * set QMObjectType and QMOperatorClass in addition to base class values
     */

    public void setServerSideQueryData()
    {
        // Adds nothing to the base class's server-side query data.
        super.setServerSideQueryData();
    }


    /** toString method: creates a String representation of the object
     * @return the String representation
     */
    public String toString()
    {

        String toStringText = "";
        RackEnclosureObject reObj = null;


        // Loads the translated text on first use, because the loop below reads it.
        if (rbTranslatedText == null)
        {
            setRBTranslatedText();
        }
        if (myCriteriaDataValueList != null)
        {
            // The size is re-read on every pass because entries that are not RackEnclosureObject
            // are removed from the list inside this loop.
            for (int i = 0; i < myCriteriaDataValueList.size(); i++)
            {

                boolean includeString = true;

            Object obj = myCriteriaDataValueList.get(i);

            if (obj instanceof RackEnclosureObject)
            {
                reObj = (RackEnclosureObject)myCriteriaDataValueList.get(i);
                toStringText += rbTranslatedText.
                                    getString("DevsInEnclosure");
                // A parent's name is added in parentheses so that two entries with the same name
                // can still be told apart.
                toStringText += " " + reObj.toString();

                // check to see if there is a parent object and add to name if there is.
                Integer parentKey = reObj.getParentKey ();
                if (parentKey != null)
                {
                    toStringText += " (" + reObj.getParentName () + ")";
                }

                // Separators go only between entries, so the text never ends with "; ". An empty
                // or null list gives "".
                if ( (i < myCriteriaDataValueList.size() - 1) &&
                     includeString)
                {
                    toStringText += "; ";
                }

            }
            else
               myCriteriaDataValueList.remove(i);
        }
        }

        return toStringText;


    }

    /**
     * Appends to the buffer a where clause selecting the devices associated
     * with the given cluster, found by its device key.
     */

    static public void buildSQLQuery(StringBuffer sb, RackEnclosureObject reObj, int index,
          boolean useDevicesTableName)
    {


        // One level selects the devices whose devicekey1 is linked to the cluster's devicekey2 in
        // device_associations. With key 42 this gives "( devices.devicekey in (select devicekey1
        // from device_associations where devicekey2 in (select devicekey from devices where
        // devices.deviceKey =42)))".
        int numLevels = 1;


        sb.append("(");

        // The qualified column name is used when the clause is placed in a query that joins the
        // devices table.
        if (useDevicesTableName)
           sb.append(" devices.devicekey in\n");
        else
           sb.append(" devicekey in\n");


        // Pass i opens numLevels-i association selects and closes numLevels-i+1 parentheses. The
        // extra parenthesis closes the innermost devices select.
        for (int i=0; i<numLevels; i++)
        {
            // nested selects walk down the device associations one level each
            for (int j=0; j<numLevels-i; j++)
            {
               sb.append("(select devicekey1 from device_associations where devicekey2 in\n");
            }

            sb.append("(select devicekey from devices where ");

            sb.append(" devices.deviceKey =");
                // The key is an Integer appended as a number, so the query has no quotes here.
                sb.append(reObj.getContainerKey ());


            for (int j=0; j<numLevels-i+1; j++)
            {
              sb.append(")");
            }
            sb.append("\n");


            // Adds OR and a new "devicekey in" between levels, never after the last level.
            if (i<numLevels-1)
            {
               sb.append(" OR ");
               if (useDevicesTableName)
                  sb.append(" devices.devicekey in\n");
               else
                  sb.append(" devicekey in\n");
            }
        }

        // Closes the parenthesis opened at the start, so each call appends one self-contained
        // term.
        sb.append(")");
    }

    /**
     * Returns true only for a type-6 entry whose parent key matches the container key of some
     * entry in the list. The caller uses this to skip that entry.
     */
    private boolean isClusterSelected(RackEnclosureObject tmpREObj)
    {
       boolean found = false;
       RackEnclosureObject tmpREObj2 = null;
       Integer tmpContainerKey = null;
       Object obj = null;

       Integer parentKey = tmpREObj.getParentKey();
       // Entries without a parent, or of another type, are never treated as covered.
       if ( (tmpREObj.getContainerType()).intValue() == 6 &&
            (parentKey != null))
       {

          for (int j = 0; j < myCriteriaDataValueList.size(); j++)
          {
             obj = myCriteriaDataValueList.elementAt(j);
             if ( obj instanceof RackEnclosureObject)
             {
                tmpREObj2 = (RackEnclosureObject) obj;
                tmpContainerKey = tmpREObj2.getContainerKey();
                // Entries with a null container key cannot match.
                if ( (tmpContainerKey != null) &&
                     (parentKey.intValue() == tmpContainerKey.intValue()) )
                {
                   found = true;
                   break;
                }
             }
          } // for j
       }
       return found;
    }

    /**
    * getIncludeWhereString method: constructs the "where" string for include
    * selection
    * @param localeToUse the Locale to use
    * @return the String with the include "where" clause
    */

    public String getIncludeWhereString(Locale localeToUse)
    {
        StringBuffer sb = new StringBuffer(256);
        RackEnclosureObject tmpREObj = null;
        boolean haveOneClause = false;

        // Every element is cast to RackEnclosureObject, so the list must hold only those objects.
        // toString removes any others.
        for (int i=0; i<myCriteriaDataValueList.size(); i++)
        {
          tmpREObj = (RackEnclosureObject)myCriteriaDataValueList.elementAt(i);

          // Only cluster entries add a clause. Other types are printed and left out of the where
          // string.
          if ((tmpREObj.getContainerType()).intValue() == 6)
          {
             if (!isClusterSelected(tmpREObj))
             {
                // OR is written before every clause except the first. If nothing qualifies, the
                // result is "".
                if (haveOneClause)
                   sb.append(" OR ");
                haveOneClause = true;

                // The index argument has no effect on the output of buildSQLQuery.
                buildSQLQuery(sb, tmpREObj, i, true);
             }
          }
          else
          {
            System.out.println("Error -> " + tmpREObj.getContainerType());

          }

        }

        return sb.toString();
    }

    /**
    * getExcludeWhereString method: constructs the "where" string for exclude
    * selection
    * @param localeToUse the Locale to use
    * @return the String with the exclude "where" clause
    */

    public String getExcludeWhereString(Locale localeToUse)
    {
        //turn include into an exclude:
        // NOT(A OR B OR C)

        StringBuffer sb = new StringBuffer(256);
        // Wraps the include clause as NOT(A OR B ...). If the include string is empty, this gives
        // " NOT ( )".
        sb.append(" NOT (");
         sb.append(getIncludeWhereString(localeToUse));
        sb.append(" )");
      return sb.toString();
    }



    /**
     * Loads the clusters and their associations from the database and
     * builds the selection tree.
     */
    public void setCriteriaValueSelectionTree(Locale locale)
    {

        // The base class runs first. The steps below then fill containerHash and the associations
        // before buildRoot reads them.
        super.setCriteriaValueSelectionTree(locale);

       String queryString;
       BrowserResultSet rs = null;

       // get all known clusters
       try
       {

           // set up and run the device query

             queryString = "SELECT DISTINCT deviceKey, Name,  GUID, productType " +
                           "FROM devices " +
                           "WHERE productType = 6";

             // Loads every cluster device into containerHash, keyed as findObjectInTree later
             // looks them up by device key.
             rs = DatabaseQueryExecutor.execute(queryString);

           stickContainersIntoHash(rs);

           // Pairs each cluster's devicekey (encl_devkey) with the devicekey2 it is associated to
           // (rack_devkey).
           queryString =
                           "select distinct device_associations.devicekey2 as \"rack_devkey\", " +
                                           "devices.devicekey  as \"encl_devkey\" " +
                           "from device_associations " +
                           "FULL OUTER JOIN devices ON devices.devicekey = device_associations.devicekey1 " +
                           "where devices.devicekey in " +
                           "(select devicekey from devices " +
                             "where producttype = 6)";

           rs = DatabaseQueryExecutor.execute(queryString);
           stickREAssociationsIntoHash(rs);

           // build the selection tree root
           buildRoot();

           //UPDATE THE CRITERIA VALUE SELECTION TREE TO CHECK PREVIOUSLY SAVED OBJECTS
           checkSavedObjects(getCriteriaDataValueList());
       }
       catch (SQLException ex)
       {
         // SQL failures are only logged, so the tree may be left partly built.
         DebugOutput.log (viewDebug, 5, "DeviceByClusterAssoc.setCriteriaValueSelectionTree exception: " +  ex.getMessage());
       }
       catch (Exception ex)
       {
         DebugOutput.log (viewDebug, 5, "DeviceByClusterAssoc.setCriteriaValueSelectionTree exception: " +  ex.getMessage());
         viewDebug.exception(ex);
       }


    }




    /**
     * Build the root item for the tree.
     */

     public void buildRoot()
     {

        RackEnclosureObject tmpREObj;
        DefaultMutableTreeNode unknownRackNode=null;

        DefaultMutableTreeNode tmpNode;
        Enumeration keyEnum;

        // The tree is rebuilt from scratch on every call.
        myCriteriaValueSelectionTree = new DefaultMutableTreeNode ( "Root");

        keyEnum = containerHash.elements();
        while (keyEnum.hasMoreElements())
        {
            tmpNode = (DefaultMutableTreeNode)keyEnum.nextElement();
            tmpREObj = (RackEnclosureObject)tmpNode.getUserObject();

           // Adds one child per cluster, labelled with its name. Enumeration order follows the
           // hash, not the names.
           if ( (tmpREObj.getContainerType()).intValue() == 6)
            {
                  myCriteriaValueSelectionTree.add(new DefaultMutableTreeNode(tmpREObj.getContainerName()));
            }
        }
      }



    /**
     * getSibling
     * returns the comparison criteria class paired with this data object.
     */

    static Class siblingClass;

    public Class getSibling()
    {
        // Caches the paired comparison criteria class on first use.
        return (siblingClass == null)
           ? ( siblingClass = DeviceByClusterAssocComparisonCriteria.class )
           : siblingClass;
    }

    public  CriteriaWrapper getWrapper()
    {
         return new DeviceByClusterCriteriaWrapper(this);
    }

    /**
     * Null values are ignored. Others are queued unresolved and mark the object as needing
     * resolution.
     */
    public void addCriteriaValue(String value, OperationMode dataMode)
    {
      if (value != null)
      {
         if (null == myUnresolvedCriteriaValueList)
            myUnresolvedCriteriaValueList = new ArrayList<>();

         myUnresolvedCriteriaValueList.add(value);
         myResolved = false;
      }
   }

   /**
    * Takes a string of the form:
    * ClusterName
    * and looks it up in the tree, looking for a
    * matching object.
    */
   protected Object findObjectInTree(String name, boolean force) throws InvalidQueryException
   {
   	// if we have a "clusterName", get the tree node, and from there get the RackEnclosureObject.

   	Device   cluster = Device.getDeviceByName(name);
	   // A name that matches a known device is looked up in containerHash by that device's db key.
	   if(cluster != null)
        {
	   int deviceDbkey = cluster.getDeviceDbKey();
    	   DefaultMutableTreeNode tmpNode = (DefaultMutableTreeNode)(containerHash.get(new Integer(deviceDbkey)));
    	   if (tmpNode != null)
    	   {
    	      RackEnclosureObject tmpREObj = (RackEnclosureObject) tmpNode.getUserObject();
    	      return tmpREObj;
    	   }
        }
   	//we didn't find a cluster device, so build a fake rep.
	if (force)
      return new RackEnclosureObject(new Integer(-1), name, name, new Integer(6), null, null);
	   else
      {
         // Raised with code 2 and the name when the cluster is unknown and force is false.
         InvalidQueryException e = new InvalidQueryException( 2, name);
         throw e;
      }


   }
}

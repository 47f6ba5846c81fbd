package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.querymanager.ColumnDataObject;
import com.hp.mx.core.querymanager.InvalidQueryException;
import com.hp.mx.html.core.MxDefaultTag;
import com.hp.mx.portal.applet.browsersidedatabase.BrowserResultSet;
import com.hp.mx.portal.applet.view.tableview.StringRenderer;
import com.hp.mx.utilities.DebugOutput;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Criteria data object for selecting devices by the container they sit in, either an enclosure
 * (type 14) or a type-13 container. Selected values are RackEnclosureObject entries.
 */
public class DeviceByEnclosureDataObject extends AssociationCriteriaBaseDataObject
{

    public static final String NAME = "Device By Enclosure Data";


    /**
     * set QMObjectType and QMOperatorClass in addition to base class values
     */

    public void setServerSideQueryData()
    {
       // Keeps the base columns and then adds the rack name and enclosure name columns at the end.
       super.setServerSideQueryData();

       // add extra columns for rackname and enclosure name:

        addColumnDataObject(new ColumnDataObject("devContainerAndRole.RackName",
                                                 StringRenderer.class.getName(),
                                                 ColumnDataObject.COL_POSITION_LAST,
                                                 110, true, null,
                                                 "RackName"));

        addColumnDataObject(new ColumnDataObject("devContainerAndRole.EnclosureName",
                                                 StringRenderer.class.getName(),
                                                 ColumnDataObject.COL_POSITION_LAST,
                                                 100, true, null,
                                                 "EnclosureName"));

    }

    /** toString method: creates a String representation of the object
     * @return the String representation
     */
    public String toString()
    {

        String toStringText = "";
        RackEnclosureObject reObj = null;


        if (rbTranslatedText == null)
        {
            setRBTranslatedText();
        }
        // The size is re-read on every pass because entries that are not RackEnclosureObject are
        // removed inside the loop.
        if (myCriteriaDataValueList != null)
        {
            for (int i = 0; i < myCriteriaDataValueList.size(); i++)
            {

                boolean includeString = true;

            Object obj = myCriteriaDataValueList.get(i);

            if (obj instanceof RackEnclosureObject)
            {
                reObj = (RackEnclosureObject)myCriteriaDataValueList.get(i);
                toStringText += rbTranslatedText.
                                    getString("DevsInEnclosure");
                toStringText += " " + reObj.toString();

                // check to see if there is a parent object and add to name if there is.
                Integer parentKey = reObj.getParentKey ();
                if (parentKey != null)
                {
                    toStringText += " (" + reObj.getParentName () + ")";
                }

                // Separators go only between entries. A null or empty list gives "".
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
     * with the given container, found by its GUID.
     */

    static public void buildSQLQuery(StringBuffer sb, RackEnclosureObject reObj, int index,
          boolean useDevicesTableName)
    {

        // number of association levels to walk down:
        // 3 for container type 13, otherwise 2.
        int numLevels = 2;


        // The default of 2 levels produces two OR'd terms: devices two association hops below the
        // container, and devices one hop below. Type 13 adds a third, deeper term.
        sb.append("(");

        // The qualified column name is needed when the clause is placed in a query that joins the
        // devices table.
        if (useDevicesTableName)
           sb.append(" devices.devicekey in\n");
        else
           sb.append(" devicekey in\n");

        if ( (reObj.getContainerType()).intValue() == 13)
           numLevels = 3;


        for (int i=0; i<numLevels; i++)
        {
            // nested selects walk down the device associations one level each
            for (int j=0; j<numLevels-i; j++)
            {
               // Each level nests one more device_associations select, from devicekey2 to
               // devicekey1.
               sb.append("(select devicekey1 from device_associations where devicekey2 in\n");
            }

            sb.append("(select devicekey from devices where ");

            sb.append(" guid='");
            // Doubles any single quotes so a GUID containing ' stays inside the SQL string
            // literal.
            sb.append(String.valueOf(reObj.getContainerId()).replace("'", "''"));
            sb.append("'");


            // Closes numLevels-i association selects plus the innermost devices select.
            for (int j=0; j<numLevels-i+1; j++)
            {
              sb.append(")");
            }
            sb.append("\n");


            // Adds OR and a new "devicekey in" between levels only.
            if (i<numLevels-1)
            {
               sb.append(" OR ");
               if (useDevicesTableName)
                  sb.append(" devices.devicekey in\n");
               else
                  sb.append(" devicekey in\n");
            }
        }

        sb.append(")");
    }

    /**
     * Returns true only for a type-14 entry whose parent key equals the container key of some
     * entry in the list.
     */
    private boolean isRackSelected(RackEnclosureObject tmpREObj)
    {
       boolean found = false;
       RackEnclosureObject tmpREObj2 = null;
       Integer tmpContainerKey = null;
       Object obj = null;

       Integer parentKey = tmpREObj.getParentKey();
       if ( (tmpREObj.getContainerType()).intValue() == 14 &&
            (parentKey != null))
       {

          for (int j = 0; j < myCriteriaDataValueList.size(); j++)
          {
             obj = myCriteriaDataValueList.elementAt(j);
             if ( obj instanceof RackEnclosureObject)
             {
                tmpREObj2 = (RackEnclosureObject) obj;
                tmpContainerKey = tmpREObj2.getContainerKey();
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
        for (int i=0; i<myCriteriaDataValueList.size(); i++)
        {
            tmpREObj = (RackEnclosureObject)myCriteriaDataValueList.elementAt(i);

            if ((tmpREObj.getContainerType()).intValue() == 14)
            {
                // skip it when its parent container is selected as well,
                // since the parent's clause covers it.
                if (!isRackSelected(tmpREObj))
                {
                   // OR goes before every clause except the first. If nothing qualifies, the
                   // result is "".
                   if (haveOneClause)
                      sb.append(" OR ");
                   haveOneClause = true;

                   buildSQLQuery(sb, tmpREObj, i, true);
                }
            }
            else
            {

                // skip placeholder objects with key -1
                if (tmpREObj.getContainerKey ().intValue() != -1)
                {
                  if (haveOneClause)
                     sb.append(" OR ");
                  haveOneClause = true;

                  buildSQLQuery(sb, tmpREObj, i, true);
                }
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
     * Loads the containers and their associations from the database and
     * builds the selection tree.
     */
    public void setCriteriaValueSelectionTree(Locale locale)
    {

        // Order matters here. containerHash and the associations must be loaded before buildRoot
        // and checkSavedObjects run.
        super.setCriteriaValueSelectionTree(locale);

       String queryString;
       BrowserResultSet rs = null;

       try
       {
          // set up and run the device query

             queryString = "SELECT DISTINCT deviceKey, Name,  GUID, productType " +
                           "FROM devices " +
                           "WHERE productType = 13" +
                           " or productType = 14";

             // Loads both type-13 and type-14 containers into containerHash.
             rs = DatabaseQueryExecutor.execute(queryString);

           stickContainersIntoHash(rs);


         // Pairs each type-14 enclosure's devicekey (encl_devkey) with the devicekey2 it is
         // associated to (rack_devkey).
         queryString  = "select distinct device_associations.devicekey2 as \"rack_devkey\", " +
                                        "devices.devicekey as \"encl_devkey\" " +
                           "from device_associations " +
                           "FULL OUTER JOIN devices ON devices.devicekey = device_associations.devicekey1 " +
                           "where devices.devicekey in " +
                           "(select devicekey from devices " +
                             "where producttype = " + new Integer(14).toString() + ")";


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
         DebugOutput.log (viewDebug, 5, "DeviceByEnclosureDataObject.setCriteriaValueSelectionTree exception: " +  ex.getMessage());
       }
       catch (Exception ex)
       {
         DebugOutput.log (viewDebug, 5, "DeviceByEnclosureDataObject.setCriteriaValueSelectionTree exception: " +  ex.getMessage());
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

        Device       tmpDevice;
        DefaultMutableTreeNode tmpNode;
        Enumeration    keyEnum;
        Integer       tmpKey;

        // The tree is rebuilt on every call.
        myCriteriaValueSelectionTree = new DefaultMutableTreeNode ( "Root");

        // The translated "in" is needed below to build the labels.
        if (rbTranslatedText == null)
        {
            setRBTranslatedText();
        }


        keyEnum = containerHash.elements();
        while (keyEnum.hasMoreElements())
        {
            tmpNode = (DefaultMutableTreeNode)keyEnum.nextElement();
            tmpREObj = (RackEnclosureObject)tmpNode.getUserObject();

           // Only type-14 entries get tree nodes. Type-13 containers stay in the hash but are not
           // listed.
           if ( (tmpREObj.getContainerType()).intValue() == 14)
            {

              MxDefaultTag tag = new MxDefaultTag();

              // set label and id for the tag

              StringBuffer label = new StringBuffer(tmpREObj.getContainerName());

              // With parent "R1", enclosure "E1" is labelled "E1 in R1", where "in" is translated.
              tmpKey = tmpREObj.getParentKey();
              if (tmpKey != null)
              {
                 // append the parent's name; skip entries whose parent device is unknown
                 tmpDevice = Device.getDeviceById(tmpKey);
                 // Such an entry is left out of the tree entirely.
                 if (tmpDevice == null)
                    continue;

                 label.append(" ");
                 label.append(rbTranslatedText.getString("in"));
                 label.append(" ");
                 label.append(tmpDevice.getDeviceName ());
              }
              tag.setAttr("id", label.toString());
              tag.setAttr("label", label.toString());
              tag.setAttr("RackEnclTagObjID", tmpREObj);
              myCriteriaValueSelectionTree.add(new DefaultMutableTreeNode(label.toString()));
              // Overwrites the stored name with the full label, so later toString output shows the
              // "in" form.
              tmpREObj.setContainerName(label.toString());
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
           ? ( siblingClass = DeviceByEnclosureComparisonCriteria.class )
           : siblingClass;
    }

    public  CriteriaWrapper getWrapper()
    {
         return new DeviceByEnclosureCriteriaWrapper(this);
    }

    public void addCriteriaValue(String value, OperationMode dataMode)
    {
      // Null values are ignored. Others are queued unresolved and mark the object as needing
      // resolution.
      if (value != null)
      {
         if (null == myUnresolvedCriteriaValueList)
            myUnresolvedCriteriaValueList = new ArrayList<>();

         myUnresolvedCriteriaValueList.add(value);
         myResolved = false;
      }
   }

   /**
    * Takes a string whose first token is the enclosure name
    * and looks it up in the tree, looking for a
    * matching object.
    */
   protected Object findObjectInTree(String name, boolean force) throws InvalidQueryException
   {
   	// separate out the enclosure name from the rest of the string.

   	StringTokenizer st = new StringTokenizer(name);
   	// Only the first whitespace-separated token is used as the device name. An empty or blank
   	// string leaves it null.
   	String enclName=null;
   	if(st!=null&&st.hasMoreTokens())
   	{
   			enclName = st.nextToken();
   	}


      // The name's first token is looked up as a device, and its db key then finds the node in
      // containerHash.
      Device   encl = Device.getDeviceByName(enclName);

   	if(encl != null)
      {
         // we have the enclosureName, so get the tree node,
         // and from there get the RackEnclosureObject.

         int deviceDbkey= encl.getDeviceDbKey();
    	   DefaultMutableTreeNode tmpNode = (DefaultMutableTreeNode)(containerHash.get(new Integer(deviceDbkey)));
    	   if (tmpNode != null)
    	   {
    	      RackEnclosureObject tmpREObj = (RackEnclosureObject) tmpNode.getUserObject();
    	      return tmpREObj;
    	   }
      }



	//we didn't find a enclosure device, so build a fake rep.
	if (force)
      return new RackEnclosureObject(new Integer(-1), name, name, new Integer(14), null, null);
	else
   {
      // Raised with code 2 and the full name when the enclosure is unknown and force is false.
      InvalidQueryException e = new InvalidQueryException( 2, name);
      throw e;
   }
   }

}

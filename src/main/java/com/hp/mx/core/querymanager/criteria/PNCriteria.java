package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.ColumnDataObject;
import com.hp.mx.core.querymanager.InvalidQueryException;
import com.hp.mx.portal.applet.browsersidedatabase.BrowserResultSet;
import com.hp.mx.portal.applet.querywizard.criteria.ListCriteriaDataObject;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class PNCriteria extends CriteriaDataObject implements ListCriteriaDataObject 
{

	static com.hp.mx.utilities.DebugSubsystem viewDebug = com.hp.mx.utilities.DebugOutput.getDebugSubsystem("QuerySystem", "for details on the queries that are created ");

	
	transient Boolean firstTime = new Boolean(true);

	protected String toStringText = new String("Product name selection");

	static final long serialVersionUID = -4207365607063991800L;
	
	/**
	 * Registers the devices.productName column that this criteria's query reads product names
	 * from.
	 */
	public void setServerSideQueryData(){
		ColumnDataObject tmpColDo =  new ColumnDataObject("devices.productName",
				"com.hp.mx.portal.applet.view.tableview.StringRenderer",
				15, 100, true, (String) null, "ProductName");
		addColumnDataObject(tmpColDo);
	}
	
    /**
    * Sets the selection tree for the productname criteria based on
    * a distinct set of product names in the devices table. 
    * 
    * @param locale The locale used for the query.
    */
    public void setCriteriaValueSelectionTree(Locale locale) 
    {
        super.setCriteriaValueSelectionTree(locale);
                
        String queryString = "SELECT distinct devices.ProductName FROM devices";

        BrowserResultSet rs = null;
        try
        {
		    rs = DatabaseQueryExecutor.execute(queryString);

		    // When no result set comes back, the tree keeps whatever state the superclass call
		    // left, and saved values are still merged into it below.
		    if (null == rs)
		    {
                DebugOutput.log(viewDebug, 5, "PNCriteria.setCriteriaValueSelectionTree: result set = null.");
		    }
		    else{
                // A new root is created for each rebuild, so nodes from an earlier call are
                // dropped.
                myCriteriaValueSelectionTree = new DefaultMutableTreeNode("root");
                while (rs.next())
                {
                    String s = (String)rs.getObject(1);
                    
                    // A null product name becomes the fixed label "Product Name" rather than being
                    // skipped.
                    if (s == null)
                        s = "Product Name";

                    s = s.trim();
                                                                         
                    // Names that are blank after trimming are left out, so "  " adds no node.
                    if (!s.equals("")) {
                        myCriteriaValueSelectionTree.add(new DefaultMutableTreeNode(s));
                    }
                }
		    }
		    
	        // Look for existing saved objects (leaves) that should be re-added 
	        // to the tree.
	        checkSavedObjects(getCriteriaDataValueList());         
        }
	    catch (java.sql.SQLException ex) 
	    {
	        DebugOutput.log(viewDebug, 5, "PNCriteria.setCriteriaValueSelectionTree exception: " + ex.getMessage());
	    }
    }

 	// We override toString() to return the user specified comment 
  	// at construction time or selected leaves if there are any.
	public String toString() {  		
  		return toStringText; 
  	}

  	public void setToString(String text) {
  		toStringText = text;
	}
    
	/**
	* Builds the PN criteria SQL WHERE information to be passed to the
	* database using the criteria value list which holds the strings.
    * 
	* @param localeToUse The locale being used in the query.
	* @return String SQL WHERE information.
	*/ 
 	public String getIncludeWhereString(Locale localeToUse) 
	{
		StringBuffer sb = new StringBuffer(256);

		for (int x = 0; x < myCriteriaDataValueList.size() ; x++)
		{		
			// Put "OR" until there is only one entry in the list	
			if (x > 0)				
			    sb.append(" OR ");

			String o = (String)myCriteriaDataValueList.elementAt(x);
			sb.append(" devices.ProductName = '");
			// Quotes inside the value are doubled so the SQL literal stays intact.
			sb.append(o == null ? o : o.replace("'", "''"));						
			sb.append("'");
		}

        return sb.toString();
	}

  	/**
  	 * Builds one != test per selected name joined by AND, so a device must differ from every name;
  	 * e.g. ["A", "B"] gives " devices.ProductName != 'A' AND  devices.ProductName != 'B'". An
  	 * empty list gives an empty string.
  	 */
  	public String getExcludeWhereString(Locale localeToUse) 
  	{
      	StringBuffer sb = new StringBuffer(256);
      
      	for (int x = 0; x < myCriteriaDataValueList.size(); x++)
      	{
        	// Put "AND" until there is only one entry in the list        
        	if (x > 0)        
            	sb.append(" AND ");
        	
        	String o = (String)myCriteriaDataValueList.elementAt(x);
        	sb.append(" devices.ProductName != '");
        	// Quotes inside the value are doubled so the SQL literal stays intact.
        	sb.append(o == null ? o : o.replace("'", "''"));                      
        	sb.append("'");
      	}

  	    return sb.toString();
  	}
		
    /**
     * The display text joins the names with ", ", e.g. ["A", "B", "C"] gives "A, B, C"; an empty
     * list gives "". Every element must be a String.
     */
    public void setSavedObjects(Vector savedObjs) {
        // The list of selected product names is returned as the text value.

        String selText = "";
        for (int x = 0; x < savedObjs.size(); x ++) {
            String o = (String)savedObjs.elementAt(x);
            selText += o;
            if (x < (savedObjs.size() - 1))
                selText += ", ";
        }
        this.setToString(selText);

        // The given Vector itself becomes the value list, so later changes to it show up in the
        // WHERE strings.
        myCriteriaDataValueList = savedObjs;
    }	

    /** Checks for objects saved in the criteria which are not normally
    *  added to a tree.  These objects are then added to the tree.
    *
    * @param savedObjs The list of saved objects.
    */
    private void checkSavedObjects(Vector savedObjs) {

        // Iterate over the leaves in the saved object list.
        for (int i = 0 ; i < savedObjs.size(); i++) {
            
            String savedPN = (String) savedObjs.elementAt(i);

            boolean found = false;

            // Check the leaves for the saved product name.
            Enumeration treeNodes = myCriteriaValueSelectionTree.children();
            while (treeNodes.hasMoreElements()) {
                DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) treeNodes.nextElement();
                if (curNode.toString().equals(savedPN)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Add the node to the tree.
                myCriteriaValueSelectionTree.add(new DefaultMutableTreeNode(savedPN));
            }
        } // for
        return;
    } // checkSavedObjects()

    
	/**
	 * Returns the user object of the first matching leaf in postorder, or, when forced, the name
	 * itself as a plain String. Otherwise throws.
	 */
	protected Object findObjectInTree(String name, boolean force) 
		throws InvalidQueryException 
	{
		// First go through all the leaves looking for a leaf that matches
		// the entire name.

		Enumeration enumeration = myCriteriaValueSelectionTree.postorderEnumeration();
		while (enumeration.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumeration.nextElement();
			
			// A root without children is also a leaf, and the parent check keeps it from matching.
			if (node.isLeaf() && (node.getParent() != null))
			{
				Object obj = node.getUserObject();
				
				if (name.equals(obj.toString()))
				{
					return obj;
				}
			}
		}
	
		// If we got this far then we didn't find it in the tree, so we only
		// have the underlying string from the saved queries. If forced, we
		// just pass it back.
		
		if (force)
		{
			return name;
		}
	
		// If we get here, then we couldn't find the query in the tree and 
        // the caller did not force it, so the query is invalid.
		InvalidQueryException e = new InvalidQueryException(2, name);
		throw e;
	}     

} // public class PNCriteria extends CriteriaDataObject implements ListCriteriaDataObject

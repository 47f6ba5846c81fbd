/*
 * Resolves a list of system names and renders it as HTML table rows, starting either from a stored
 * query ID or from a comma-separated string of names. With an ID, the constructor loads the query
 * through the user's query client and records its localized display name. A later executeQuery
 * call runs the query by that name and fills the list from the DNS-name or device-name column.
 * Every list this class builds is sorted with a collator for the user's locale. dumpSystemNames
 * then writes the current list, HTML-escaped, to a JSP writer.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.client.MxQueryClient;
import com.hp.mx.core.querymanager.Query;
import com.hp.mx.core.querymanager.criteria.DeviceNameDataObject;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public class MxListToSystemNames {
	private final static DebugSubsystem myDebug = 
	                 DebugOutput.getDebugSubsystem("MxListToSystemNames",
	                                               "Getting System Names from List");
	
	/**
	 * Set by init from the login bean; getQuery and executeQuery depend on the query client and
	 * locale taken from it.
	 */
	private MxLoginBean  myUser           = null;
	private MxQueryClient myQueryClient   = null;
	private Query        myQuery          = null;
	private String       myQueryCategory  = null;
	private String       myQueryName      = null;
	private int          myQueryID        = 0;
	private List         mySystemNames    = new Vector();
	private Locale       myLocale         = null;
	
	//Constructor given queryID
	public MxListToSystemNames(MxLoginBean user, int queryID) {
		final String METHOD_NAME = "MxListToSystemNames(int)";
		myDebug.enter(METHOD_NAME);
		
		// Must run before getQuery below, which reads myQueryClient and myUser.
		init(user);
		
		// A non-positive ID leaves myQueryID at 0 and myQuery and myQueryName null, so
		// executeQuery returns an empty list and getNumOfSystemsActuallyInList returns 0.
		if (queryID > 0) {
			myQueryID = queryID;
		    if ((myQuery = getQuery(myQueryID)) != null)
			    myQueryCategory = myQuery.getCategory();
		}
		myDebug.exit(METHOD_NAME);
	}//end Constructor
	
	//Constructor given comma-separated string of system names
	public MxListToSystemNames(MxLoginBean user, String systems) {
		final String METHOD_NAME = "MxListToSystemNames(String)";
		myDebug.enter(METHOD_NAME);
		
		init(user);
		// Pieces are not trimmed, so "b, a" yields "b" and " a", and the leading space affects the
		// sort order.
		String[] nodes = systems.split(",");
		for (int i=0; i < nodes.length; i++) mySystemNames.add(nodes[i]);
		alphabetize(mySystemNames);
		
		myDebug.exit(METHOD_NAME);
	}//end Constructor
	
	public int getNumOfSystemsExecutedInList() { return mySystemNames.size(); }
    
    public int getNumOfSystemsActuallyInList() {
    	// Counts the names stored in the query's criteria, which can differ from the count of rows
    	// executeQuery produced.
    	if (myQueryID == 0 || myQuery == null) return 0;
    	List dataObjects = myQuery.getCriteriaList();
    	// Assumes the first criterion is a DeviceNameDataObject; any other type makes this cast
    	// throw ClassCastException.
    	DeviceNameDataObject names = (DeviceNameDataObject) dataObjects.get(0);
		Vector systems = names.getCriteriaDataValueList();
		return systems.size();
    }
    
	public List executeQuery() {
        List rows = null;
	    List nodes = new Vector();
	    
	    // myQueryName is set only when getQuery found a query, so with the String constructor this
	    // returns an empty list and keeps the names parsed from the string.
	    if (myQueryName == null) return nodes;

	    // Cleared before the query runs, so a failed or empty query leaves mySystemNames empty.
	    mySystemNames.clear();

	    try
	    {
	    	rows = myQueryClient.executeQuery(myQueryName);
	    }
	    catch (Throwable e)
  	    {
	    	System.out.println("myQueryClient.executeQuery() failed: " + e);
	    	e.printStackTrace();
	    }
	    
	    if (rows == null) return nodes;   // The query failed

   	    int size = rows.size();
   	    if (size == 0) return nodes;   // Nothing in the query

   	    Iterator rowIter = rows.iterator();
	    boolean firstRow = true;
	    int deviceDnsNameIndex = -1;
	    int deviceNameIndex = -1;
	    
   	    while(rowIter.hasNext())
   	    {
   	        List columnData = (List) rowIter.next();
   	     
   	        // The first row holds column names and is used only to find the column indexes; rows
   	        // after it are data.
   	        if (firstRow == true)
   	        {
   	        	// configure to only use DeviceName if the DeviceDNSName column doesn't exist
   		        deviceNameIndex    = columnData.indexOf("DeviceName");
   		        deviceDnsNameIndex = columnData.indexOf ("fullDNSName");
   		        if (deviceDnsNameIndex == -1)
   		            deviceDnsNameIndex = deviceNameIndex;
   		        
   			    firstRow = false;
   	        }
            else
            {
            	String nodeName = (String) columnData.get(deviceDnsNameIndex);
            	if (nodeName != null) nodeName = nodeName.trim();
             	// Example: with a fullDNSName cell of " " the trimmed value is "", so the
             	// DeviceName cell, e.g. "srv1", is used.
             	if ((nodeName == null) || nodeName.equals(""))
             		// if DeviceDNSName is empty use the DeviceName
        		    nodeName = (String) columnData.get(deviceNameIndex);

            	// Skips duplicates, so a name that appears in several rows is added once to both
            	// lists.
            	if (!nodes.contains(nodeName))
            	{
 			       nodes.add(nodeName);   // Add Node to list
                   mySystemNames.add(nodeName);
            	}
            } //end if (firstRow == true)
   	    } //end while(rowIter.hasNext())
   	    
   	    // nodes and mySystemNames hold the same names in the same order, but they are separate
   	    // list objects.
   	    alphabetize(nodes);
    	alphabetize(mySystemNames);

	    return (nodes);
	}//end executeQuery()

	private void alphabetize(List list) {
		//do a simple bubble sort
		boolean changeMade = true; //flag gets cleared when sorting done
		RuleBasedCollator c = (RuleBasedCollator) Collator.getInstance(myLocale);
		// Each pass swaps adjacent out-of-order pairs until a pass makes no swap, e.g. [c,a,b]
		// becomes [a,b,c] after one pass and a second pass confirms it; an empty or single-item
		// list needs one pass.
		while (changeMade) {
			changeMade = false;
			for (int i=0; i<list.size()-1; i++) {
				String name1 = (String)list.get(i);
				String name2 = (String)list.get(i+1);
				//If name2 < name1, swap items
				if (c.compare(name1, name2) > 0) {
					list.set(i, name2);
					list.set(i+1, name1);
					changeMade = true;
				}
			}
		}
	}//end alphabetize()

	private void init(MxLoginBean user) {
		final String METHOD_NAME = "init()";
		
		myDebug.enter(METHOD_NAME);
		
		myUser        = user;
		myLocale        = myUser.getLocale();
	    myQueryClient = myUser.getQueryClient();
	    
	    myDebug.exit(METHOD_NAME); 
	}//end init()
	
	private synchronized Query getQuery(int queryID) {
		final String METHOD_NAME = "getQuery()";
		myDebug.enter(METHOD_NAME);

		Query q = null;
		try {
			q = myQueryClient.getQuery(queryID);
		}
		catch (Throwable e) {
			System.out.println("myQueryClient.getQuery() failed: "+ e);
			e.printStackTrace();
		}
		if (q != null) {
			// Side effect: executeQuery later runs the query under this localized display name.
			myQueryName = q.getDisplayName(myUser.getLocale());
        }
		
		myDebug.exit(METHOD_NAME);
		return q;
	}//end getQuery()
	
	public synchronized boolean isTaskWizardQuery() {
		boolean taskWizardQuery = false;
		// Returns false when no query was loaded.
		if (myQuery != null) taskWizardQuery = myQuery.isHidden();
		return taskWizardQuery;
	}
	
	public String getQueryName() { return myQueryName; }
	
	public int getQueryID() { return myQueryID; }
	
	/**
	 * Returns the internal list itself, so a later executeQuery call changes what callers already
	 * hold.
	 */
	public List getSystemNames() { return mySystemNames; }
   
	public String getQueryCategory() { return myQueryCategory; }
	
	public void dumpSystemNames(JspWriter out) {
		final String METHOD_NAME = "dumpSystemNames()";
		myDebug.enter(METHOD_NAME);
		
	    StringBuffer buf = new StringBuffer();
	    // Writes one table row per name, with the name between two narrow spacer cells.
	    for (int i=0; i < mySystemNames.size(); i++) {
	    	buf.append("<tr>");
	    	buf.append("<td style='width:3' nowrap></td>");
	    	buf.append("<td nowrap>");
	    	appendHtmlText(buf, String.valueOf(mySystemNames.get(i)));
	    	buf.append("</td>");
	    	buf.append("<td style='width:3' nowrap></td>");
	    	buf.append("</tr>");
	    }
	    
	    try {
	    	out.println(buf.toString());
	    } catch (Throwable e) {
	    	System.out.println("out.println() failed: "+ e);
	    	e.printStackTrace();
	    }
	    
	    myDebug.exit(METHOD_NAME);
	}//end dumpSystemNames()

	/**
	 * Escapes the five HTML-special characters so that a name cannot break the markup or the
	 * attribute quoting.
	 */
	private static void appendHtmlText(StringBuffer buf, String text) {
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '<':  buf.append("&lt;");   break;
				case '>':  buf.append("&gt;");   break;
				case '&':  buf.append("&amp;");  break;
				case '"':  buf.append("&quot;"); break;
				case '\'': buf.append("&#39;");  break;
				default:   buf.append(ch);
			}
		}
	}
}//end class MxListToSystemNames

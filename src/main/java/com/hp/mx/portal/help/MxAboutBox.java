/*
 * Collects the text shown in an about dialog and holds it in fields that the getters return. The
 * sources are version properties, resource-bundle labels, the local host name and OS, and a
 * two-column table of tools with their product names and versions. initialize must run first. It
 * stores the login bean and loads the version and label strings. It then builds the table model,
 * whose headers are two of those labels, reads host details, and adds one row per tool that
 * reports a product name. If a load step fails, the fields it had not yet set keep their initial
 * values: "" for most and "OK" for szOK.
 */
package com.hp.mx.portal.help;

import com.hp.mx.core.client.MxToolClient;
import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.html.table.MxTableController;
import com.hp.mx.portal.core.MxTool_i18n;
import com.hp.mx.portal.res.MxResourceBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.version.MxVersion;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class MxAboutBox
{

  private MxTool_i18n myTool_i18n;
  private MxTableController myTableController;
  private MxToolClient myToolClient;
  private MxLoginBean myUser;
  private MxAboutBoxModel myAboutBoxModel;

  public AbstractTableModel getMxAboutBoxModel(){
    return myAboutBoxModel;
  }

  public MxTableController getTableController(){
    return myTableController;
  }

  public String getUserName(){
		// Reads the user from the stored login bean on each call rather than caching it, so
		// initialize must have set myUser first.
		szUserName = myUser.getUser();
    return szUserName;
  }

  public String getBuildVersion(){
   	return szBuildVersion;
  }

  public String getDisplayVersion(){
   	return szDisplayVersion;
  }

  public String getBuildDate(){
   	return szBuildDate;
  }

	public String getHostname(){
    return szHostname;
  }

  public String getOSname(){
    return szOsname;
  }

  public String getOsversion(){
    return szOsversion;
  }

  public String getProduct(){
    return szProduct;
  }

  public String getDistribution(){
    return szDistribution;
  }

  public String getTitle(){
    return szTitle;
  }

  public String getCopyright(){
    return szCopyright;
  }

  public String getRights(){
    return szRights;
  }

  public String getOK(){
    return szOK;
  }

  public String getProductName(){
    return szProductName;
  }

  public String getVersionNumber(){
    return szVersionNumber;
  }

  public void clearTable(){
    myAboutBoxModel.clearData();
  }

  /**
   * True when the model has zero rows, for example when no tool reported a product name or
   * fetching the tool list failed.
   */
  public boolean isEmpty(){
    if (myAboutBoxModel.getRowCount() == 0)
      return true;
    else
      return false;
  }


		/*
		 * Loads the version info from MxVersion, falling back to built-in defaults
		 */
	private void loadVersionInfo()
	{
		// Each property falls back to the given default string when MxVersion supplies no value
		// for the key.
		szDisplayVersion = MxVersion.getProperty("SimExternalName", "C.04.01.00.00%20040902");
		szBuildVersion = MxVersion.getProperty("SimInternalRevision", "C.04.01.00.00%20040902");
		szBuildDate = MxVersion.getProperty("SimBuildDate", "2004-09-02 10:43");
	}
    /*
     * Loads the info for the hostname and OS from the operating system
     */
    private void loadHostNameAndOs()
    {
    	// A failure, such as the local host not resolving, is printed, and every field not yet
    	// assigned keeps its earlier value.
    	try
    	{
              InetAddress Address = InetAddress.getLocalHost();
       		  szHostname = Address.getCanonicalHostName();
       	   	  szOsname = System.getProperty("os.name");
       		  szOsversion = System.getProperty("os.version");
		} catch ( Throwable e ) 
		{
          	System.out.println ( "LoadHostNameAndOs error: " + e ) ;
		}	
    }
    /*
     * Loads the about box texts from the resource bean
     */
	private void loadAboutFile(MxResourceBean resBean)
	{
		// All keys share one try block, so the first missing key silently stops the loads after
		// it, and those fields keep their initial values.
		try 
		{
			//load info from the resource bundle
          	szProduct = resBean.getString("myAboutBox.CMS");
			szDistribution = resBean.getString("myAboutBox.Distribution");
			szTitle = resBean.getString("myAboutBox.Title");
			szCopyright = resBean.getString("myAboutBox.Copyright");
			szOK = resBean.getString("myAboutBox.Ok");
			szRights = resBean.getString("myAboutBox.Rights");
            szProductName = resBean.getString("myAboutBox.ProductName");
            szVersionNumber = resBean.getString("myAboutBox.VersionNumber");
		} catch (Throwable e) 
		{
		}
	}

  public void initializeTable(){
    // Each call replaces the controller and model, so rows from an earlier initialize are dropped.
    myTableController = new MxTableController();

   	List cols = new Vector();

      // The headers come from the resource labels, so this must run after loadAboutFile; otherwise
      // both headers are "".
      cols.add(szProductName);
      cols.add(szVersionNumber);
      myAboutBoxModel = new MxAboutBoxModel(cols);

    myAboutBoxModel.clearData();
  }

  public void initialize(MxLoginBean loginBean, MxResourceBean resBean)
  {
    myUser = loginBean;
    // The order matters: initializeTable reads the labels loaded just before it, and the tool loop
    // below writes into the model that initializeTable creates.
    loadVersionInfo();
    loadAboutFile (resBean);
    initializeTable();
    loadHostNameAndOs();

    // The tool client is taken from the login bean only once; later calls keep the first one.
    if (myToolClient == null) {
        myToolClient = myUser.getToolCtlr();
    }

      try
      {
        List toolsForCat = myToolClient.getTools();
        // These resource values are attribute keys rather than display text; each tool's client
        // attributes are looked up by them.
        String _tdefProductName = resBean.getString("myAboutBox.tdef.ProductName");
        String _tdefProductVersion = resBean.getString("myAboutBox.tdef.ProductVersion");
        String _productName;
        String _versionName;
        List row;
        Iterator iter = toolsForCat.iterator();
        while (iter.hasNext())
        {
          MxObject currentTool = (MxObject)iter.next();
          _productName = currentTool.getClientAttribute(_tdefProductName);
          _versionName = currentTool.getClientAttribute(_tdefProductVersion);
          //if the product name is available, add it with its version (or empty)
          row = new Vector();
          // A tool with no product name is skipped. A missing version becomes "", so every row has
          // two cells: a tool named "X" with no version gives the row ["X", ""].
          if (_productName != null)
          {
            row.add(_productName);
            if (_versionName != null)
            {
              row.add(_versionName);
            }
            else
            {
              row.add("");
            }
            myAboutBoxModel.addRow(row);
          }
        }

      }
      catch(Throwable e)
      {
        // Rows added before the failure stay in the model.
        System.out.println("Plug-in List Failure : " + e);
      }
  }

	//Basic Info
  	private String szUserName = "";
	private String szBuildVersion = "";
	private String szDisplayVersion = "";
	private String szBuildDate = "";

	private String szProduct = "";
	private String szDistribution = "";
	private String szTitle = "";
	private String szDate = "";
	private String szCopyright = "";
	private String szRights = "";
  	private String szOK = "OK";
	private String szHostname = "";
	private String szOsname = "";
	private String szOsversion = "";
      private String szProductName = "";
      private String szVersionNumber = "";
}

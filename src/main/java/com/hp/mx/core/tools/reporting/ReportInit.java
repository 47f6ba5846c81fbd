/*
 * Loads the default reporting setup from three XML files in the CONSTRUCTION path and registers it
 * through ReportAPIs. The locale constructor adds categories first, then items, then reports;
 * items find their category id by name, so the categories must be added before them. Each load
 * opens a FileInputStream into the shared field in, turns the file's entries into objects with a
 * binder made for that file, and logs failures instead of throwing them. The entries are held in
 * the shared fields rObj, cObj and iObj, so the last entry of each file stays there after a load.
 */
package com.hp.mx.core.tools.reporting;

import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.xml.MxXMLFileHandler;
import com.hp.mx.utilities.xml.MxXMLObjectBinder;
import com.hp.mx.utilities.xml.MxXMLReportBinder;
import com.hp.mx.utilities.xml.MxXMLReportInitCategoryBinder;
import com.hp.mx.utilities.xml.MxXMLReportInitItemBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportInit
{
  ReportAPIs rAPI;
  ReportUtil rUtil;
  public static DebugSubsystem Reports         = DebugOutput.getDebugSubsystem("Reports");

  int         reportViewPriv    = 0;
  ReportConfigObj rObj;
  ReportCategoryObj cObj;
  ReportItemObj iObj;
  InputStream in;
  File        reportFile;
  /**
   * Holds the item list of the last report processed by doReports.
   */
  List        rList;

  public ReportInit(Locale locale)
  {
	rAPI = new ReportAPIs();
	rUtil = ReportUtil.instance();
    reportViewPriv = MxSubjectPrivilege.REPORT_VIEW_SECURED_DATA_PRIVILEGE.getPrivilegeCode();
    // Order matters: doReportItems resolves category ids from names that doReportCategories has
    // just registered.
    doReportCategories(locale);
	doReportItems(locale);
    doReports();
  }

  /**
   * Leaves rAPI and rUtil unset, so only getDefaultReportNameList, which uses neither, can be
   * called on an instance built this way.
   */
  public ReportInit()
  {}


  public void doReports()
  {
    int index = 0;
   
    File tempFile = MxPathProperty.getExpandedFilePath("CONSTRUCTION", "reportlist.xml");
    DebugOutput.log(Reports,15," Reporttestinit: the path = " + tempFile.getAbsolutePath());
    try
    {
      in = new FileInputStream(tempFile.getAbsolutePath());

      MxXMLObjectBinder binder = new MxXMLReportBinder();
      MxXMLFileHandler handler = new MxXMLFileHandler(binder);

      // Each entry of reportlist.xml comes back as a ReportConfigObj.
      List objectList = handler.read(in);

      DebugOutput.log(Reports,15,"Read XML test, after binder read size = " + objectList.size());

      if (objectList != null && objectList.size() > 0)
      {
        
        // The loop sits inside the outer try, so the first exception from any report skips all
        // reports after it.
        for (int i = 0; i < objectList.size(); i++)
        {
		   rObj = (ReportConfigObj) objectList.get(i);
		   rList = rObj.getItemList();
		   // Links the report to its query by resolving the configured query name to an id.
		   rObj.setQueryId(rUtil.FindQuery(rObj.getQueryName()));
		   DebugOutput.log(Reports,15,"ReportInit name = " + rObj.getReportName() + "," + rObj.getQueryId() + "," +
			rObj.getViewOption() + "," + rUtil.listToString(rList));

	       // remove query name after linking with query-Id;
		   rObj.setQueryName(null);
           // The id returned by addReport is only logged.
           index = rAPI.addReport(rObj);
		   DebugOutput.log(Reports,15,"report Id = " + index);
		}		
      }
    }
    catch (MxReportException e)
    {
       DebugOutput.log(Reports,15,"Reportinit/doReports MxReportException error =" + e.getMessage());
    }
	catch (Exception ex)
	{
       DebugOutput.log(Reports,15,"Reportinit/doReports Exception error =" + ex.getMessage());     
	}
  }

  public List getDefaultReportNameList()
  {
    // This local list hides the rList field; only report names are gathered and nothing is
    // registered.
    List rList = new ArrayList();
    File tempFile = MxPathProperty.getExpandedFilePath("CONSTRUCTION", "reportlist.xml");
    DebugOutput.log(Reports,15," Reporttestinit: the path = " + tempFile.getAbsolutePath());
    try
    {
      in = new FileInputStream(tempFile.getAbsolutePath());
      MxXMLObjectBinder binder = new MxXMLReportBinder();
      MxXMLFileHandler handler = new MxXMLFileHandler(binder);
      List objectList = handler.read(in);
      DebugOutput.log(Reports,15,"Read XML test, after binder read size = " + objectList.size());
      if (objectList != null && objectList.size() > 0)
      {
        for (int i = 0; i < objectList.size(); i++)
        {
		   rObj = (ReportConfigObj) objectList.get(i);
		   rList.add(rObj.getReportName());
		   }
      }
	}
	catch(Exception e)
      {
        DebugOutput.log(Reports,15,"Reportinit getDefaultReportNameList Exception error =" + e.getMessage());
      }	 
      DebugOutput.log(Reports,15,"ReportInit: getDefaulReportNameList size = "+ rList.size());	 
    // Returns an empty list when the file is empty or cannot be read or parsed.
    return rList;
  }

  public void doReportCategories(Locale locale)
  {
    int index = 0;
	rUtil.localeToString(locale);
	File tempFile = MxPathProperty.getExpandedFilePath("CONSTRUCTION", "reportinitcategories.xml");
    DebugOutput.log(Reports,15," Reporttestinit: the path = " + tempFile.getAbsolutePath());
	try
	{
	  in = new FileInputStream(tempFile.getAbsolutePath());
 
      MxXMLObjectBinder binder = new MxXMLReportInitCategoryBinder();
      MxXMLFileHandler handler = new MxXMLFileHandler(binder);
      
      // Each entry of reportinitcategories.xml comes back as a ReportCategoryObj.
      List objectList = handler.read(in);
      DebugOutput.log(Reports,15,"ReportInit doReportCategories: Read XML size = " + objectList.size());
      
      if (objectList != null && objectList.size() > 0)
      {
        for (int i = 0; i < objectList.size(); i++)
        {
          cObj = (ReportCategoryObj) objectList.get(i);
           // A per-category try lets an MxReportException on one category be logged while the loop
           // goes on with the next.
           try 
		   {
		     cObj.setCategoryDisplayNameLocale(locale);
			 // Looks up the locale-specific display name using the category name as the key.
			 String dispName = rUtil.getDisplayName(cObj.getCategoryName(),locale);
			 DebugOutput.log(Reports,15,"ReportInit doReportCategories: catName = " + cObj.getCategoryName() + "  dispName = " + dispName);
			 cObj.setCategoryDisplayName(dispName);
			 
			 DebugOutput.log(Reports,15,"ReportInit doReportCategories:cat= " +  cObj.getCategoryName() +
		     "  len=" + cObj.getCategoryName().length() + ",  dbView name =" + cObj.getDbViewName() );
           index = rAPI.addReportCategory(cObj);
		   DebugOutput.log(Reports,15,"ReportInit doReportCategories: category Id = " + index);
		   }
		   catch(MxReportException er)
		   {
		     DebugOutput.log(Reports,15,"ReportInit doReportItems: MxReportException error =" + er.getMessage());
		   }
		}		
      }
    }
    catch (Exception ex)
    {
       DebugOutput.log(Reports,15,"ReportInit doReportCategories: Exception error =" + ex.getMessage());     
    }
  }

  public void doReportItems(Locale locale)
  {
    int index = 0;
	rUtil.localeToString(locale);
	File tempFile = MxPathProperty.getExpandedFilePath("CONSTRUCTION", "reportinititems.xml");
    DebugOutput.log(Reports,15," Reportinit: the path = " + tempFile.getAbsolutePath());
	try
	{
	  in = new FileInputStream(tempFile.getAbsolutePath());
 
      MxXMLObjectBinder binder = new MxXMLReportInitItemBinder();
      MxXMLFileHandler handler = new MxXMLFileHandler(binder);
      
      List objectList = handler.read(in);
	  // Set again for each item by the category lookup below.
	  int catId = 0;
      DebugOutput.log(Reports,15,"ReportInit doReportItems:Read XML test, after binder read size = " + objectList.size());
      
      if (objectList != null && objectList.size() > 0)
      {
        for (int i = 0; i < objectList.size(); i++)
        {
          iObj = (ReportItemObj) objectList.get(i);
		  String itemName = iObj.getItemName();
		  // The item name is the key for the localized display name, as with categories.
		  String itemDispName = rUtil.getDisplayName(itemName,locale);
		  iObj.setItemDisplayName(itemDispName);
		  DebugOutput.log(Reports,15,"item=" + iObj.getCategoryName() + "," + iObj.getItemName() +
		  ", len=" + iObj.getItemName().length() + iObj.getDbViewName() + "," + iObj.getDbViewColumnName() 
			+ "," + iObj.getItemDisplayName() + "," + iObj.getAccessPrivilege());

		   // As with categories, an MxReportException on one item is logged and the next item is
		   // still processed; other exceptions leave the loop through the outer catch.
		   try 
		   {
             // Gets the id by category name, so the category must already be registered by
             // doReportCategories.
             catId = rAPI.getReportCategoryId(iObj.getCategoryName());
		     iObj.setCategoryId(catId);
			 iObj.setItemDisplayNameLocale(locale);
           index = rAPI.addReportItem(iObj);
		   DebugOutput.log(Reports,15,"ReportInit doReportItems: Item Id = " + index);
		   }
		   catch(MxReportException er)
		   {
		     DebugOutput.log(Reports,15,"ReportInit doReportItems: MxReportException error =" + er.getMessage());
		   }
		}		
      }
    }
    catch (Exception ex)
    {
       DebugOutput.log(Reports,15,"ReportInit doReportItems: error =" + ex.getMessage());
    }
  }
}

/*
 * Adds one report item, 'Product Id' in the Inventory category, mapped to column ProductId of view
 * R_Inventory with a US locale and access privilege 0, and prints the id returned. The static
 * fields are replaced with new objects on every call. An MxReportException is printed rather than
 * rethrown.
 */
package com.hp.mx.devtool.dbinit;

import com.hp.mx.core.tools.reporting.MxReportException;
import com.hp.mx.core.tools.reporting.ReportAPIs;
import com.hp.mx.core.tools.reporting.ReportItemObj;

import java.util.Locale;

public class InitReportUpgrade{
    private static ReportAPIs rAPI;   
    private static ReportItemObj iObj; 
	  
	public static void initialize_41(){
		rAPI = new ReportAPIs();
		iObj = new ReportItemObj();
        try{
        	//Inventory - Product Id
        	iObj.setCategoryName("Inventory");
	        iObj.setItemName("Product Id");
	        iObj.setDbViewName("R_Inventory");
	        iObj.setDbViewColumnName("ProductId");
	        iObj.setItemDisplayName("Product Id");
	        iObj.setItemDisplayNameLocale(Locale.US);
	        iObj.setAccessPrivilege(0);
	        int id = rAPI.addReportItem(iObj);
	        System.out.println("Report item id = " + id);
        } catch (MxReportException e){
        	System.out.println("Error = " + e.getMessage());
        }
	}
}

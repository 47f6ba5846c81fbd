package com.hp.mx.devtool.dbupgrade;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class XEIdMapping
{
  public XEIdMapping(Connection con1, Connection con2, String xTable, String xItem1, String xItem2, XEHash xeHash)
    throws DBUpgradeException
  {
    int nRowCount = 0;
    int nItemCount = 0;
    boolean bRet = false;
    
    try
    {
      Statement stmt = con1.createStatement();
      Statement stmt2 = con2.createStatement();
      
      // The column and table names are joined in unquoted, so they must be valid SQL identifiers.
      // query1 is completed with a numeric id, and query2 with a quoted name.
      String query1 = "SELECT " + xItem1 + "," + xItem2 + " FROM " + xTable + " WHERE " + xItem1 + " = ";
      String query2 = "SELECT " + xItem1 + "," + xItem2 + " FROM " + xTable + " WHERE " + xItem2 + " = '";
      String query3 = "SELECT COUNT(DISTINCT " + xItem1 + ") FROM " + xTable + " WHERE " + xItem1 + " >= 0";
      
      if (dbupgradeApp.getDebug())
      {
        dbupgradeApp.dblog.write("DBUpgrade: XEIdMapping/before get count \r\n ");
        
      }
      
      // The count of distinct non-negative ids in the first database sets when the scan stops: it
      // ends once that many ids have been found.
      ResultSet rs = stmt.executeQuery(query3);
      
      rs.next();
      
      nRowCount = rs.getInt(1);
      
      rs.close();
      
      if (dbupgradeApp.getDebug())
      {
        dbupgradeApp.dblog.write("DBUpgrade: XEIdMapping/after get count = " + nRowCount + "\r\n");
      }
      
      // Ids are probed one at a time from 0 upwards until nRowCount matches are seen. A gap in the
      // ids costs an extra query but does not stop the scan; duplicate and negative ids are left
      // out of the count, so the scan ends.
      for (int i = 0; nItemCount < nRowCount; i++)
      {
        String query = query1 + i;
        
        rs = stmt.executeQuery(query);
        
        bRet = rs.next();
        
        // ids may start at 1 instead of 0
        if ((!bRet) && (i == 0))
        {
          i++;
          query = query1 + i;
      
          rs.close();
      
          rs = stmt.executeQuery(query);
      
          bRet = rs.next();
        }
      
        if (bRet)
        {
          int xType1 = rs.getInt(1);
          
          String sName1 = rs.getString(2);
           
          rs.close();
          
          nItemCount++;
          
          // Single quotes in the name are doubled so it can sit inside the SQL string literal. A
          // null name becomes the text null inside quotes, which only matches a row whose name is
          // literally that text.
          query = query2 + (sName1 == null ? sName1 : sName1.replace("'", "''")) + "'";
          
          rs = stmt2.executeQuery(query);
          
          // The id is counted even when the second database has no row with that name; such ids
          // are simply left out of the mapping.
          bRet = rs.next();
          
          if (bRet)
          {
            int xType2 = rs.getInt(1);
            
            sName1 = rs.getString(2);
      
            if (dbupgradeApp.getDebug())
            {
            
            // trim() would throw if the second database returns a null name; that exception goes
            // to the general handler and is reported with code 100.
            dbupgradeApp.dblog.write ( "Id[" + i + "]="+xType1 + " 2ndId=" + xType2 + " Name=" + sName1.trim() + " count=" + nItemCount + "\r\n");
            }
            rs.close();
      
            Object xObj1 = new Integer(xType1);
            Object xObj2 = new Integer(xType2);
            
            // The map goes from the old id to the new id for the same name. If the second database
            // has more than one row with that name, the first row returned is used.
            XEHash.xMap.put(xObj1, xObj2);
            
          }
          rs.close();
        }
        else
        {
          rs.close();
        }
      }
      
      if (dbupgradeApp.getDebug())
      {
        dbupgradeApp.dblog.write("DBUpgrade: XEIdMapping/After hashtable \r\n");
         
      }
      System.out.println("DBUpgrade: XEIdMapping/After hashtable \r\n");
 
      stmt.close();
    
      stmt2.close();
    }
    catch (SQLException e)
    {
      if (dbupgradeApp.getDebug())
      {
        dbupgradeApp.dblog.write("DBUpgrade: XEIdMapping SQL error= " + e.getMessage() + " \r\n");
         
      }
      
      System.out.println("DBUpgrade: XEIdMapping" + "SQL error= " + e.getMessage() + "  \r\n");
      
      // SQL errors are wrapped whole, while any other failure is reported with code 100 and only
      // its message.
      throw new DBUpgradeException(e);
    }
    catch (Exception e)
    {
      throw new DBUpgradeException(e.getMessage(), 100);
    }
  }
}

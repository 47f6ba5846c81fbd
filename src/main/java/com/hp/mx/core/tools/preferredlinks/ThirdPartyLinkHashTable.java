package com.hp.mx.core.tools.preferredlinks;

import com.hp.mx.core.utilities.ErrorLogger;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.InvalidCharCheck;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  This class is intended to be used to view/share information about
 *  external links (URLs).
 *
 *  This class retrieves the URL links associated with a given category
 *  from the db_ThirdPartyLink database table.
 *
 */
public class ThirdPartyLinkHashTable {

  /**
  * Hashtable to store the records retrieved from the database.  The index to
  * this Hashtable will be the linkName field.
  */
  private Hashtable hashLinkNamesAndUrls;

  /**
  * Variable to store the value of the category field from the db_ThirdPartyLink table.
  */
  private String category;

  /** Variable for an instance of the DebugSubsystem class.
   */
  DebugSubsystem DSS = null;


  /** Protected method to create an instance of the ThirdPartyLinkHashTable class.
   *
   * @param category - Variable to store the value of the category field from the db_ThirdPartyLink table.
   *
   * @return a new instance of the ThirdPartyLinkHashTable class.
   */
  protected static final ThirdPartyLinkHashTable createNew(String category) {
    return new ThirdPartyLinkHashTable(category);
  }

  /** Protected class constructor.
   * Initializes the Hashtable "hashLinkNamesAndUrls" and assigns the value of the variable "category".
   * Used to set up the DebugSubsystem.
   *
   * @param category - Variable to store the value of the category field from the db_ThirdPartyLink table.
   */
  protected ThirdPartyLinkHashTable(String category) {
    // The table grows past five entries as needed; keys are the trimmed link names, so a later row
    // with the same name replaces an earlier one.
    this.hashLinkNamesAndUrls = new Hashtable(5);
	this.category = category;
    DSS = DebugOutput.getDebugSubsystem("ThirdPartyLinkHashTable");
  }


  /** Protected method to retrieve by category, all of the Third Party URL link records
   * from the database and return an enumeration.
   *
   * @return an enumeration of Third Party URL link records.
   */
  protected Enumeration getAllLinkNamesAndURLs() throws SQLException
  {
	try
	{
      // Rows are added into the existing table and never cleared, so repeated calls keep links
      // from earlier loads and overwrite those with the same name.
      getRecordsByCategoryName();
	}
	catch(SQLException sqle)
	{
	  throw sqle;
    }

    // Hashtable enumeration order does not follow the database row order.
    return hashLinkNamesAndUrls.elements();

  }


  /** Protected method to query a table for the records of
   * a given category.  The data in the recordset is then used to
   * create rows in a hash table.  The database fields include:
   * category, linkname, and url.
   *
   * @throws SQLException if a SQL error occurs.
   *
   */
  protected void getRecordsByCategoryName() throws SQLException
  {
    String linkName;
    String url;
    String SQLStatement;
    ThirdPartyURLLink TPUL;

	Connection c = null;
    ResultSet rs = null;
    Statement f = null;

	try
	{
	  c = DatabaseManager.getDefaultDatabase().getConnection("db_ThirdPartyLink");
	  f = c.createStatement();
      // The category is passed through sqlSafeThis before it is embedded in the quoted literal;
      // any new value placed in this string needs the same treatment.
      SQLStatement = "select * from db_ThirdPartyLink where category='" + InvalidCharCheck.sqlSafeThis(category) + "'";
	  rs = f.executeQuery(SQLStatement);
      while (rs.next())
      {
        // Columns are read by position: column 2 must be the link name and column 3 the URL. A
        // null in either column throws NullPointerException from trim(), which is not caught here.
        linkName = rs.getString(2).trim();
        url = rs.getString(3).trim();
        TPUL = ThirdPartyURLLink.createLink(category, linkName, url);
        // The key is the trimmed name, so names differing only in surrounding spaces collapse into
        // one entry.
        this.hashLinkNamesAndUrls.put(linkName, TPUL);
	  }
      // Closing here and nulling the references keeps the finally block from closing them a second
      // time.
      rs.close();
      rs = null;
      f.close();
      f = null;
	}
    catch(SQLException sqle)
    {
      throw sqle;
    }
    finally
    {
      // Close failures are only logged, so they never hide an exception already thrown from the
      // query.
      try
      {
        if(rs != null)
        {
          rs.close();
        }
        rs = null;

        if(f != null)
        {
          f.close();
        }
        f = null;
      }
      catch(SQLException sqle)
      {
        DebugOutput.log(DSS,10,"Package:compaq.ThirdParty.UrlIntegration - getRecordsByCategoryName() -" + sqle);
        ErrorLogger.logError("ThirdPartyLinkHashTable","getRecordsByCategoryName() - Database.releaseConnection", sqle.toString());
      }

      // The connection is released in its own try so it still goes back even if closing the result
      // set or statement failed.
      try
      {
        if(c != null)
        {
          DatabaseManager.getDefaultDatabase().releaseConnection(c);
        }
      }
      catch(SQLException sqle)
      {
        DebugOutput.log(DSS, 10, "Package:compaq.ThirdParty.UrlIntegration - getRecordsByCategoryName() -" + sqle);
        ErrorLogger.logError("ThirdPartyLinkHashTable","getRecordsByCategoryName() - Database.releaseConnection", sqle.toString());
      }
    }
  }

}

package com.hp.mx.core.tools.preferredlinks;

import com.hp.mx.core.utilities.ErrorLogger;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.InvalidCharCheck;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *  This class is intended to be used to view/share information about
 *  external links (URLs).
 *
 *  This class manages the third-party link (database row) information using
 *  variables to store the values.  The third-party link can be viewed/edited,
 *  added to or removed from the database using the methods in this class.
 *
 */
public class ThirdPartyURLLink {

  /**
  * Variable to store the value of the category field from the db_ThirdPartyLink table.
  */
  private String category;

  /**
  * Variable to store the value of the linkname field from the db_ThirdPartyLink table.
  */
  private String linkName;

  /**
  * Variable to store the value of the url field from the db_ThirdPartyLink table.
  */
  private String url;

  /** Variable for an instance of the DebugSubsystem class.
   */
  DebugSubsystem DSS = null;

  /** Public (accessor) method for the variable "category".
   *
   * @return the category value.
   */
  public final String getCategory() {
	// May be null when the object came from the one-argument createLink.
	return category;
  }

  /** Public (accessor) method for the variable "linkName".
   *
   * @return the linkname value.
   */
  public final String getLinkName() {
	return linkName;
  }

  /** Public (accessor) method for the variable "url".
   *
   * @return the URL value.
   */
  public final String getURL() {
	return url;
  }

  /** Protected (mutator) method for the variable "category".
   *
   * @param category - variable to store the value of the category field from the db_ThirdPartyLink table.
   */
  protected final void setCategory(String category) {
	this.category = category;
  }

  /** Protected (mutator) method for the variable "linkName".
   *
   * @param linkName - variable to store the value of the linkname field from the db_ThirdPartyLink table.
   */
  protected final void setLinkName(String linkName) {
	this.linkName = linkName;
  }

  /** Protected (mutator) method for the variable "url".
   *
   * @param url - variable to store the value of the url field from the db_ThirdPartyLink table.
   */
  protected final void setURL(String url) {
	this.url = url;
  }

  /** Private class constructor.
  * Used to set up the DebugSubsystem.
  */
  private ThirdPartyURLLink() {
    // Only the no-argument constructor sets DSS; objects built through the three-argument
    // constructor keep DSS null, and the log calls in the finally blocks receive that null.
    DSS = DebugOutput.getDebugSubsystem("ThirdPartyURLLink");
  }

  /** Protected method to create an instance of the ThirdPartyURLLink class.
  * Sets the variables category, linkName, and url to the parameters
  * passed to the method.
  *
  * @param category - a third party link category name.
  *
  * @param linkName - a third party link name.
  *
  * @param url - a third party link URL
  *
  * @return a new instance of the ThirdPartyURLLink class.
  */
  protected static final ThirdPartyURLLink createLink(String category, String linkName, String url) {
    return new ThirdPartyURLLink(category, linkName, url);
  }


  /** Protected method to create an instance of the ThirdPartyURLLink class.
  * Sets the variables category and URL to null, and linkName to the parameters
  * passed to the method.
  *
  * @param linkName - a third party link name.
  *
  * @return a new instance of the ThirdPartyURLLink class.
  */
  protected static final ThirdPartyURLLink createLink(String linkName) {
    // Only linkName is set, which is enough for DBRemoveLink; DBAddLink and DBModifyLink would
    // write the null category and url through sqlSafeThis.
    return new ThirdPartyURLLink(null, linkName, null);
  }


  /** Protected class constructor.
   * Assigns the value of the variables category, linkName, and url.
   *
   * @param category - Variable to store the value of the category field from the db_ThirdPartyLink table.
   * @param linkName - Variable to store the value of the linkname field from the db_ThirdPartyLink table.
   * @param url - Variable to store the value of the url field from the db_ThirdPartyLink table.
   */
  protected ThirdPartyURLLink(String category, String linkName, String url) {
	this.category = category;
	this.linkName = linkName;
	this.url = url;
  }


  /** Protected method to add an entry into the db_ThirdPartyLink table.
   *
   * @return the result of Statement.execute for the insert.
   *
   * @throws SQLException if a SQL error occurs.
   */
  protected boolean DBAddLink() throws SQLException {
    Connection c = null;
    Statement f = null;

    boolean retval = false;

	try {
      c = DatabaseManager.getDefaultDatabase().getConnection("thirdPartyURLLink.dbaddlink()");
     	f = c.createStatement();

      // Values are inserted by column position, so the table's column order must stay category,
      // linkName, url. For an insert Statement.execute returns false, so a successful add normally
      // returns false; failure is signalled by the thrown SQLException.
      retval = f.execute("insert into db_ThirdPartyLink values ('" + InvalidCharCheck.sqlSafeThis(category) + "'" + "," + "'" + InvalidCharCheck.sqlSafeThis(linkName) + "'" + "," + "'" + InvalidCharCheck.sqlSafeThis(url) + "')");

	} catch (SQLException sqle) {
      throw sqle;
	} finally {
	  try {
	    if (f != null) {
          f.close();
        }
      } catch (SQLException sqle) {
        DebugOutput.log(DSS, 10, "Package:compaq.ThirdParty.UrlIntegration - DBAddLink - Statement.close -" + sqle);
        ErrorLogger.logError("ThirdPartyURLLink", "DBAddLink - Statement.close", sqle.toString());
    	}

		try {
		  // Unlike DBModifyLink, c is passed here even when getConnection failed and it is still
		  // null.
		  DatabaseManager.getDefaultDatabase().releaseConnection(c);
		}
		catch (SQLException sqle) {
		  DebugOutput.log(DSS, 10, "Package:compaq.ThirdParty.UrlIntegration - DBAddLink - Database.releaseConnection -" + sqle);
		  ErrorLogger.logError("ThirdPartyURLLink", "DBAddLink - Database.releaseConnection", sqle.toString());
	    }
	  }

	  return retval;
	}


  /** Protected method to modify an entry from the db_ThirdPartyLink table.
   *
   * @param originalLinkName - the link name of the row to update.
   *
   * @return the result of Statement.execute for the update.
   *
   * @throws SQLException if a SQL error occurs.
   */
  protected boolean DBModifyLink(String originalLinkName) throws SQLException {
    java.sql.Connection con = null;
    java.sql.Statement updateStmt = null;
    String updateStr;
    boolean retval = false;

	 try {
     con = DatabaseManager.getDefaultDatabase().getConnection("db_ThirdPartyLink.dbModify()");
     updateStmt = con.createStatement();
     // The row is matched on originalLinkName so the link name itself can be changed; every row
     // with that name is updated, and none if it does not exist.
     updateStr = "update db_ThirdPartyLink " +
                  " set category='" + InvalidCharCheck.sqlSafeThis(category) + "'" +
                  ", linkName='" + InvalidCharCheck.sqlSafeThis(linkName) + "'"+
                  ", url='" + InvalidCharCheck.sqlSafeThis(url) + "'" +
                  " where linkName='" + InvalidCharCheck.sqlSafeThis(originalLinkName) + "'";

     // For an update execute returns false, so the return value does not show whether any row
     // matched.
     retval = updateStmt.execute(updateStr);

     // Nulled after closing so the finally block does not close it again.
     updateStmt.close();
     updateStmt = null;

    } catch (SQLException sqle) {
      throw sqle;
    } finally {
      try {
        if (updateStmt != null) {
          updateStmt.close();
        }
      } catch (SQLException sqle) {
        DebugOutput.log(DSS, 10, "Package:compaq.ThirdParty.UrlIntegration - DBModifyLink - FreeLock & Statement.close -" + sqle);
        ErrorLogger.logError("ThirdPartyURLLink", "DBModifyLink - FreeLock & Statement.close", sqle.toString());
      }
      if (con != null) {
        try {
          DatabaseManager.getDefaultDatabase().releaseConnection(con);
        }
        catch (SQLException sqle) {
          DebugOutput.log(DSS, 10, "Package:compaq.ThirdParty.UrlIntegration - DBModifyLink - Database.releaseConnection -" + sqle);
          ErrorLogger.logError("ThirdPartyURLLink", "DBModifyLink - Database.releaseConnection", sqle.toString());
        }
      }
    }
	return retval;
  }


  /** Protected method to delete an entry from the db_ThirdPartyLink table.
   * SQL errors during the delete are passed to the caller.
   *
   * @return the result of Statement.execute for the delete.
   */
  protected boolean DBRemoveLink() throws SQLException {
    Connection c = null;
    Statement f = null;
	boolean retval = false;

    try {
  	  c = DatabaseManager.getDefaultDatabase().getConnection("thirdpartylink.remove()");
   	  f = c.createStatement();

      // Deletes every row with this link name regardless of category.
      retval = f.execute("delete from db_ThirdPartyLink where linkName='" + InvalidCharCheck.sqlSafeThis(linkName) + "'");

	} catch (SQLException sqle) {
	  throw sqle;
	} finally {
	  try {
		if (f != null) {
    		  f.close();
      	}
      } catch (SQLException sqle) {
        DebugOutput.log(DSS, 10, "Package:compaq.ThirdParty.UrlIntegration - DBRemoveLink - Statement.close -" + sqle);
        ErrorLogger.logError("ThirdPartyURLLink", "DBRemoveLink - Statement.close", sqle.toString());
	}

	try {
		// Runs even when getConnection threw, so c may be null here.
		DatabaseManager.getDefaultDatabase().releaseConnection(c);
	} catch (SQLException sqle) {
    DebugOutput.log(DSS, 10, "Package:compaq.ThirdParty.UrlIntegration - DBRemoveLink - Database.releaseConnection -" + sqle);
    ErrorLogger.logError("ThirdPartyURLLink", "DBRemoveLink - Database.releaseConnection", sqle.toString());
 	 }
  } // finally

    return retval;

  } // DBRemoveLink()


} // ThirdPartyURLLink class

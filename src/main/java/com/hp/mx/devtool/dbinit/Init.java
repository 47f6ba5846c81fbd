/*
 * Seeds the default database content in numbered stages (3.0, 3.1, 3.2, 4.0 and 4.1), each run as
 * a fixed sequence of registration calls. Each stage borrows a connection from the default
 * database, passes it to the steps that take one, and releases it in a finally block. initialize
 * runs the 3.0, 3.1, 3.2 and 4.0 stages in that order; initialize_41 is separate and is called
 * from none of the methods here. clearDb and checkIfDbHasData are standalone helpers for wiping
 * the data and for testing whether seeding has already happened.
 */
package com.hp.mx.devtool.dbinit;

import com.hp.clustermonitor.install.AddClusterMonitor;
import com.hp.mx.core.tools.licensing.InitLicensing;
import com.hp.mx.core.tools.reporting.InitReport;
import com.hp.mx.database.DatabaseManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Init
{
    /**
     * Runs the stages one after another and ignores what each returns. The result is true on every
     * path, so stage failures show up only in console output. initialize_41 is not part of this
     * sequence.
     */
    public boolean initialize(boolean releaseCandidateFlag)
    {
		System.out.println("\n\n========  BEGINNING DATABASE INITIALIZATION  ========");
    	initialize_30(releaseCandidateFlag);
    	initialize_31(releaseCandidateFlag);
    	initialize_32(releaseCandidateFlag);
    	initialize_40(releaseCandidateFlag);
    	System.out.println("========  DATABASE INITIALIZATION COMPLETE ========\n\n");
    	return true;
    }

    /**
     * Clears the database through InitDatabase and then AddClusterMonitor, both on the same
     * connection. Returns false only when either step, or getting the connection, throws
     * SQLException; otherwise it returns true.
     */
    public boolean clearDb()
    {
        Connection c=null;
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("insight.init.init:344");
			System.out.println("Clearing out database");
			InitDatabase.clearOutDatabase(c);
			AddClusterMonitor.clearDB(c);
        } catch(SQLException sqle) {
            System.out.println("Error on DB init");
            return false;
         } finally {
             try {
                 DatabaseManager.getDefaultDatabase().releaseConnection(c);
             } catch(SQLException s) { }
        }
    	return true;
    }

    /**
     * Treats a non-empty menuElements table as proof that the database is already populated. For
     * example, a count of 0 gives false and 12 gives true. An SQLException also yields false, so
     * callers cannot tell a query error from an empty database.
     */
    public boolean checkIfDbHasData()
    {
    	Connection c = null;
    	boolean hasData = false;
        try {
        	c = DatabaseManager.getDefaultDatabase().getConnection("init.checkIfDbHasData()");
        	Statement s = c.createStatement();
        	ResultSet rs = s.executeQuery("Select count(*) from menuElements");
        	if ( rs.next() ) {
        		int cnt = rs.getInt(1);
        		if ( cnt > 0 ) {
        			hasData = true;
        		}
        	}
        	rs.close();
        	s.close();
        } catch(SQLException sqle) {
            System.out.println("Error on DB init");
            return false;
         } finally {
             try {
                 DatabaseManager.getDefaultDatabase().releaseConnection(c);
             } catch(SQLException s) { }
        }
        return hasData;
    }

    /**
     * Base seeding stage: users, strings, alert notices from cmsalerttypes.dat, cluster monitor
     * notices, status sources, STM rules, query metadata, URL types and trap parsing defaults. It
     * returns true whether or not a step failed.
     */
    public boolean initialize_30(boolean releaseCandidateFlag)
    {
        Connection c=null;
        try {
            System.out.println("\n\n========  BEGINNING 3.0 DATABASE INITIALIZATION  ========");
            c = DatabaseManager.getDefaultDatabase().getConnection("insight.init.init:344");

            System.out.println("Adding default users");
            InitUsers.addUsers(c, releaseCandidateFlag);
            
            System.out.println("Adding strings");
            InitUI.registerStrings(c);

            System.out.println("Adding CMS Specific alert types");
            RegisterDatNotices registerDatObj = new RegisterDatNotices();
            registerDatObj.buildNotices("cmsalerttypes.dat");

            System.out.println("Adding ClusterMonitor PostMIB information (notices"); 
            AddClusterMonitor.registerNotices();

            System.out.println("Adding status sources");
            InitStatusInfo.registerStatusSources();

            System.out.println("Adding STM rules");
            // The STM import has its own catch, so an exception there is logged and the later
            // query, URL and trap steps still run. importRules reports an MxException by returning
            // false rather than throwing, and that result is not checked here.
            try {
                InitSTM.importRules(c);
            } catch (Exception ex) {
                System.out.println("Error adding STM rules: " + ex.getLocalizedMessage());
            }

            // One InitQueryInfo instance serves all four query registrations in this stage. The
            // additional default queries are registered last, after URL types and trap info.
            InitQueryInfo queryInfo = new InitQueryInfo();

            System.out.println("Adding view categories");
            queryInfo.registerViewCategories(c);

            System.out.println("Adding filter criteria");
            queryInfo.registerFilterCriteria(c);

            System.out.println("Creating default queries");
            queryInfo.registerDefaultQueries();

            System.out.println("Adding url types");
            InitUrlTypes.registerUrlTypes();

            System.out.println("Adding defaults for trap parsing info");
            InitTrapInfo.RegisterDefaultTrapInfo(c);

            System.out.println("Creating additional default queries");
            queryInfo.registerAdditionalDefaultQueries();

			System.out.println("========  3.0 DATABASE INITIALIZATION COMPLETE ========\n\n");

         } catch(SQLException sqle) {
            // An SQLException from any step outside the STM block ends the stage at that step, so
            // the later registrations are skipped.
            System.out.println("Error on DB init");
            return true;
         } finally {
             try {
                 DatabaseManager.getDefaultDatabase().releaseConnection(c);
             } catch(SQLException s) { }
        }
        return true;
    }

    /**
     * Adds the 3.1 strings on this stage's connection, then creates report items and templates
     * through InitReport.
     */
    public boolean initialize_31(boolean releaseCandidateFlag)
    {
        Connection c=null;
        try {
            System.out.println("\n\n========  BEGINNING 3.1 DATABASE INITIALIZATION  ========");
            c = DatabaseManager.getDefaultDatabase().getConnection("insight.init.initialize_31:872");

            new InitQueryInfo();

			System.out.println("3.1 specific - Adding strings");
			InitUI.registerStrings_31(c);

        	System.out.println("3.1 specific - Creating default report items and templates");
        	InitReport initReport = new InitReport();
        	initReport.Initialize();

        	System.out.println("========  DATABASE 3.1 UPRGRADE INITIALIZATION COMPLETE ========\n\n");

         } catch(SQLException sqle) {
            System.out.println("Error on 3.1 DB init");
            return true;
         } finally {
             try {
                 DatabaseManager.getDefaultDatabase().releaseConnection(c);
             } catch(SQLException s) { }
        }
        return true;
    }

    /**
     * Adds the 3.2 strings and view categories on this stage's connection, then the 3.2 URL types
     * and device licensing setup.
     */
    public boolean initialize_32(boolean releaseCandidateFlag)
    {
        Connection c=null;
        try {
            System.out.println("\n\n========  BEGINNING 3.2 DATABASE INITIALIZATION  ========");
            c = DatabaseManager.getDefaultDatabase().getConnection("insight.init.initialize_32:369");

            InitQueryInfo queryInfo = new InitQueryInfo();
                        
			System.out.println("3.2 specific - Adding strings");
			InitUI.registerStrings_32(c);
			
			System.out.println("3.2 specific - Adding view categories");
			queryInfo.registerViewCategories_32(c);

        	System.out.println("3.2 specific - Adding url types");
        	InitUrlTypes.registerUrlTypes_32();
        	
        	System.out.println("3.2 specific - Adding initialization for device licensing");
        	InitLicensing initLicensing = new InitLicensing();
        	initLicensing.Initialize_32();

        	System.out.println("========  DATABASE 3.2 UPRGRADE INITIALIZATION COMPLETE ========\n\n");

         } catch(SQLException sqle) {
            System.out.println("Error on 3.2 DB init");
            return true;
         } finally {
             try {
                 DatabaseManager.getDefaultDatabase().releaseConnection(c);
             } catch(SQLException s) { }
        }
        return true;
    }
    
 /**
  * Adds the 4.0 menus, reloads both license manager lists, then runs the cluster monitor 4.0
  * setup.
  */
 public boolean initialize_40(boolean releaseCandidateFlag)
 {
     Connection c=null;
     try {
         System.out.println("\n\n======== (STUB) BEGINNING 4.0 DATABASE INITIALIZATION ========");
         c = DatabaseManager.getDefaultDatabase().getConnection("insight.init.initialize_32:369");
        new InitQueryInfo();
                     
          System.out.println("4.0 specific - Adding menus");
          InitUI.addMenu_40();
       
       System.out.println("4.0 specific - Populating licensing LMProductNameList table");
       // The InitLM methods catch and print their own SQLExceptions, so a failure in either list
       // still lets the stage reach AddClusterMonitor.
       InitLM.setupProductNameList(c);
       
          System.out.println("4.0 specific - Populating licensing LMLicenseTypeList table");
          InitLM.setupLicenseTypeList(c);
       
       AddClusterMonitor.init_40();
       
        System.out.println("======== (STUB) DATABASE 4.0 UPRGRADE INITIALIZATION COMPLETE ========\n\n");

      } catch(SQLException sqle) {
         System.out.println("Error on 3.2 DB init");
         return true;
      } finally {
          try {
              DatabaseManager.getDefaultDatabase().releaseConnection(c);
          } catch(SQLException s) { }
     }
     return true;
 }
 
 /**
  * Upgrade stage that repeats some earlier work: alert notices from cmsalerttypes.dat are built
  * again, and both license manager tables are reloaded. Rerunning those reloads does not add
  * duplicate rows, because InitLM deletes each table before inserting.
  */
 public boolean initialize_41(boolean releaseCandidateFlag)
 {
     Connection c=null;
     try {
         System.out.println("\n\n========  BEGINNING 4.1 DATABASE INITIALIZATION ========");
		 c = DatabaseManager.getDefaultDatabase().getConnection("init.initialize_41()");
         InitQueryInfo queryInfo = new InitQueryInfo();

		queryInfo.initialize_41(c);
		RegisterDatNotices registerDatObj = new RegisterDatNotices();
		registerDatObj.buildNotices("cmsalerttypes.dat");
		
		InitUrlTypes.registerUrlTypes_41();
		System.out.println("4.1 specific - Adding/updating menus");
		InitUI.initialize_41(c);
		
		System.out.println("4.1 specific - rePopulating licensing LMProductNameList table");
		InitLM.setupProductNameList(c);
		
		System.out.println("4.1 specific - rePopulating licensing LMLicenseTypeList table");
		InitLM.setupLicenseTypeList(c);
		
		AddClusterMonitor.initialize_41();
		InitUsers.initialize_41();
				
		InitReportUpgrade.initialize_41();
                       
        	System.out.println("========  DATABASE 4.1 UPRGRADE INITIALIZATION COMPLETE ========\n\n");

		} catch(SQLException sqle) {
			System.out.println("Error on 4.1 DB init");
			return true;
		} catch (Exception ex) {
			System.out.println("Error on 4.1 DB init");
			ex.printStackTrace();
		} finally {
		 	try {
				DatabaseManager.getDefaultDatabase().releaseConnection(c);
		 	} catch(SQLException s) { }
		}
	return true;
}
}

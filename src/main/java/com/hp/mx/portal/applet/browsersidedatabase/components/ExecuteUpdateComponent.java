package com.hp.mx.portal.applet.browsersidedatabase.components;

import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.automation.NetAutomationEvent;
import com.hp.mx.core.automation.NetAutomationEventReply;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.portal.session.UserSession;
import com.hp.mx.utilities.DebugOutput;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/** This component will execute a sql update statement against the system database, for a user with full rights.
 *  Outbound events: compaq.DataBase.ExecuteUpdateResponse
*/

public class ExecuteUpdateComponent extends ManagementAutomatableAdapter  {
	transient NetAutomationEventRequest event;
	
	/** This returns the component name
	*  @return name of component
	*/
	public String ComponentName() {
		return new String("ExecuteUpdateComponent");
	}
	
	/** This sets the event
	*  @param nae contains the request event
	*/
	public void setEvent(NetAutomationEventRequest nae) {
		this.event = nae;
	}
	
	/** This cleans up all resources held by this component
	*/
	public void destroy() {
	}
	
	/** This method is the "work horse" of this component
	*  @param comingFromPath Generic state of this component
	*/
	public boolean determineOutputState(boolean comingFromPath) {
		DebugOutput.log(DatabaseManager.database, 15, "Starting ExecuteUpdateComponent ");
		Connection myConnection = null;
		boolean success = false;
		String language;
		try {
			UserSession session = event.getSession();
			language = session.getLanguage();
		} catch(Exception e) {
			language = "en";
		}
		
		String updateString = (String)event.getParameterSet();
		
		try {
			// the statement comes from the client: it runs only for a user with full rights, any other gets no reply
			if (!event.getSession().getUser().isFullRights())
				return false;

			myConnection = DatabaseManager.getDefaultDatabase().getConnection("ui.BrowserSideDatabase.components.ExecuteUpdateComponent:101");
	
			// Execute the update statement
			DebugOutput.log(DatabaseManager.database, 15, "Connection successful. Query is: " + updateString);
			Statement stmt = myConnection.createStatement();
			stmt.executeUpdate(updateString);
			stmt.close();
			NetAutomationEvent nae = new NetAutomationEventReply (this, "compaq.DataBase.ExecuteUpdateResponse", "done", event, null);
			InterconnectEngine.maEngine.fireEvent(nae);
			success = true;
			DebugOutput.log(DatabaseManager.database, 15, "Firing response event from execute update: ");
		} catch(Exception e) {
			DebugOutput.log(DatabaseManager.database, 5, "Error in ExecuteUpdateComponent.java " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
			} catch(SQLException s) {
				// ignore the overly paranoid SQLException
			}
		}

		// Report whether the update succeeded
		return success;
	}
	
}

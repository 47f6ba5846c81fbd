/*
 * Handles requests to delete events, or to list service notice IDs, that arrive as automation
 * events from the UI. start registers the component for construction start and end, so
 * constructionStarting opens a database connection and constructionCompleted releases it;
 * getServiceEventList needs that connection to be open. setEvent stores the request and its data
 * Vector. determineOutputState then runs the function named by the first element of that Vector.
 * It fills the same Vector as the reply, fires a reply event linked to the request, and after a
 * delete also fires a refresh request for the view.
 */
package com.hp.mx.core.tools.deletealerts;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.InvalidAlertException;
import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.automation.ConstructionStateListener;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.automation.NetAutomationEvent;
import com.hp.mx.core.automation.NetAutomationEventReply;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * System component to handle deletion of selected Events.
 * Using the events as input from the UI, remove them from the CMS database.
 * This component will update the CMS db first, then fire an event to the InterconnectEngine
 * with the reply for the UI.
 */
public class DeleteEventList extends ManagementAutomatableAdapter
	implements ConstructionStateListener
{
	// data members
	// transient objects cleared out after event is fired
	private transient NetAutomationEventRequest event;
	/**
	 * Open only between constructionStarting and constructionCompleted, which nulls it afterwards;
	 * getServiceEventList calls createStatement on it.
	 */
	private transient Connection connection;
	private transient Statement statement;
    /**
     * Carries both the request payload and, once determineOutputState has run, the reply payload;
     * clearing it changes the object that setEvent took from the request.
     */
    private Vector myEventDataListToDelete;
	private int count;
	/**
	 * Holds one of the constants below; it is reset to DELETED_OK at the start of each accepted
	 * request, and later failures overwrite earlier ones.
	 */
	private int errCode =0;
	
	private DebugSubsystem delEventDebug = DebugOutput.getDebugSubsystem("DeleteEventList","This level is for when users delete events from the UI, logs who did it too");

	/**
	 * Reply codes; when the result is DELETED_OK, no code is appended to the reply Vector.
	 */
	public static final int DELETED_OK = 0;
	public static final int XE_DISCOVERED_DEVICE_DELATTEMPTED = 1;
	public static final int XE_DISCOVERED_DEVICE_DELATTEMPTED_ONLY = 2;
	public static final int OTHER_DELETE_ERROR = 5;
	
	//=======================================================================
	//
	// METHODS
	//
	//=======================================================================
	
	/**
	 * DeleteEventList
	 */
	public DeleteEventList() 
	{
		
		DebugOutput.log(delEventDebug, 10, "*****DeleteEventsList/DeleteEventList construction");
	}

	/**
	 * ComponentName
	 */
	public String ComponentName() 
	{
		return "DeleteEventList";
	}
	
	/**
	 * constructionStarting
	 */
	public void constructionStarting(ConstructionStateEvent cse) 
	{
		try 
		{
			// Any failure is swallowed, so the connection keeps its earlier value, which is null
			// after a completed construction cycle.
			connection = DatabaseManager.getDefaultDatabase().getConnection("DeleteEventsList()");
			count = 0;
		} 
		catch (Exception e) // could be MxException, SQLException
		{
		}
	}
	
	/**
	 * constructionCompleted
	 */
	public void constructionCompleted(ConstructionStateEvent cse) 
	{
		// Closing the statement and releasing the connection sit in separate try blocks, so a
		// failed close still lets the connection be released.
		try 
		{
			if (statement != null) 
			{
				statement.close();
			}
		} 
		catch (Exception c) // could be MxException, SQLException
		{
		}
		
		statement = null;
		
		try 
		{
			DatabaseManager.getDefaultDatabase().releaseConnection(connection);
		} 
		catch (Exception c) // could be MxException, SQLException
		{
		}
		
		connection = null;
	}
	
	
	/**
	 * destroy
	 */
	public void destroy() 
	{
	}
	
	/**
	 * start
	 */
	public void start() 
	{
		super.start();
		
		try 
		{
			// Both listeners are needed so the connection is acquired before and released after
			// each construction; stop removes both.
			getConstruction().addConstructionStart(this);
			getConstruction().addConstructionEnd(this);
		} 
		catch (Throwable e) 
		{
			System.out.println("in DeleteEventList - attempting to add the same listener multiple times.");
		}
	}
	
	/**
	 * stop
	 */
	public void stop() 
	{
		getConstruction().removeConstructionStart(this);
		getConstruction().removeConstructionEnd(this);
	
		super.stop();
	}
	
	/**
	 * setDeleteEventsList
	 */
    public void setDeleteEventsList(Object eventData)
    {
		try 
		{
        	// A ClassCastException here is caught and printed, which leaves the previous list in
        	// place.
        	myEventDataListToDelete = (Vector)eventData;
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}

    }

	/**
	 * getDeleteEventsList
	 */
    public Vector getDeleteEventsList()
    {
    	return myEventDataListToDelete;
    }

	/**
	 * setEvent
	 */
	public void setEvent(NetAutomationEventRequest nae) 
	{
		event = nae;
		// Unlike setDeleteEventsList, a non-Vector payload throws here, because nothing catches
		// the ClassCastException.
		myEventDataListToDelete = (Vector)nae.getData();
	}

	/**
	 * getErrorCode.
	 */
	public int getErroCode()
	{
		return errCode;
	}
	/**
	 * determineOutputState
	 */
	public boolean determineOutputState(boolean comingFromPath) 
	{
		boolean bRet = false;
		int nSize;
		int nFunction;
		Integer  viewModelId = new Integer(0);
		bRet = true;

		// A false argument means the user cancelled, so no reply or refresh event is fired.
		if( comingFromPath )
		{	
			errCode = 0;
			// select and delete the events
			/*
			"nSZie" = "theIndexListToDelete.length"
			"indexListToDelete[]"
			"viewModelId"
			*/
			
			int ddSize=0;
			
			
			// An empty payload returns false with OTHER_DELETE_ERROR before any event is fired.
			if( myEventDataListToDelete.size() == 0)
			{
				errCode = OTHER_DELETE_ERROR;
				return false;
			}
			// Payload layout: [0] is the function code; for code 2, [1] is a count, [2] is an
			// Integer[] of notice IDs and [3] is the view model ID. For example, [2, 3, {7,8,9},
			// 4] removes alerts 7, 8 and 9, then requests a refresh of view model 4.
			nFunction =( (Integer) myEventDataListToDelete.elementAt(0)).intValue();
		
			try
			{
			if( nFunction == 1 )
			{
				// reply with the ids of all service notices
				myEventDataListToDelete = getServiceEventList();
			}
			else	if( nFunction == 2 )
			{
			    nSize = ((Integer)myEventDataListToDelete.elementAt(1)).intValue();
	
			    Integer[] indexList = (Integer[]) myEventDataListToDelete.elementAt(2);
	            
				viewModelId = ((Integer)myEventDataListToDelete.elementAt(3));
				
				//deleting from first row to last row in selection[]
				DebugOutput.log(delEventDebug, 10, "Deleting Event list, nSize =  "+nSize);
				// If nSize exceeds the array length, the resulting exception skips the remaining
				// IDs, and the outer catch turns the reply into OTHER_DELETE_ERROR.
				for(int i= 0;i<nSize;i++)
				{
					int noticeId = indexList[i];
					
					boolean bret = false;
					
					
					AlertObject delAlertObj = null;
					try
					{
						// Each removal gets its own transaction, tied to the object ID of the user
						// whose session sent the request.
						MxUser delUser = event.getSession().getUser();
						MxTransaction transaction = new MxCoreTransaction(delUser.getObjectID());
						
						delAlertObj = AlertController.getDefaultController().getAlert(noticeId);
						AlertController.getDefaultController().removeAlert(transaction, delAlertObj);
						bret = true;
					} 
					catch(InvalidAlertException invalex)
					{
						// A failed ID does not stop the loop, and only the last failure's code
						// survives. For example, an invalid alert followed by an MxException
						// leaves OTHER_DELETE_ERROR.
						delEventDebug.log(5,"Error on alert removal ");
						delEventDebug.exception(invalex);
						errCode = XE_DISCOVERED_DEVICE_DELATTEMPTED_ONLY;
					}
					catch(MxException ex)
					{
						delEventDebug.log(5,"Error on alert removal ");
						delEventDebug.exception(ex);
						errCode = OTHER_DELETE_ERROR;
					}
					
					// reference to the connection is valid only during construction of object
					try 
					{
						// Runs after every ID, whether or not its removal succeeded.
						if (statement != null) 
						{
							statement.close();
						}
						statement = null;
					} 
					catch (Exception c) // could be MxException, SQLException
					{
						DebugOutput.log(delEventDebug, 5,"error delete notices "+c);
						errCode = OTHER_DELETE_ERROR;
					}
				}

				// the reply carries only the error code, if any
				myEventDataListToDelete.clear();
				DebugOutput.log(delEventDebug, 10, "DeleteEvent: deleteEventList size = "+myEventDataListToDelete.size());
				// An empty reply means every removal succeeded; otherwise it holds one element,
				// such as [5].
				if( errCode != DELETED_OK )
				{
					myEventDataListToDelete.addElement(new Integer(errCode));
					DebugOutput.log(delEventDebug, 10, "DeleteEvent: ErrorCode = "+errCode);
				}
			}
			}
			catch(Exception e)
			{
				// Any other exception, including a bad cast of the payload, replaces the reply
				// with the single code OTHER_DELETE_ERROR.
				DebugOutput.log(delEventDebug, 5,"error delete notices2 "+e);
				myEventDataListToDelete.clear();
				myEventDataListToDelete.addElement(new Integer(OTHER_DELETE_ERROR));
			}
		}
		//user cancelled
		else
		{
			DebugOutput.log(delEventDebug, 15, "delete event list was cancelled..");
			errCode = OTHER_DELETE_ERROR;
			return false;
		}
		
		// The reply goes out for both function codes and is tied to the stored request event.
		NetAutomationEvent nae = new NetAutomationEventReply(this, "compaq.DeleteEventListResponse", myEventDataListToDelete, event, null);
		InterconnectEngine.maEngine.fireEvent(nae);
	    // The refresh is sent only after deletions, using the view model ID read from element 3.
	    if( nFunction == 2 )
		{
			NetAutomationEventRequest rm = new NetAutomationEventRequest(this, "compaq.RefreshEventList",viewModelId);
			InterconnectEngine.maEngine.fireEvent(rm);
			DebugOutput.log(delEventDebug, 10," time stamp after fire refresheventlist event :"+System.currentTimeMillis());
		}
		// For function 1, errCode is still DELETED_OK from the reset, so a listing request returns
		// true.
		if( errCode == DELETED_OK )
			bRet = true;
		else
			bRet = false;
		
		return bRet;
	}
	
	
	/**
	 * Collects the first column of every ServiceNotices row as Integers, in result order. It
	 * returns null on an SQLException and closes the result set and statement in the finally
	 * block.
	 */
	public Vector getServiceEventList()
	{
			/**  retrieves all service notices from database */
			String sqlstr = "select * from ServiceNotices";
			Statement stmt = null;
			ResultSet rs = null;
			Vector list=null;
			int SnoticeId = 0;
		
			try
			{
				stmt = connection.createStatement();
				rs = stmt.executeQuery( sqlstr );
		
				list = new Vector();
				while ( rs.next() )
				{
					SnoticeId = rs.getInt(1);
					list.addElement(new Integer(SnoticeId));
					DebugOutput.log(delEventDebug, 10,"Service event Id = "+SnoticeId);
				}
			}
			catch ( SQLException e )
			{
				DebugOutput.log(delEventDebug, 15,"Select Service Notice from table. \n");
				list = null;
			}
			finally
			{
				try
				{
					if ( rs != null ) rs.close();
					if ( stmt != null ) stmt.close();
				} 
				catch ( SQLException e ){
					DebugOutput.log(delEventDebug, 15,"Select Service Notice from table. \n");
				}
			}

			return list;
		
	}

}

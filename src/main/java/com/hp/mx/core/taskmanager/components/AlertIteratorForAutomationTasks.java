/*
 * Walks a task's alerts one per call to determineOutputState, loading each alert object and
 * pointing the inherited current-device key at that alert's device. setRunnableTask must run
 * first. It takes the task's alert list, or builds one from each listed node's discovered-device
 * event ID when that list is null, and opens the iterator that determineOutputState consumes. When
 * the iterator runs out, the per-run state is cleared, so later calls return false until
 * setRunnableTask is called again.
 */
package com.hp.mx.core.taskmanager.components;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.taskmanager.MxRunnableTask;

import java.util.ArrayList;
import java.util.Iterator;

public class AlertIteratorForAutomationTasks extends NodeIteratorForAutomationTasks {
    private AlertObject    curEventObj = null;
    private int            curEventId  = 0;
    
    
    public String ComponentName() {
        return "AlertIteratorForAutomationTasks";
    }
    
    protected void setRunnableTask( MxRunnableTask theRunnableTask ) {
        super.setRunnableTask( theRunnableTask );
        myListOfAlerts = theRunnableTask.getAlertList();

        // A non-null alert list from the task is used as it is; only a null list makes this method
        // build one from the node list.
        if( myListOfAlerts == null ) { 
        	myListOfAlerts = new ArrayList<Integer>();
            if (myListOfNodes != null) {
            		Iterator nodeIterator = myListOfNodes.iterator();
            		while(nodeIterator.hasNext() ) {
            			MxObjectID curObjId = (MxObjectID)nodeIterator.next();
            			int myCurDeviceKey = curObjId.getKey();
                    // Nodes whose device lookup returns null are skipped, so the built list can be
                    // shorter than the node list: three nodes with one missing device give two
                    // event IDs.
                    Device curDevice = Device.getDeviceById(new Integer( myCurDeviceKey ));
            			if ( curDevice != null ) {
            				myListOfAlerts.add(new Integer( curDevice.getDiscoveredDeviceEventId() ));
            			}
            		}
            }
        }
        myIter = myListOfAlerts.iterator();

    }

    public AlertObject getCurAlert() { return curEventObj; }
    public int getCurAlertId() { return curEventId ; }
    
    /**
     * Returns true after advancing to the next alert and false once done. For alerts [7, 9], the
     * first call sets id 7 and cntDone 1, and the second sets id 9 and cntDone 2. The third call
     * clears the state and returns false, and a fourth finds myIter null, logs and returns false.
     */
    public boolean determineOutputState( boolean comingFromPath ) {
        if( myIter == null ) { 
            myDebug.log(5, "alert iterator not configured properly, verify construction setup - needs to be passed event");
            return false; 
        }
        try {
            // be careful when accessing the iterator, big potential risk of clobbering the iteration
            // if we're not careful
            synchronized( myIter ) {
                if( myIter.hasNext() ) {
                    cntDone++;
                    Integer tmpId = (Integer)myIter.next();
                    curEventId = tmpId.intValue();
                    curEventObj = AlertController.getDefaultController().getAlert( curEventId );
                    myDebug.log(25, "alert iterator has id of " + curEventId);
                    
                    // Only an alert the controller finds moves the device key; for a missing alert
                    // the key keeps its earlier value. The cached device is cleared together with
                    // the key so it does not stay paired with an older key.
                    if( curEventObj != null ) { 
                        myCurDeviceKey = curEventObj.getDevice().getDeviceDbKey();
                        myCurDevice = null;  // force an update
                    }
                    dbgStr = "working on notice " + curEventId;
                    return true;
                }
            }

            // perform reset operations outside of synchronized block
            myIter = null; myCurDeviceKey = 0; curEventId = 0; curEventObj = null; dbgStr = " done "; myListOfAlerts = null;
            return false;
        } catch( Exception e ) { myDebug.log(5, "Warning alert iterater exception " + e );  myDebug.exception(e);
            dbgStr = "exception " + e;
        }
        return false;
    }
    
    public String GetDebugInfo() { 
        if( dbgStr == null ) { return "none"; }
        return dbgStr; 
    }
    
    
    public String getDetailHtml( boolean checkIfImplemented ) {
        // With checkIfImplemented true, the empty string is returned without building text. Once a
        // run ends the list is null, so the total count is left out of the sentence.
        if( checkIfImplemented ) { return ""; }
        
        StringBuffer myText = new StringBuffer(300);
        myText.append( "Have total of " ); if( myListOfAlerts != null ) { myText.append(myListOfAlerts.size()); }         
        myText.append( " alerts in the current run to process, at position ");  myText.append(cntDone); myText.append(". Bolded items below are not done. ");
        myText.append( "<br><br>" );
        
        return myText.toString();
    }


}

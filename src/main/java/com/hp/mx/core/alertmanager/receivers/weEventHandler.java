/*
 * Receives WEEvent messages from the automation bus, queues them, and handles them one at a time
 * on a worker thread. Each payload is parsed as XML, its certificates are stored through lmBean,
 * and a mapped severity is written as the device's lockdown status. eventOccurred is the producer:
 * it pushes the event data into the static queue and calls notifyAll. run is the consumer: it
 * blocks in waitForEventAvailable and then pops one entry. start registers the sink and launches
 * the worker, and stop unregisters, waits for the queue to drain, then sets the terminate flag.
 */
package com.hp.mx.core.alertmanager.receivers;

import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.AutomationListener;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.Message;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.utilities.Runnable2;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.portal.lm.lmBean;
import com.objectspace.jgl.Queue;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Will handle web etin event
 * 
 *  
 */

public  class weEventHandler implements Runnable, AutomationListener, HTTPEventHandlerInterface
{
   /**
    * The web event changes automation message 
    */
    public static final String WEEvent = "WEEvent";

    /**
     * Static, so it is shared by every instance. Only start sets it, which keeps sink registration
     * and the worker thread to one per class load.
     */
    static boolean registeredEvent = false; 
    
    /** 
     * stores the weEvents to be processed. 
     */

    static Queue eventQueue = new Queue();
    

	//
	// a 'terminate' flag for the run loop.
	// 
	private boolean terminate = false; 
	
/**
 * Constant id for the WEEvent events
 */
    int WEEventId = Message.getMessageId(WEEvent);

    public void weEventHandler(){

    }
    
    /**
     * Constant name reported for this component; it differs in case from the WEEvent message name.
     */
    public String ComponentName() {
        return "WEEventHandler";
    }


    
    /**
     * This component should be started after the event services & aleter
     * manager is up.  
     */

    public synchronized void start() {
        // Only start it once .  
        if (!registeredEvent) {
            // The sink is registered before the worker starts; events that arrive first simply
            // wait in the queue until run begins consuming.
            InterconnectEngine.maEngine.addEventSink(this, WEEventId) ;
            registeredEvent = true;
            Runnable2.runThis(this);
        }
    }
    
    public void stop() {
        // Unregistering first stops new events from being queued while the remaining ones drain.
        InterconnectEngine.maEngine.removeEventSink(this, WEEventId);
        int   waitCount = 0; 
        
        // Wait till the pending events are processed.  
        while (getEventQueueSize() > 0) {
            try {
                Thread.sleep(500);
            } catch (Exception ingnore) { }  // Squeltch exception if any
            // 120 checks at 500 ms each give at most about 60 seconds of waiting. After that,
            // terminate is set even if events are still queued.
            if (++waitCount > 120) break;    // Only wait for 1 minute 
        }
        
        // Now let the worker thread finish up on its own. 
        terminate = true; 
    }
    
    /**
     * implement the AutomationListener interface to acquire the 
     * msg on the bus. push this event to the local queue and 
     * simply return. 
     */
    
    public void eventOccurred(AutomationEvent ae) {
    
        int  eventId = ae.getEventId();    
        
        // Only WEEvent messages are queued. Their data object is pushed as-is, and run later casts
        // it to a Vector.
        if (ae.getEventId() == WEEventId) {
            GenericEvent ge = (GenericEvent) ae;
            Object  request = ge.getData();
            pushEventObj(request);

        }
    }

	/**
	 * In this run method (on a separate thread context) the event is 
	 * processed. 
	 */
    public void run() {
        
        while (!terminate) {
            
        	try {
        		
        		// Blocks until at least one event is queued, so the loop does not spin while the
        		// queue is empty.
        		waitForEventAvailable(); 

        		if (getEventQueueSize() == 0) continue;  // Terminated? 
        		

        		// The popped entry must be a Vector whose element 1 is the raw XML bytes. Any
        		// other shape throws, and the catch below logs it and moves on to the next event.
        		Vector weData = (Vector) popEventObj();

        		// Get the XML payload of the event
        		byte[] XMLData=(byte[])weData.elementAt(1);

        		processEvent(XMLData);

        	}
        	catch (Exception e) {
        		// Any failure is logged here and the loop continues, so one bad event cannot stop
        		// the worker thread.
        		System.out.println("WEEventHandler.Run() Error " + e);
        		e.printStackTrace();
        	}
        }
        
        
    }
    
    
    /**
     * 
     * The producer calls this method to check if the command events are available
     * for processing. Producer waits until the consumer notifys.
     * 
     */

    public synchronized void waitForEventAvailable() {
    
        // A while loop rather than an if re-checks the size after every wakeup. This covers a
        // wakeup with an empty queue, such as a spurious one.
        while (getEventQueueSize() == 0) {
            try {              
                // wait releases this object's monitor, so pushEventObj can enter and call
                // notifyAll.
                wait();
            }
            catch (Exception e) {
                System.out.println("WEEventHandler.IsEventAvailable Error " + e);
            }
        }
    }
    
    /**
     * The consumer calls this to get the next event object
     * from the queue. 
     */

    public synchronized Object popEventObj() {
        return  eventQueue.pop();
    } 

    
    /**
     * The producer calls this to push the event in the queue for processing.
     */
    public synchronized void pushEventObj(Object eventObj) {
        eventQueue.push(eventObj);
        // Wakes the worker blocked in waitForEventAvailable, which must wait on this same
        // instance's monitor for the notify to reach it.
        notifyAll();
        
    }
    
    /**
     * Get size of events currently pending queued for processing. 
     */
    
    public synchronized int getEventQueueSize() {
        return  eventQueue.size();
    } 

    /**
     * Expects a root element with optional source_ip, devname, certificate and severity children.
     * Any parse or conversion exception is logged by the outer catch, and the rest of that event
     * is skipped.
     */
    public void processEvent(byte[] XMLData)
    {
        Connection         con       = null;
        Statement          sqlStmt   = null;
        ResultSet          rs        = null;
        StringBuffer       sqlStr    = null;
        try{
            
            //Using the contructd DOM utility fetch the nodes of the XML file
        
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs from the received XML
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Along with the feature above, these settings turn off external entities and external
            // DTD loading before any payload is parsed.
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder        docBuilder = docFactory.newDocumentBuilder(); 
    
            // Create a new lmBean to handle db transactions
            lmBean lmbean = new lmBean();
    
            ByteArrayInputStream xmlStream= new ByteArrayInputStream(XMLData);
   
            Document doc=docBuilder.parse(xmlStream);
    
            //Get the root element of the event
            Element eventElem=doc.getDocumentElement();
    
            String ipAddr = null;
            String devname = null;
            String sCert = null;
            Device sourceDev = null;
            int  severity = -1;
            boolean validEvent = false;

            // Get the source ip address
            NodeList nodeList = eventElem.getElementsByTagName("source_ip");
            // Only the first source_ip is used. An element with no text child has a null first
            // child, so getNodeValue throws and the outer catch ends processing of this event.
            if (nodeList != null && nodeList.getLength() > 0) {
                Element tmpElement = (Element) nodeList.item(0);
                Node valNode = tmpElement.getFirstChild();
                ipAddr = valNode.getNodeValue().trim();
            }

            // Get the device from the address
            if (ipAddr != null) {
                sourceDev = AddressableDevice.getDeviceByIpAddress(ipAddr);
            }

            // Get the device name
            nodeList = eventElem.getElementsByTagName("devname");
            if (nodeList != null && nodeList.getLength() > 0) {
                Element tmpElement = (Element) nodeList.item(0);
                Node valNode = tmpElement.getFirstChild();
                devname = valNode.getNodeValue().trim();
            }

            // Get the certificates
            nodeList = eventElem.getElementsByTagName("certificate");
            // Every non-empty certificate is saved under devname, even when the address does not
            // resolve to a device. This happens because the save comes before the sourceDev check.
            if (nodeList != null && nodeList.getLength() > 0) {
	           for (int index=0; index<nodeList.getLength(); index++) {
	               Element tmpElement = (Element) nodeList.item(index);
	               Node valNode = tmpElement.getFirstChild();
	               sCert = valNode.getNodeValue().trim();
	               if ((sCert != null) && (0 != sCert.length())) {
		               // Write certificate to database
		               lmbean.saveTokenizedCertRow(devname, sCert);
	           }
	       }
            }

            // Get the severity
            if (sourceDev != null) {
                nodeList = eventElem.getElementsByTagName("severity");
                if (nodeList != null && nodeList.getLength() > 0) {
                    Element tmpElement = (Element) nodeList.item(0);
                    Node valNode = tmpElement.getFirstChild();
                    String severityStr = valNode.getNodeValue().trim();
                    // A non-numeric value throws NumberFormatException, which the outer catch
                    // handles. Values 2 and above shift up by one, so 2 becomes 3 and 4 becomes 5.
                    // A value below 2 that equals the UNKNOWN notice severity becomes
                    // INFORMATIONAL, and other values are kept unchanged.
                    severity = new Integer(severityStr).intValue();
                    // Map returned severity to JMX alert severity
                    if (severity >= 2) severity = severity + 1;
                    else if (severity == AlertSeverity.UNKNOWN.getNoticeSeverity()) severity = AlertSeverity.INFORMATIONAL.getNoticeSeverity();
                }

	        // Write the lockdown status for this device
                if (severity >= 0) {
                    // The string is only a label passed to getConnection; the connection must be
                    // handed back through releaseConnection.
                    con =  DatabaseManager.getDefaultDatabase().getConnection("weEventHander.processEvent:304");
		       sqlStmt = con.createStatement();
                
                    
		       sqlStr = new StringBuffer("select ldStatus from lockdownStatus where deviceKey=");
		       // Only the integer device key is appended, so the SQL text is built from numbers
		       // alone.
		       sqlStr.append(new Integer(sourceDev.getDeviceDbKey()));
		       rs = sqlStmt.executeQuery(sqlStr.toString());
		       // This acts as an upsert: an existing lockdownStatus row for the device is updated,
		       // and otherwise a new row is inserted.
		       if ((rs != null) && rs.next()) { // row exists, so update
                    sqlStmt.close();
			    sqlStmt = con.createStatement();
			    sqlStr = new StringBuffer("update lockdownStatus set ldStatus=");
			    sqlStr.append(severity); 
			    sqlStr.append(" where deviceKey=");
			    sqlStr.append(new Integer(sourceDev.getDeviceDbKey()));
                    sqlStmt.executeUpdate(sqlStr.toString());
		       } else {
                   sqlStmt.close();
			    sqlStmt = con.createStatement();
			    sqlStr = new StringBuffer("insert into lockdownStatus (deviceKey, ldStatus) values (");
			    sqlStr.append(new Integer(sourceDev.getDeviceDbKey())); 
			    sqlStr.append(", ");
			    sqlStr.append(severity); 
			    sqlStr.append(")");
			    sqlStmt.executeUpdate(sqlStr.toString());
		       }

		       sqlStmt.close();
		       // Clearing the references after the explicit close and release keeps the finally
		       // block from closing or releasing them a second time.
		       sqlStmt = null;
		       if (con != null) {
			    try {
                    DatabaseManager.getDefaultDatabase().releaseConnection(con);
			    } catch (SQLException sqle) {
			    }
			    con = null;
		       }
                } else {
		       // Severity stays at -1 when no severity element exists, so nothing is written for
		       // the device.
		       System.out.println("WEEventHandler.processEvent. Received invalid event severity.");
                }
            }  else {
                // Reached when source_ip is missing or does not match a known device. Certificates
                // may already have been saved at this point.
                System.out.println("WEEventHandler.processEvent. Received invalid device name.");
            }
        
        }catch(Exception e){
            System.out.println("WEEventHandler.ProcessEvent() Error"+e);
            e.printStackTrace();
        } finally {
            // This block runs on both success and failure, and it frees only the resources still
            // held at that point.
            if (rs != null) {
                try { rs.close(); } catch (SQLException sqle) { }
            }
            if (sqlStmt != null) {
                try { sqlStmt.close(); } catch (SQLException sqle) { }
            }
            if (con != null) {
                try {
                    DatabaseManager.getDefaultDatabase().releaseConnection(con);
                } catch (SQLException sqle) {
                }
            }
        }
    
        return;
    	
    }

}

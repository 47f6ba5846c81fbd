/*
 * Runs one detached data collection session and routes its results to a DcCoordinator. The
 * constructor builds an event listener; startDetachedDc opens a session with a session client,
 * fetches its DcClient, registers the listener on it and starts the collection. When the client
 * raises a data collection event, eventOccurred passes the DcResults on to the coordinator only if
 * their session ID matches the open session. setNodeDeleted uses the DcClient from the last
 * successful start, and abandonSession ends the session so that a later start opens a new one.
 */
package com.hp.mx.core.tools.datacollection;

import com.hp.mx.core.event.MxEvent;
import com.hp.mx.core.event.MxEventListener;
import com.hp.mx.core.event.MxEventType_t;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.tools.datacollection.detached.DcParameters;
import com.hp.mx.core.tools.datacollection.detached.DcResults;
import com.hp.mx.core.tools.datacollection.exception.DcInvalidTransactionException;
import com.hp.mx.core.tools.datacollection.rmi.DcClient;
import com.hp.mx.core.tools.datacollection.rmi.DcSessionClient;
import com.hp.mx.core.tools.datacollection.rmi.DcSessionClientImpl;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Vector;

public class RoManager  {


    /**
     * Built once by setUpListener and registered on each new DcClient; every event it gets goes to
     * eventOccurred.
     */
    private         MxEventListener dcListener = null;
    /**
     * Non-null means a session is open. startDetachedDc starts nothing while it is set, and
     * failures or abandonSession reset it.
     */
    private         DcSessionClient dcSesClient = null;
    private         DcClient dcClient = null;
    private         Vector detResidualItemList = null;
    private         DcResults detDcResults = null;
    /**
     * Replaced on every startDetachedDc call, even when a session is already open and nothing new
     * starts.
     */
    private         DcCoordinator DcCoord = null;
    private         String DevName = null;
    private         boolean WaitingOnDetachedDc = true;
    private static final String DBG = "DcROManager";
    public static DebugSubsystem dbg = DcGlobals.roDebug;     // our output object
    public static String METHOD = " DcROManager";

    public RoManager () {

       setUpListener ();
       dbg.log (10, "ENTER" + METHOD + ".run()");
    }


    public MxEventListener getDcListener () {
       dbg.log (10, "RoManager.getDcListener()");
       return dcListener;
    }

    /**
     * Drops only the DcClient reference; the session client and coordinator stay, so the session
     * is still open.
     */
    public void clear () {
        dcClient = null;
    }


    private void eventOccurred (MxEvent e) {

       MxEventType_t eType = e.getEventType ();
       String m = "RoManager.eventOccurredc ";

       dbg.enter (m + "====DcListener " + eType);

       // Other event types are ignored, as is a null payload.
       if (eType.equals (MxEventType_t.Values.DATA_COLLECTION_EVENT)) {
           dbg.log (10, " " + METHOD + "====Dc Event Type: " + eType.getName ());

           // The payload is kept in detDcResults even when its session does not match.
           detDcResults = (DcResults)e.getPayload ();
           if (null != detDcResults) {
              long sessionId = detDcResults.getSessionId ();
              detDcResults.getDevName ();
              // Events that arrive while no session is open are dropped.
              if (dcSesClient == null) {
                 return;
              }

              try {
                 dbg.log (10, " " + METHOD + "==== DC: Detached Dc Status Rem Obj Event - Session received " + sessionId + " versus expected SessionId " + dcSesClient.getSession ().getSessionID());

                 // Example: results for session 42 while session 42 is open go to the coordinator;
                 // results for session 43 are dropped.
                 if (dcSesClient.getSession ().getSessionID() == sessionId) {

                     if (DcCoord != null) {
                         dbg.log (10, " " + METHOD + " go to DcCoord with results");
                         DcCoord.setDetachedDcResults (detDcResults);
                     }
                 }
              }
              catch (DcInvalidTransactionException ex) {
                 dbg.log (1, m + "-- Dc Invalid Transaction Exception!");
                 dbg.log (1, ex.getMessage ());
                 dbg.exception (ex);
              }
              catch (MxFailedAuthenticationException ex) {
                 dbg.log (1, m + "-- DcFailedAuthentication exception!");
                 dbg.log (1, ex.getMessage ());
                 dbg.exception (ex);
              }
              catch (Exception ex) {
                 dbg.log (1, m + "-- Runtime Exception!");
                 dbg.log (1, ex.getMessage ());
                 dbg.exception (ex);
              };

           }
       }


   }


   public void setUpListener() {   

       // The anonymous listener only delegates, so eventOccurred can stay private. Calling this
       // again replaces the field, but clients that already hold the old listener keep it.
       dcListener = new MxEventListener () {
       public void processEvent(MxEvent e) {
           eventOccurred (e);
          }
       };
   }

   /**
    * Returns 0 when a session was already open, the value from startDataCollection on a new start,
    * and 1 when the client is null or an exception is caught. Type 1 gives the name "-WBEM"; any
    * other type gives "-DMI".
    */
   public int startDetachedDc (int type, DcCoordinator dcCoord, String devName, DcParameters Params) {
       String m = " RoManager.startDetachedDc(" + type + ", DcCoordinator, " + devName +", DcParameters) ";
       dbg.enter (m);
       DcCoord = dcCoord;
       DevName = devName;
       String roName = " ";
       int rc = 0;
 
       try {

           if (dcSesClient == null) {

               dcSesClient = new DcSessionClientImpl ();


               // Every session is opened under this fixed user name, whatever the caller.
               MxUserName userName = new MxUserName("administrator");

               if (type == 1) {
                  roName = "-WBEM";
               }
               else {
                  roName = "-DMI";
               }
               // started a detached datacollection - regardless type
               dcSesClient.startSession (userName, roName);

               dbg.log (10, METHOD + "-- Ready to get DcClient" + dcSesClient.getSession ().getSessionID ());
               dcClient = dcSesClient.getDcClient ();

               if (dcClient != null) {
                   dbg.log (10, METHOD + "-- got DcClient");
                   // The listener is added before the start call, so events raised by this
                   // collection reach eventOccurred.
                   dcClient.addListener (dcListener);
                   // Clears results left over from an earlier session before the new collection
                   // begins.
                   detDcResults = null;

                   dbg.log (10, METHOD + "-- calling dcClient.startDataCollection(Params)");
                   rc = dcClient.startDataCollection (Params);

               }
               else {
                  dbg.log (10, METHOD + "-- got null DcClient");
                  // Clearing the session client lets the next call try a fresh session.
                  dcSesClient = null;
                  rc = 1;
               }
           }
       }
       catch (RuntimeException e) {
           // The session client is discarded so the next call retries. dcClient may still point to
           // a client from this attempt.
           dcSesClient = null;
           dbg.log (1, m + "-- RuntimeException!");
           dbg.log (1, e.getMessage ());
           dbg.exception (e);
           rc = 1;
       }
       catch (Exception e) {
           dcSesClient = null;
           dbg.log (1, m + "-- Exception!");
           dbg.log (1, e.getMessage ());
           dbg.exception (e);
           rc = 1;

       }
      finally {
         dbg.log (10, "EXIT " + m + ", rtn " + "0");
         dbg.exit (m);
         // returning here also swallows any other throwable
         return (rc);
      }
   }

   // Tells the DcClient that the given node has been deleted
   public void setNodeDeleted (String devName) {

       final String METHOD_NAME = "ROManager.setNodeDeleted(String)";

       try {
            dbg.log (10, "ENTER " + METHOD_NAME);

            dbg.log (10, "ROManager.setNodeDeleted");

            // Needs dcClient to have been set by startDetachedDc. Transaction and authentication
            // failures are logged and printed, not rethrown.
            dcClient.setNodeDeleted (devName);

            dbg.log (10, "EXIT " + METHOD_NAME);

       } catch (DcInvalidTransactionException ex) {
            dbg.log (10, "Exception " + ex);
            dbg.log (10, "EXIT " + METHOD);
            ex.printStackTrace();

       } catch (MxFailedAuthenticationException ex) {
            dbg.log (10, "Exception " + ex);
            dbg.log (10, "EXIT " + METHOD);
            ex.printStackTrace();
        }

   }

   // Ends the detached data collection session
   public void abandonSession () {

       final String METHOD_NAME = "ROManager.AbandonSession(String)";

       try {
            dbg.log (10, "ENTER " + METHOD_NAME);

            dbg.log (10, "ROManager.AbandonSession");

            // If endSession throws, dcSesClient stays set, and startDetachedDc will then not open
            // a new session.
            dcSesClient.endSession ();
            dcSesClient = null;

            dbg.log (10, "EXIT " + METHOD_NAME);

       } catch (DcInvalidTransactionException ex) {
            dbg.exception (ex);
            dbg.exit (METHOD);
            ex.printStackTrace();

       } catch (MxFailedAuthenticationException ex) {
            dbg.log (10, "Exception " + ex);
            dbg.log (10, "EXIT " + METHOD);
            ex.printStackTrace();
        }

   }


}

/*
 * Polls devices for SNMP values either once, in the caller's thread, or repeatedly on one daemon
 * timer. subscribe validates the request, stores a Subscription under a new id and schedules its
 * task; each run looks the device up by key, polls its working address and fires the reply as an
 * event under the subscriber's event id. changePollingInterval and unsubscribe find a subscription
 * by id and replace or cancel its task. The methods that change the table are synchronized on the
 * collector.
 */
package com.hp.clustermonitor.datacolector;

import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The cluster monitor data collector: gets SNMP values (request type SnmpGet
 * or SnmpGetNext, asn number a comma separated OID list) from a device, once
 * or every polling interval (seconds) for a subscriber, which gets each
 * DcReply as the data of an event under its event id.
 */
public class Dc {

   public static Dc dataCollector = new Dc();

   public final static String SNMP_GET = "SnmpGet";
   public final static String SNMP_GET_NEXT = "SnmpGetNext";

   static DebugSubsystem debugSubsystem = DebugOutput.getDebugSubsystem("CmDataCollector");

   private Timer timer = null;
   private Hashtable subscriptions = new Hashtable();
   /**
    * Ids start at 1 and only grow, so no subscription ever gets id 0, which CmxResourceInst takes
    * to mean no subscription.
    */
   private int nextId = 1;

   public DcReply SynchGetData(String requestType, String deviceAddress, String asnNumber, Device dev)
         throws DcSyntaxErrorException {
      // The reply carries a null context id; poll runs check first, so a bad type or empty asn
      // number throws before the device is asked.
      return poll(null, requestType, deviceAddress, asnNumber, dev);
   }

   public synchronized int subscribe(String eventId, String contextId, String requestType, Device dev,
                                     String asnNumber, int pollingInterval) throws DcSyntaxErrorException {
      check(requestType, asnNumber);
      // Only the device key is kept, so each poll reads the device anew and notices its deletion
      // or a new working address.
      Subscription s = new Subscription(nextId++, eventId, contextId, requestType, dev.getDeviceDbKey(), asnNumber);
      subscriptions.put(new Integer(s.id), s);
      schedule(s, pollingInterval);
      return s.id;
   }

   public synchronized void changePollingInterval(int id, int pollingInterval) throws SubscribeIdNotPresentException {
      Subscription s = (Subscription) subscriptions.get(new Integer(id));
      if (s == null) {
         throw new SubscribeIdNotPresentException(id);
      }
      // The old task is cancelled before schedule replaces it, else both would keep polling; the
      // new task polls at once.
      s.task.cancel();
      schedule(s, pollingInterval);
   }

   public synchronized void unsubscribe(int id) {
      Subscription s = (Subscription) subscriptions.remove(new Integer(id));
      if (s != null) {
         s.task.cancel();
      }
   }

   private void schedule(final Subscription s, int pollingInterval) {
      // Made on the first schedule, as a daemon thread so it does not keep the JVM running.
      if (timer == null) {
         timer = new Timer("CmDataCollector", true);
      }
      s.task = new TimerTask() {
         public void run() {
            s.poll();
         }
      };
      // Intervals of 0 or less poll every second: 0 gives max(1, 0) * 1000 = 1000 ms, 30 gives
      // 30000 ms.
      long period = Math.max(1, pollingInterval) * 1000L;
      timer.schedule(s.task, 0, period);
   }

   private static void check(String requestType, String asnNumber) throws DcSyntaxErrorException {
      if (!SNMP_GET.equalsIgnoreCase(requestType) && !SNMP_GET_NEXT.equalsIgnoreCase(requestType)) {
         throw new DcSyntaxErrorException("Unknown request type " + requestType);
      }
      if (asnNumber == null || asnNumber.trim().length() == 0) {
         throw new DcSyntaxErrorException("No asn number");
      }
   }

   private static DcReply poll(String contextId, String requestType, String deviceAddress, String asnNumber,
                               Device dev) throws DcSyntaxErrorException {
      check(requestType, asnNumber);
      SnmpRequest req = new SnmpRequest(dev);
      req.setDeviceAddress(deviceAddress);
      req.setAsn1Numbers(asnNumber);
      // check has already limited the type to the two names, case ignored, so anything else here
      // is SnmpGet.
      if (SNMP_GET_NEXT.equalsIgnoreCase(requestType)) {
         req.SnmpGetNext();
      } else {
         req.SnmpGet();
      }
      DebugOutput.log(debugSubsystem, 50, "Dc.poll " + deviceAddress + " " + asnNumber + ": " + req.getResponseBuffer());
      return new DcReply(contextId, deviceAddress, req.getResponseBuffer());
   }

   private class Subscription {
      int id;
      String eventId;
      String contextId;
      String requestType;
      int deviceKey;
      String asnNumber;
      TimerTask task;

      Subscription(int id, String eventId, String contextId, String requestType, int deviceKey, String asnNumber) {
         this.id = id;
         this.eventId = eventId;
         this.contextId = contextId;
         this.requestType = requestType;
         this.deviceKey = deviceKey;
         this.asnNumber = asnNumber;
      }

      void poll() {
         try {
            Device dev = Device.getDeviceById(new Integer(deviceKey));
            DcReply reply;
            if (dev == null) {
               // the device was deleted: the subscriber gets a reply without address
               reply = new DcReply(contextId, null, null);
               // Cancels this task from its own run, so this reply is the subscription's last.
               unsubscribe(id);
            } else {
               reply = Dc.poll(contextId, requestType, dev.getWorkingAddress(), asnNumber, dev);
            }
            InterconnectEngine.maEngine.fireEvent(new GenericEvent(Dc.this, eventId, reply));
         } catch (Exception e) {
            // Catching here keeps the timer thread alive; an exception escaping a TimerTask would
            // end the Timer and stop every subscription.
            DebugOutput.log(debugSubsystem, 0, "Dc: poll of subscription " + id + " failed: " + e);
         }
      }
   }
}

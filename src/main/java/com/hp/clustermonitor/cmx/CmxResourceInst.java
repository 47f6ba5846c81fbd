package com.hp.clustermonitor.cmx;

import com.hp.clustermonitor.cmx.properties.CmxPropertiesInterface;
import com.hp.clustermonitor.database.CmEventText;
import com.hp.clustermonitor.datacolector.Dc;
import com.hp.clustermonitor.install.AddClusterMonitor;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.automation.NetAutomationEventReply;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.utilities.DebugOutput;

import java.io.Serializable;
import java.util.Vector;

/*
 *  One monitored resource (a cluster or a node, by name and address) of a
 *  CMX: its data collector subscription, its last value, the views of the
 *  requesters interested in it and the data viewers it sends values to.
 */
public class CmxResourceInst implements Serializable {

   public final static String DATA_EVENT = ClusterCmx.CLUSTERMONITOR + ".cmx.DataViewerData";

   private String name;
   private String address;
   private int cmxType;
   /**
    * Not serialized: after deserialization it is null until attachTo, and updateStatusForAll needs
    * it while views exist.
    */
   private transient ClusterCmx cmx;
   private Vector views = new Vector();
   private Vector dataViewers = new Vector();
   private Object valueObject;
   /**
    * The last status judged for the resource; a notice is raised only when this changes.
    */
   private CmxStatus noticedStatus;
   /**
    * 0 means no subscription; Dc ids start at 1.
    */
   private int subscriptionId;

   public CmxResourceInst(String name, String address, int cmxType) {
      this.name = name;
      this.address = address;
      this.cmxType = cmxType;
   }

   public synchronized void addResourceView(CmxRequest req, CmxPropertiesInterface prop)
         throws ResViewPresentException {
      // Requests for the same cluster and node share one view, whatever their kind.
      if (getResourceView(req) != null) {
         throw new ResViewPresentException(name + " " + address);
      }
      // The CMX type fixed at construction picks the view class.
      views.addElement(cmxType == ClusterCmx.CLUSTER_CMX ? new CmxClusterResView(this, req)
                                                         : new CmxNodeResView(this, req));
   }

   public synchronized Object getResourceView(CmxRequest req) {
      for (int i = 0; i < views.size(); i++) {
         CmxClusterResView v = (CmxClusterResView) views.elementAt(i);
         if (v.getRequest().isSameResource(req)) {
            return v;
         }
      }
      return null;
   }

   public synchronized void delResourceView(Object view) {
      views.removeElement(view);
   }

   public synchronized void delAllViews() {
      views.removeAllElements();
   }

   public synchronized int getNumViews() {
      return views.size();
   }

   public void attachTo(ClusterCmx cmx) {
      this.cmx = cmx;
   }

   public ClusterCmx getCmx() {
      return cmx;
   }

   public Object getValueObject() {
      return valueObject;
   }

   /*
    *  Forgets the judged status, so the next update sends every view's status.
    */
   public synchronized void resetStatusForAll() {
      // noticedStatus is kept, so an unchanged resource status raises no new notice.
      for (int i = 0; i < views.size(); i++) {
         ((CmxClusterResView) views.elementAt(i)).setStatus(null);
      }
   }

   /*
    *  Judges the new value for every view, tells the MAM of each status that
    *  changed, raises a cluster notice when the status of the resource
    *  changed and sends the value to the data viewers.
    */
   public synchronized void updateStatusForAll(Object value) {
      CmxStatus resourceStatus = null;
      for (int i = 0; i < views.size(); i++) {
         CmxClusterResView v = (CmxClusterResView) views.elementAt(i);
         CmxStatus old = v.getStatus();
         // Judged against the previous value, since valueObject is replaced only after the loop.
         CmxStatus status = cmx.getStatus(valueObject, value, old, v.getRequest());
         v.setStatus(status);
         // CmxStatus compares only the status number, so a new value with the same status sends
         // nothing.
         if (status != null && !status.equals(old)) {
            v.sendUpdate();
         }
         // The resource status is the first non-null status among the views.
         resourceStatus = (resourceStatus == null) ? status : resourceStatus;
      }
      // No notice when the first judged status is normal; every later change of status raises one.
      if (resourceStatus != null && !resourceStatus.equals(noticedStatus)
          && (noticedStatus != null || resourceStatus.getStatus() != DeviceStatusType.NORMAL.getStatusNumValue())) {
         raiseNotice(noticedStatus, resourceStatus);
      }
      // Kept when no view judged a status, for example when there are no views.
      noticedStatus = (resourceStatus == null) ? noticedStatus : resourceStatus;
      valueObject = value;
      for (int i = 0; i < dataViewers.size(); i++) {
         // Every data viewer gets each new value, whether the status changed or not.
         new NetAutomationEventReply(cmx, DATA_EVENT, value, (NetAutomationEventRequest) dataViewers.elementAt(i), null);
      }
   }

   /*
    *  A data viewer wants the values: it gets the last one now and each new one.
    */
   public synchronized void startGetData(NetAutomationEventRequest req) {
      dataViewers.addElement(req);
      // Before the first update this sends null.
      new NetAutomationEventReply(cmx, DATA_EVENT, valueObject, req, null);
   }

   public synchronized void stopGetData(NetAutomationEventRequest req) {
      // Backwards, so removing an element does not skip the one after it.
      for (int i = dataViewers.size() - 1; i >= 0; i--) {
         NetAutomationEventRequest r = (NetAutomationEventRequest) dataViewers.elementAt(i);
         // Also ends every other request of the same session; a null session matches only the
         // request itself.
         if (r == req || (r.getSession() != null && r.getSession() == req.getSession())) {
            dataViewers.removeElementAt(i);
         }
      }
   }

   /*
    *  Ends the data collector subscription and the data viewer replies.
    */
   public synchronized void cleanup() {
      // Zeroing it makes a second cleanup skip the collector. Views are kept; delAllViews removes
      // them.
      if (subscriptionId != 0) {
         Dc.dataCollector.unsubscribe(subscriptionId);
         subscriptionId = 0;
      }
      dataViewers.removeAllElements();
      DebugOutput.log(ClusterCmx.debugSubsystem, 9, "CmxResourceInst.cleanup: " + name + " " + address);
   }

   /*
    *  A cluster monitor notice on the resource's device, its text in the
    *  cmEventText table (label StatusChange of CMNoticeLabels).
    */
   private void raiseNotice(CmxStatus old, CmxStatus status) {
      // Any failure is only logged, so the status update that called this goes on.
      try {
         DeviceStatusType type = DeviceStatusType.getStatusTypeByNumVal(status.getStatus());
         int noticeId = AlertController.getDefaultController().addNewAlert(AddClusterMonitor.CLUSTER_NOTICE_TYPE,
            AlertState.ACTIVE, type.getNoticeSevMap(), Device.getDeviceByName(name));
         // With no earlier status the resource counts as having been normal.
         DeviceStatusType was = (old == null) ? DeviceStatusType.NORMAL : DeviceStatusType.getStatusTypeByNumVal(old.getStatus());
         new CmEventText(noticeId, 0, "StatusChange", 5, cmx.getCmxName(), name, was.toString(), type.toString(),
                         status.getValueText()).insert();
      } catch (Exception e) {
         DebugOutput.log(ClusterCmx.debugSubsystem, 0, "CmxResourceInst.raiseNotice: " + name + ": " + e);
      }
   }

   public int getSubscriptionId() {
      return subscriptionId;
   }
   public void setSubscriptionId(int subscriptionId) {
      this.subscriptionId = subscriptionId;
   }
}

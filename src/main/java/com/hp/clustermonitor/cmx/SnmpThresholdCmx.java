package com.hp.clustermonitor.cmx;

import com.hp.clustermonitor.cmx.properties.CmxPropertiesInterface;
import com.hp.clustermonitor.cmx.properties.CmxPropertyData;
import com.hp.clustermonitor.datacolector.DcReply;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.MxPathProperty;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/*
 *  A CMX that watches one numeric SNMP value of each cluster (cmxLevel
 *  "cluster") or node (cmxLevel "node") it is started for, and judges it
 *  against the thresholds of its property set. The construction that runs it
 *  names it (cmxName); its property set is the file
 *  compaq/clustermonitor/cmx/properties/<cmxName>.props of the base directory:
 *  requestType, asnNumber, pollingInterval (seconds), major, majorReset,
 *  minor, minorReset.
 */
public class SnmpThresholdCmx extends ClusterCmx implements CmxPropertiesInterface {

   public final static String PROPERTIES_DIR = "compaq/clustermonitor/cmx/properties/";

   private CmxPropertyData thresholds;

   public String ComponentName() {
      return "ClusterCmx " + cmxName;
   }

   public boolean determineOutputState(boolean comingFromPath) {
      return true;
   }

   public void destroy() {
      stop();
   }

   public void setCmxName(String cmxName) {
      this.cmxName = cmxName;
   }

   public void setCmxLevel(String level) {
      // Anything but "cluster" in any case, null included, makes a node CMX.
      cmxType = "cluster".equalsIgnoreCase(level) ? CLUSTER_CMX : NODE_CMX;
   }

   /*
    *  Reads the property set and listens for the requests to this CMX.
    */
   public void registerEvents() {
      try {
         Properties p = new Properties();
         InputStream in = new FileInputStream(
            MxPathProperty.getExpandedFilePath("MX_BASE_DIR", PROPERTIES_DIR + cmxName + ".props"));
         try {
            p.load(in);
         } finally {
            // Closed even when load fails.
            in.close();
         }
         requestType = p.getProperty("requestType");
         asnNumber = p.getProperty("asnNumber");
         // No pollingInterval gives 0; surrounding blanks are trimmed.
         pollingInterval = Integer.parseInt(p.getProperty("pollingInterval", "0").trim());
         // A missing or non-numeric threshold throws here, so the CMX does not start.
         thresholds = new CmxPropertyData(number(p, "major"), number(p, "majorReset"),
                                          number(p, "minor"), number(p, "minorReset"));
         // Thresholds and prop are in place before listening starts.
         prop = this;
         startListening();
      } catch (Exception e) {
         DebugOutput.log(debugSubsystem, 0, "SnmpThresholdCmx.registerEvents: CMX " + cmxName + " not started: " + e);
      }
   }

   public void deRegisterEvents() {
      removeEventSink(this, CLUSTERMONITOR + "." + cmxName);
   }

   public void eventOccurred(AutomationEvent ae) {
      try {
         processEvents(ae);
      } catch (UnknownRequestException e) {
         // Unknown events are logged at level 5, not passed on.
         DebugOutput.log(debugSubsystem, 5, "SnmpThresholdCmx: " + e.getMessage());
      }
   }

   public CmxPropertyData getPropertyData(CmxRequest request) {
      // Every request gets the same thresholds; the request is ignored.
      return thresholds;
   }

   /*
    *  The first value of the reply (numbers in decimal), or the error of the device.
    */
   protected Object extractValueObject(DcReply reply) {
      SnmpResponseVarBind vb = reply.getResponse().getFirst();
      if (vb == null) {
         // A reply with no varbind at all counts as a timeout.
         return new CmxData(SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR, null);
      }
      if (vb.isError()) {
         // An error flag with code 0 becomes a general error, since error 0 means the device
         // answered.
         return new CmxData(vb.getErrorCode() == 0 ? SnmpResponseVarBind.GEN_ERROR : vb.getErrorCode(), null);
      }
      int type = vb.getIntType();
      boolean number = type == 2 || type == 65 || type == 66 || type == 67;
      // Numeric types print in decimal so getStatus can parse them; other types keep their own
      // text.
      return new CmxData(0, number ? String.valueOf(vb.getCounterValue()) : vb.getValue());
   }

   /*
    *  Major at or above the major threshold, minor at or above the minor one;
    *  a major (minor) resource stays so until its value falls to the reset
    *  value. A value that can't be read is unknown.
    */
   protected CmxStatus getStatus(Object oldValue, Object newValue, CmxStatus status, CmxRequest cmxRequest) {
      CmxData data = (CmxData) newValue;
      double v;
      try {
         // A null CmxData, a null value or non-numeric text all land in the catch and give
         // unknown.
         v = Double.parseDouble(data.getValue().trim());
      } catch (Exception e) {
         return new CmxStatus(DeviceStatusType.UNKNOWN.getStatusNumValue(), data == null ? null : data.toString());
      }
      CmxPropertyData t = getPropertyData(cmxRequest);
      // No earlier status counts as normal, so the first value is judged by the thresholds alone.
      int was = status == null ? DeviceStatusType.NORMAL.getStatusNumValue() : status.getStatus();
      DeviceStatusType s = DeviceStatusType.NORMAL;
      // With major 90, majorReset 80, minor 70, minorReset 60: 95 is major, then 85 stays major,
      // 80 drops to minor (not above the reset), and 60 after minor is normal.
      if (v >= t.getMajor() || (was == DeviceStatusType.MAJOR.getStatusNumValue() && v > t.getMajorReset())) {
         s = DeviceStatusType.MAJOR;
      } else if (v >= t.getMinor() || (was >= DeviceStatusType.MINOR.getStatusNumValue() && v > t.getMinorReset())) {
         s = DeviceStatusType.MINOR;
      }
      return new CmxStatus(s.getStatusNumValue(), data.getValue());
   }

   private static double number(Properties p, String key) {
      // A missing key or a non-number throws.
      return Double.parseDouble(p.getProperty(key).trim());
   }
}

/*
 * Polls one device's management processor over HTTP and stores the result as the device's entry
 * for the HTTP status source. startPolling first resolves the shared status source and then takes
 * one of three paths. For product type 6 it removes any stored HTTP status. When the global HTTP
 * setting is checked it polls. Otherwise it marks the existing HTTP status unknown. Polling builds
 * a URL from the device's management-processor URL record, fetches XML through
 * MgmtProcessorParser, reads the ST value under MP and saves it through NodeStatusManager. A
 * missing URL, an empty response or an exception while polling falls through to marking the stored
 * HTTP status unknown.
 */
package com.hp.mx.core.tools.polling;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusPersistenceException;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.core.tools.identification.mgmtproc.MgmtProcessorParser;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.HashMap;

import org.jdom.Element;

/**
 * Hardware status polling over HTTP through the management processor.
 *
 */
public class HttpPollingProtocol implements HardwareStatusPollingIfc
{
    /**
     * Looked up under the same subsystem name that the ping protocol and the plug-in loader use.
     */
    public DebugSubsystem pollingDebug = DebugOutput.getDebugSubsystem("HardwareStatusPolling");

    /**
     * Status source that HTTP results are stored under. It is static and null until the first
     * startPolling call resolves it, and every instance reuses it after that.
     */
    public static DeviceStatusSource statusSrcHTTP = null;

    /**
     * Nothing to prepare here; the status source is resolved lazily in startPolling.
     */
    public void initializePlugIn()
    {
    }

    /**
     * starts the polling process based on the polling protocol
     * implemented.
     */
    public void startPolling(Device device, HardwareStatusPollingTaskModel theDataModel)
    {
        DebugOutput.log(pollingDebug, 10, "About to run HTTP status polling");
        // The value is compared case-insensitively with "checked" below, and "checked" is also the
        // default argument passed to the lookup.
        String httpGloballyEnabled =
                GlobalSettings.getProperty("http_check_state", "checked");
        try
        {
            if (statusSrcHTTP == null)
            {
                statusSrcHTTP = NodeStatusSourceManager.getDefaultManager().
                        getDeviceStatusSource("compaq.hmma.HTTPStatus");
            }

            // Devices of product type 6 are never polled here. Any HTTP status already stored for
            // them is deleted rather than set to unknown.
            if (device.getProductType() == 6)
            {
                NodeStatus hpStatus =
                        NodeStatusManager.getDefaultManager().
                        getNodeStatus(device.getDeviceDbKey(), statusSrcHTTP);
                if (hpStatus !=null)
                    NodeStatusManager.getDefaultManager().removeDeviceStatus(hpStatus);
            }
            else if (httpGloballyEnabled.equalsIgnoreCase("checked"))
            {
                // Fresh status record keyed by the device. Its map is replaced with an empty one
                // of capacity 1 because a successful poll stores exactly one entry, the HTTP
                // source.
                NodeStatus nodeStatus = new NodeStatus(device.getDeviceDbKey());
                HashMap statusMap = new java.util.HashMap(1);
                nodeStatus.setStatusValues(statusMap);

                // only devices with HTTP enabled are polled here
                if (device.getHttpEnabled() == 1)
                {
                    try
                    {
                        DebugOutput.log(pollingDebug, 10, "Just before\t" +
                                "executing the first\tstmt in\tthe\ttry");

                        MgmtProcessorParser mpp = new MgmtProcessorParser();

                        DebugOutput.log(pollingDebug, 10, "Instantiated " +
                                "the mgmtprocessorparser object");
                        // The management-processor URL type selects which of the device's stored
                        // URLs serves as the base below.
                        DeviceUrlType dUrl = NodeUrlTypeManager.getDefaultManager().
                                getUrlTypeByName("compaq.hmmd.MANAGEMENTPROCESSOR");
                        DebugOutput.log(pollingDebug, 10, "The durl " +
                                "returned a durl type");
                        // get the status value using the url for the management processor
                        StringBuffer urlName = new StringBuffer();
                        // get the base url
                        DeviceUrl du = NodeUrlManager.getDefaultManager().
                                getDeviceUrlByBase(device.getDeviceDbKey(), dUrl);
                        // Without a stored base URL nothing is fetched, and control drops to the
                        // unknown-marking step after the try.
                        if (du != null)
                        {
                            String urlInfo = du.getUrlInfo();
                            if (urlInfo != null && urlInfo.startsWith("http"))
                            {
                                urlName.append(urlInfo);
                            }
                            else if (urlInfo != null && urlInfo.indexOf("80")==-1)
                            {
                                urlName.append("http://");
                                urlName.append(device.getWorkingAddress());
                                urlName.append(urlInfo);
                            }
                            else
                            {
                                urlName.append("http://");
                                urlName.append(device.getWorkingAddress());
                                urlName.append(":80/");
                            }
                            // With the simulation debug flag on, the request goes to the .asp
                            // page; otherwise it goes to xmldata. Both ask for item=Status.
                            if (MgmtProcessorParser.iLoSimulationDebug.getEnabled())
                            urlName.append("xmldata.asp?item=Status");
                            else
                                urlName.append("xmldata?item=Status");
                            if (pollingDebug.check(10))
                                DebugOutput.log(pollingDebug, 10, "The HTTP " +
                                        "url for status polling of\t" + device.getDeviceName() +
                                        " is " + urlName);
                            // A null response skips parsing. It leads to the retry below only when
                            // simulation is enabled, and otherwise to the unknown-marking step.
                            String xmlData = mpp.sendTheRequest(urlName.toString());
                            if (xmlData != null)
                            {
                                mpp.setXmlData(xmlData);
                                Element rootElement = mpp.getXmlRootElement();
                                // The status code is the ST text inside the MP child of the root.
                                // A missing MP element throws, and the inner catch then leads to
                                // the unknown-marking step.
                                Element mpNode = rootElement.getChild("MP");
                                String status = mpNode.getChildText("ST");
                                // A missing ST leaves the code at 0. Non-numeric text throws
                                // NumberFormatException, which is handled like any other polling
                                // error.
                                int sta = 0;
                                if (status !=null)
                                { Integer temp = new Integer(status);
                                    sta = temp.intValue();
                                }
                                // The map is cleared before the single put, so the saved record
                                // carries only the HTTP entry.
                                nodeStatus.getStatusValues().clear();
                                nodeStatus.getStatusValues().
                                    put(statusSrcHTTP, DeviceStatusType.getStatusTypeByVal(sta));
                                NodeStatusManager.getDefaultManager().update(nodeStatus);
                                if (pollingDebug.check(10))
                                    DebugOutput.log(pollingDebug, 10, "The " +
                                            "status of " + device.getDeviceName() + "\t" + "is "
                                            + DeviceStatusType.getStatusTypeByVal(sta));
                                // Returning here skips the unknown-marking step that follows the
                                // try block.
                                return;
                            }
                          // try again assuming that this is a simulated iLO
                      else if (MgmtProcessorParser.iLoSimulationDebug.getEnabled())
                            {
                                // The retry rebuilds the base URL from a fresh lookup using the
                                // same three-way rule, but asks xmldata for item=All instead of
                                // Status.
                                urlName = new StringBuffer();
                                du =  NodeUrlManager.getDefaultManager().
                                        getDeviceUrlByBase(device.getDeviceDbKey(), dUrl);
                                if (du != null)
                              {
                                  urlInfo = du.getUrlInfo();
                                  if (urlInfo != null && urlInfo.startsWith("http"))
                                  { urlName.append(urlInfo);
                                  }
                                  else if (urlInfo != null && urlInfo.indexOf("80")==-1)
                                  {
                                      urlName.append("http://");
                                      urlName.append(device.getWorkingAddress());
                                      urlName.append(urlInfo);
                                  }
                                  else
                                  {
                                      urlName.append("http://");
                                      urlName.append(device.getWorkingAddress());
                                      urlName.append(":80/");
                                  }
                                  urlName.append("xmldata?item=All");
                                  DebugOutput.log(pollingDebug, 10, "The 2nd HTTP " +
                                          "url for getting association data for device " +
                                          device.getDeviceName() +
                                          " is " + urlName);
                                  xmlData = mpp.sendTheRequest(urlName.toString());
                                  mpp.setXmlData(xmlData);
                                  if (xmlData != null)
                                  {
                                      Element rootElement = mpp.getXmlRootElement();
                                      Element mpNode = rootElement.getChild("MP");
                                      String status = mpNode.getChildText("ST");
                                      int sta = 0;
                                      // Here ST is parsed without a null check, so a missing ST
                                      // throws and control passes through the catch to the
                                      // unknown-marking step.
                                      Integer temp = new Integer(status);
                                      sta = temp.intValue();
                                       nodeStatus.getStatusValues().clear();
                                      nodeStatus.getStatusValues().
                                              put(statusSrcHTTP,
                                              DeviceStatusType.getStatusTypeByVal(sta));
                                      NodeStatusManager.getDefaultManager().update(nodeStatus);
                                      if (pollingDebug.check(10))
                                          DebugOutput.log(pollingDebug, 10, "The " +
                                                  "status of " + device.getDeviceName() + "\t" + "is "
                                                  + DeviceStatusType.getStatusTypeByVal(sta));
                                      return;
                                  }
                              }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A polling error is only logged at level 10; execution continues to the
                        // unknown-marking step below.
                        DebugOutput.log(pollingDebug, 10,
                                "Exception\tin SNMP\t" +
                                "status polling through HTTP\t: " + e);
                    }
                }
                // otherwise mark any existing HTTP status as unknown
                NodeStatus httpStatus =
                        NodeStatusManager.getDefaultManager().
                        getNodeStatus(device.getDeviceDbKey(), statusSrcHTTP);
                // Reached when the device has HTTP disabled, has no base URL, gives no response,
                // or raises a polling error. Only an existing record with entries is touched: its
                // HTTP entry is set to UNKNOWN and saved. A device with no stored record gets no
                // new one.
                if (httpStatus !=null && !httpStatus.getStatusValues().isEmpty())
                {
                    httpStatus.getStatusValues().
                            put(statusSrcHTTP, DeviceStatusType.UNKNOWN);
                    NodeStatusManager.getDefaultManager().update(httpStatus);
                }
            }
            // launched in a situation with HTTP disabled globally
            // we will do no http polling - therefore if there
            // is HTTP status information for this device, set
            // it to unknown.  Handles the case of a final pass
            // through the routine with HTTP just disabled
            else
            {
                if (pollingDebug.check(5))
                {
                    DebugOutput.log(pollingDebug, 10, "HTTP\t" +
                            "is not globally\t" + "enabled");
                }
                NodeStatus httpStatus =
                        NodeStatusManager.getDefaultManager().
                        getNodeStatus(device.getDeviceDbKey(), statusSrcHTTP);
                if (httpStatus !=null && !httpStatus.getStatusValues().isEmpty())
                {
                    httpStatus.getStatusValues().
                            put(statusSrcHTTP, DeviceStatusType.UNKNOWN);
                    NodeStatusManager.getDefaultManager().update(httpStatus);
                }
            }
        }
        catch (NodeStatusPersistenceException nspe)
        {
            // Status persistence failures that reach this handler are logged at level 2, and the
            // device keeps whatever status was already stored.
            DebugOutput.log(pollingDebug, 2, "HTTP " +
                    "polling error, could not access status information " + nspe);
        }
        catch (Exception e)
        {
            // Any other exception is printed to standard output with its stack trace and not
            // rethrown to the caller.
            System.out.println("EXCEPTION in STATUS POLLING " + e);
            e.printStackTrace();
        }
    }
}

/*
 * Queries a device over DMI and, when its component ID reports a manufacturer starting with the
 * expected prefix, records a product identification on the shared identification state.
 * identifyNode first runs a chain of early returns: the global DMI setting, the IP address, the
 * per-device DMI flag and a Windows CMS. It then opens a DCE RPC connection, asks for three
 * component ID attributes and walks the reply in request order. The request is closed in finally,
 * including after a failed connect, and any exception is only logged.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeTypeMapper;
import com.hp.mx.core.protocol.dmi.DmiRequest;
import com.hp.mx.core.protocol.dmi.DmiResponse;
import com.hp.mx.core.protocol.dmi.DmiResponseAttr;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.MxCMS;
import com.hp.mx.utilities.enum_.MxEnum;

/**
 * Identify that a device is an HP Machine and set properties on the device
 * object that indicate it is so.
 */
public class HpMifDmiIdentifier extends BaseIdentifier
{


    /** Identify that a device is an HP device
     */


    public void identifyNode(Device deviceObject, DeviceIdentificationData stateObject)
    {
        // Node type ordinal later handed to NodeTypeMapper; it becomes 1 once the manufacturer
        // matches and is read only when a product name was found.
        int productType = 2;
        String productTypeStr = null;
        String productName = "";
        String sProduct = null;
        String sVersion = null;
        String sManufacturer = null;
        String modelName = "";
        boolean productTypeFound = false ;



        // Stored in the inherited debug-id field so each log line below names both the thread and
        // the device.
        dbgIdStr =  ("ID#" + myThreadIdentifier + " " + deviceObject.getDeviceName() ) ;
	    String dmiEnabled = GlobalSettings.getProperty("dmi_check_state", "checked");
	    // Any value other than exactly "checked" (the default when the setting is absent) turns
	    // DMI identification off for every device.
	    if( dmiEnabled.equals("checked") == false)
	    {
            DebugOutput.log(IdentificationComponent.identificationDebug,20,"WIN DMI Device Identification skiped (DMI DISABLED GLOBALLY) on "+  dbgIdStr );
            return;
	    }

        // Both checks are needed because the request below is addressed to the working address,
        // not to the address list.
        if (deviceObject.getIpAddressCount() == 0 || deviceObject.getWorkingAddress() == null)
        {
            DebugOutput.log(IdentificationComponent.identificationDebug,20,"WIN DMI Device Identification skiped no IP address for " + dbgIdStr);
            return;

        }
        // Zero means DMI was not detected on this device, so no connection is attempted.
        int dmiFlag = deviceObject.getDmiEnabled();

        if(dmiFlag == 0)
        {
            DebugOutput.log(IdentificationComponent.identificationDebug,20,"WIN DMI Device Identification skiped dmi not detected on " + dbgIdStr);
            return;
        }

        if( !MxCMS.isWindows() )
        {
            DebugOutput.log(IdentificationComponent.identificationDebug,20,"WIN DMI Device Identification skiped CMS is not windows " +  dbgIdStr );
            return;
        }

        myDebug.log(15, "WIN DMI HP Device Identification starting for " + dbgIdStr );

        DmiRequest dmiReq = new DmiRequest();
        dmiReq.setNetAddress(deviceObject.getWorkingAddress());
        dmiReq.setRpcType("dce");
        dmiReq.setTransportType( "ncacn_ip_tcp");
        dmiReq.setUseEnumStrings(true);
        DmiResponse dmiRespObj = null;
        DmiResponseAttr dmiRespAttr = null;

        try
        {
            boolean connected = dmiReq.connect();
            if (!connected)
            {
                DebugOutput.log(IdentificationComponent.identificationDebug,5,"WIN DMI HP Identification: Failed to connect.");
                return;
            } // if !connected;
            // The three attributes are read back from the response in this same order:
            // manufacturer, product, version.
            dmiReq.clearRequest();
            dmiReq.addDmiAttribute("HP Netserver Miff", "DMTF|ComponentID", "", "Manufacturer", false);
            dmiReq.addDmiAttribute("HP Netserver Miff", "DMTF|ComponentID", "", "Product", false);
            dmiReq.addDmiAttribute("HP Netserver Miff", "DMTF|ComponentID", "", "Version", false);
            dmiReq.Send();
            dmiRespObj = dmiReq.parseResponseData();


            if ( (dmiRespObj != null) && (!dmiRespObj.getIsError()) && (dmiRespObj.getFirst() != null))
            {
                dmiRespAttr = dmiRespObj.getFirst();
                // A table-valued attribute has no single string value, so it is treated like a
                // missing one.
                if ((dmiRespAttr != null) && (!dmiRespAttr.getIsTable()))
                {
                    sManufacturer = dmiRespAttr.getValue();
                    if ((sManufacturer != null) && (sManufacturer.startsWith("Hewlett")) )
                    {
                        productType = 1;
                        // This flag is set as soon as the manufacturer matches, even if no product
                        // name follows and no identification is added below.
                        stateObject.setIsCompaqAndHpDevice(true);
                        dmiRespAttr = dmiRespObj.getNext();
                        if ((dmiRespAttr != null) && (!dmiRespAttr.getIsTable()))
                        {
                            sProduct = dmiRespAttr.getValue();
                            if (sProduct != null)
                            {
                                productName = sProduct;
                                productTypeFound = true ;
                            }
                        }   // if attr not null
                        dmiRespAttr = dmiRespObj.getNext();
                        // The version is used only after a product was found; for example product
                        // "X" and version "2.0" give productName "X 2.0".
                        if ((dmiRespAttr != null) && (productTypeFound ) && (!dmiRespAttr.getIsTable()))
                        {
                            sVersion = dmiRespAttr.getValue();
                            if (sVersion != null)
                            {
                                productName = productName + " " + sVersion;
                            }
                        }   // if attr not null
                    }   // if manufacturer not null
                }   // if attr not null
            } // if dmiRespObject not null

            if ( true == productTypeFound )
            {
                DebugOutput.log(IdentificationComponent.identificationDebug,15,"HP DMI Identification on " + dbgIdStr + " is " + productName );
                NodeTypeMapper typ = NodeTypeMapper.getDefaultMapper();
                // Ordinal 1 is looked up in the default node type mapper and its enum string
                // becomes the reported type, passed with the product name and 50.
                MxEnum curEnum = typ.getByOrdinal(productType);
                productTypeStr = curEnum.toString();
                stateObject.addIdStateInfo(productTypeStr, null, productName, 50);
            }
        } catch (Exception ex) {
            DebugOutput.log (IdentificationComponent.identificationDebug,2,"EXCEPTION in DMI Device Identification, get data  " + ex);
        }
        finally
        {
            // Runs on every path after the request is created, including the early return after a
            // failed connect.
            dmiReq.close();
        } // try
    }
}

/*
 * Reads a single value from a device's SNMP agent for the identification code. Each getter loads
 * the OID into the caller's SnmpRequest, issues one get, and then takes the returned varbind
 * either by id 1 or by matching the requested OID. If no varbind is found, or the varbind is
 * flagged as an error, the string getter returns null and the int getter returns -1. Both outcomes
 * are logged on the identification debug subsystem. The three-argument overloads pass findById as
 * true and delegate to the four-argument forms.
 */
package com.hp.mx.core.protocol.snmp;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.tools.identification.IdentificationComponent;
import com.hp.mx.utilities.DebugOutput;

public class SnmpHelperMethods
    {
    /**
     * Same as the four-argument form with findById true, so the value comes from the varbind with
     * id 1 rather than an OID match.
     */
    public static String getStringValueFromMib(
        String OID,
        Device device,
        SnmpRequest snmpReq
    )
        {
        return getStringValueFromMib(
            OID,
            device,
            snmpReq,
            true
        );
        }

    /**
     * The request's OID and response are set and read within this call, so the caller's
     * SnmpRequest ends up holding this OID and this response afterwards.
     */
    public static String getStringValueFromMib(
        String OID,
        Device device,
        SnmpRequest snmpReq,
        boolean findById
    )
        {
        // Read the value of OID from the agent with a single SNMP get.

        snmpReq.setAsn1Numbers(OID);

        snmpReq.SnmpGet();
        SnmpResponse curResp = snmpReq.getResponseVarbinds();
        SnmpResponseVarBind vb = null;
        String theStringValue = null;

        // With findById the varbind with id 1 is used; otherwise the response is searched for the
        // varbind answering exactly this OID, which matters when the request may carry other OIDs.
        if (findById)
            {
            vb = curResp.findById(1);
            } 
        else
            {
            vb = curResp.findResponse(OID);
            }

        // A null result covers both no matching varbind and an error varbind, so callers cannot
        // tell the two apart from the return value alone.
        if (vb != null)
            {
            if (!vb.isError())
                {
                theStringValue = vb.getValue();

                if (IdentificationComponent.identificationDebug.check(10))
                    {
                    DebugOutput.log(
                        IdentificationComponent.identificationDebug,
                        10,
                        "THE String value returned from  "
                        + device.getDeviceName()
                        + " is " + theStringValue
                    );
                    }
                } 
            else
                {
                if (IdentificationComponent.identificationDebug.check(10))
                    {
                    DebugOutput.log(
                        IdentificationComponent.identificationDebug,
                        10,
                        "VB ERROR : " + vb.getErrorCode()
                    );
                    }
                }
            } 
        else
            {
            if (IdentificationComponent.identificationDebug.check(10))
                {
                DebugOutput.log(
                    IdentificationComponent.identificationDebug,
                    10,
                    "VB is null for " + device.getDeviceName()
                );
                }
            }
        // Null here means nothing usable came back; a non-null value is whatever text the varbind
        // held.
        return theStringValue;
        }

    /**
     * Delegates with findById true, matching the string overload's default of reading the varbind
     * with id 1.
     */
    public static int getIntValueFromMib(
        String OID,
        Device device,
        SnmpRequest snmpReq
    )
        {
        return getIntValueFromMib(
            OID,
            device,
            snmpReq,
            true
        );
        }

    public static int getIntValueFromMib(
        String OID,
        Device device,
        SnmpRequest snmpReq,
        boolean findById
    )
        {
        // -1 is kept when no varbind matches or the agent reports an error, so a genuine value of
        // -1 cannot be distinguished from failure.
        int theIntValue = -1;
        snmpReq.setAsn1Numbers(OID);
        snmpReq.SnmpGet();

        SnmpResponse curResp = snmpReq.getResponseVarbinds();
        SnmpResponseVarBind vb = null;
        if (findById)
            {
            vb = curResp.findById(1);
            } 
        else
            {
            vb = curResp.findResponse(OID);
            }

        if (vb != null)
            {
            if (IdentificationComponent.identificationDebug.check(10))
                {
                DebugOutput.log(
                    IdentificationComponent.identificationDebug,
                    18,
                    " snmp helper: VB is not NULL for "
                    + device.getDeviceName()
                );
                }
            // Only a varbind without an error is converted; an error varbind leaves the -1 in
            // place and logs its error code.
            if (!vb.isError())
                {
                theIntValue = vb.getIntValue();
                if (IdentificationComponent.identificationDebug.check(10))
                    {
                    DebugOutput.log(
                        IdentificationComponent.identificationDebug,
                        18,
                        " snmp helper: Integer Value for device " 
                        + device.getDeviceName()
                        + " is " + theIntValue
                    );
                    }
                } 
            else
                {
                if (IdentificationComponent.identificationDebug.check(10))
                    {
                    DebugOutput.log(
                        IdentificationComponent.identificationDebug,
                        15,
                        " snmp helper: VB ERROR for "
                        + device.getDeviceName()
                        + " is "
                        + vb.getErrorCode()
                    );
                    }
                }
            } 
        else
            {
            if (IdentificationComponent.identificationDebug.check(10))
                {
                DebugOutput.log(
                    IdentificationComponent.identificationDebug,
                    18,
                    " snmp helper: VB is NULL for "
                    + device.getDeviceName()
                );
                }
            }
        return theIntValue;
        }
    }

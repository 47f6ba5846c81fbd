package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.dtf.sshClient.MxSshClientIfc;
import com.hp.mx.dtf.sshClient.MxSshClientUtils;
import com.hp.mx.utilities.rmi.MxRMIUtil;

public class SSHProtocolIdentifier extends BaseIdentifier
{
    /**
     * Longer SSH server id strings are cut to this many characters before they are stored on the
     * device.
     */
    private static final int MAX_PROTO_FIELD_SIZE = 64;

    public SSHProtocolIdentifier(){
    }
    
    /**
     * This is the main worker method for the controller.  You should override this
     * in the subclass identifier method to do the actual work of identifying.  The
     * device object passed in will have the primary IP address filled in if this is
     * an addressable device.  Also the ObjectID key will be filled if  the device has
     * been added to the database - otherwise it will be null.   
     */
    public void identifyNode( Device deviceObject, DeviceIdentificationData stateObject)
    {
        dbgIdStr = "ID#"+myThreadIdentifier+" "+deviceObject.getDeviceName();
       
        myDebug.log(10, "Creating ssh connection...");
       
        // make sure we have at least one address
        if ( deviceObject.getIpAddressCount() == 0 ){
            myDebug.log(10,"SSH Device Identification skiped no IP address");
            return;
        }
       
        if (deviceObject.getWorkingAddress() == null){
            myDebug.log(10,"SSH Device Identification skiped no IP address");
            return;
        }

        try {
            // Every path through this block, including a failure, sets the SSH state and calls
            // update(), so a stale SSH flag is never left on the device.
            if (MxSshClientUtils.isSshEnabled(deviceObject.getWorkingAddress())){

                myDebug.log(10, "SSH Connection created. ");
                deviceObject.setSSHEnabled(1);
                MxSshClientIfc sshClientIfc = (MxSshClientIfc)MxRMIUtil.getIfc("MX_SshClient");
               
                String serStr = sshClientIfc.getServerIdString(deviceObject.getWorkingAddress());
                myDebug.log(10,"SSH server string is . "+serStr);
                if (serStr != null){
                    if (serStr.length() > MAX_PROTO_FIELD_SIZE){
                        serStr = serStr.substring(0, MAX_PROTO_FIELD_SIZE);
                    }
                    deviceObject.setSSHVersionString(serStr);
                }
                deviceObject.update();
            }
            else{
                deviceObject.setSSHEnabled(0);
                deviceObject.setSSHVersionString("");
                deviceObject.update();
            }
        }
        catch (Exception e){
            myDebug.log(10, "SSH Connection FAILED.");
            deviceObject.setSSHEnabled(0);
            deviceObject.setSSHVersionString("");
            deviceObject.update();
            myDebug.exception(e);
        }
    }
}

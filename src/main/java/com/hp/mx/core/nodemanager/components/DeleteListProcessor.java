package com.hp.mx.core.nodemanager.components;

import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.automation.NetAutomationEvent;
import com.hp.mx.core.automation.NetAutomationEventReply;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.core.nodemanager.DeletedDeviceInfo;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxNodeDeleteException;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Vector;

/**
 *  This is the delete list processor
 *  It will accept a list of devices to delete and perform the
 *  operation
 *
 *  It will return a list of devices and errors
 *
 *  Incoming List (Integer) Keys of units to delete
 *  Outgoing list List of deleteInfos.
 */
public class DeleteListProcessor extends ManagementAutomatableAdapter
{
  Vector deleteDeviceList = null;

  Vector myRespData;

  transient NetAutomationEventRequest event;

  private static DebugSubsystem theDebugSetting = DebugOutput.getDebugSubsystem("DeleteDevice","This level is for when users delete devices from the UI, logs who did it too");

  public DeleteListProcessor()
  {
  }

  public void setDeleteDeviceList(Object eventData)
  {
    deleteDeviceList = (Vector)eventData;
  }

  public void setEvent(NetAutomationEventRequest nae)
  {
    event = nae;
  }


  public Object getDeleteDeviceList()
  {
    return deleteDeviceList;
  }

  /**
   * Returns true only when a non-null list arrived on the path. Then it fires the reply and the
   * DevicesDeleted event and clears the list and the results, so each request is handled once.
   */
  public boolean determineOutputState(boolean comingFromPath)
  {
    if (comingFromPath == false) {
      deleteDeviceList = null;
      return false;
    }
    if (deleteDeviceList == null) {
      return false;
    }

    // event must be set before this point; a null event or session throws here, before anything is
    // deleted.
    DebugOutput.log(theDebugSetting, 9,"Delete devices called with " + deleteDeviceList.size() + " items by "+event.getSession().getUser());
    myRespData = new Vector();


    // For the first pass we want to delete all of the leaf nodes.
    // Containers still holding children are retried in the later passes.

    // PASS #1
    Vector nonEmptyContainersFirstPass  = deleteTheListOfDevices (deleteDeviceList);

    // PASS #2
    DebugOutput.log(theDebugSetting, 9,"Delete devices called for a second time with " + nonEmptyContainersFirstPass.size() + " items");
    Vector nonEmptyContainersSecondPass = new Vector();
    nonEmptyContainersSecondPass = deleteTheListOfDevices( nonEmptyContainersFirstPass);

    // PASS #3
    DebugOutput.log(theDebugSetting, 9,"Delete devices called for a third time with " + nonEmptyContainersSecondPass.size() + " items");
    Vector nonEmptyContainers = new Vector();
    nonEmptyContainers = deleteTheListOfDevices( nonEmptyContainersSecondPass);

    // Only keys still left after the third pass get code 7 here. Keys deleted in any pass already
    // have their own result in myRespData.
    if (nonEmptyContainers.size() != 0) {
      DebugOutput.log(theDebugSetting, 9,"Failed the third pass so error message" + nonEmptyContainers.size());
      // we failed for some reason so we should report
      try {
        Integer devKey = new Integer(0);
        for (int i=0;i<nonEmptyContainers.size();i++) {
          devKey = (Integer) nonEmptyContainers.elementAt(i);
          // 7: delete failed because the container is not empty
          DeletedDeviceInfo devDelObj = new DeletedDeviceInfo(devKey, 7);
          // The lookup may return null for a key with no device, so the log line is guarded.
          if (Device.getDeviceById(devKey)!=null) {
            DebugOutput.log(theDebugSetting, 9,"NON EMPTY CONTAINER error on deleting device " + Device.getDeviceById(devKey).toString());
          }
          myRespData.addElement(devDelObj);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    // reply to the request with the results
    NetAutomationEvent nae = new NetAutomationEventReply(this, "compaq.DeleteDevicesResponse", myRespData, event, null );
    InterconnectEngine.maEngine.fireEvent(nae);

    // also shout out to other components that we deleted something so they can clean up
    GenericEvent deleteDeviceEvent = new GenericEvent( this, "compaq.DevicesDeleted", myRespData );
    InterconnectEngine.maEngine.fireEvent(deleteDeviceEvent);

    deleteDeviceList = null;
    myRespData=null;
    return true;
  }

  /**
   * Adds one result per deleted or failed key to myRespData, so that field must not be null when
   * this is called. Returns the keys skipped because they still have associations, in input order.
   * An empty list returns an empty Vector.
   */
  public Vector deleteTheListOfDevices( Vector deleteDeviceList )
  {
    NodeAssociationsManager myNodeAssociationsManager = null;
    Vector devicesNotDeletedSinceTheyHaveChildren = new Vector();

    int nSize = deleteDeviceList.size();
    DebugOutput.log(theDebugSetting, 9,"In deleteTheListOfDevices with " + nSize + " items");

    try {
      // If this throws, the manager stays null and the first key in the loop throws a
      // NullPointerException.
      myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
    } catch (NodeAssociationsPersistenceException nape) {
      DebugOutput.log(theDebugSetting, 9,"Error getting default manager " + nape);
    }


    for (int i=0; i<nSize; i++) {
      Integer deviceKeyInteger = (Integer) deleteDeviceList.elementAt(i);
      Device tempDevice = Device.getDeviceById(deviceKeyInteger);
      if (tempDevice == null) {
        DebugOutput.log(theDebugSetting, 9,"No device found for key " + deviceKeyInteger + ", skipping");
        continue;
      }

      // A key with no device is skipped above so the rest of the pass goes on.
      DebugOutput.log(theDebugSetting, 9,"The device that will attempted to be deleted is " + tempDevice.toString());
      // Does the device we are about to try to delete have any children.
      if (myNodeAssociationsManager.getDevicesThatHaveAssociations(tempDevice.getDeviceDbKey(), false).size() == 0) {
        // The device does not have children - we can now delete it
        DebugOutput.log(theDebugSetting, 9,"The Device does not have children - will delete");
        try {
          // delete the device
          tempDevice.deleteDevice();

          // Keep track that we were successful
          DeletedDeviceInfo devDelObj = new DeletedDeviceInfo(deviceKeyInteger, 0);
          myRespData.addElement(devDelObj);
        }
        catch (MxNodeDeleteException mdnxe) {
          // Keep track of error conditions
          DebugOutput.log(theDebugSetting, 9,"Error Deleting device "+mdnxe);
          // The codes map as follows: 1 gives 1, 2 gives 7 (the same not-empty result as the final
          // pass), and 0, 3 or any other code gives 5.
          int localErrorCode = mdnxe.getLocalErrorCode();
          int mappedCode;
          // map the node delete error code onto a delete result code
          switch (localErrorCode) {
            case 1:
              mappedCode = 1;
              break;
            case 2:
              mappedCode = 7;
              break;
            case 0:
            case 3:
            default:
              mappedCode = 5;
          }
          DeletedDeviceInfo devDelObj = new DeletedDeviceInfo(deviceKeyInteger, mappedCode);
          myRespData.addElement(devDelObj);
        }
        catch (MxException mxe) {
          // Keep track of error conditions
          DebugOutput.log(theDebugSetting, 9,"Error Deleting device "+mxe);
          // This catch follows the MxNodeDeleteException catch, so it gets only other
          // MxExceptions. Keep that order.
          DeletedDeviceInfo devDelObj = new DeletedDeviceInfo(deviceKeyInteger, 5);
          myRespData.addElement(devDelObj);
        }
      }
      else {
        // record away the fact that we did not delete it since it has children
        DebugOutput.log(theDebugSetting, 9,"Device has children so could not delete ");
        devicesNotDeletedSinceTheyHaveChildren.addElement(deviceKeyInteger);
      }


      // This pauses 100 ms after keys 0, 10, 20 and so on, so 25 keys pause three times. An
      // interrupt is swallowed and the loop goes on.
      if (i % 10 == 0) {
        try {
          Thread.sleep(100);
        } catch (java.lang.Exception ex) {
        }
      }
    }
    return devicesNotDeletedSinceTheyHaveChildren;
  }

  /**
   * Clean up any resources
   */
  public void destroy()
  {

  }

  public String  ComponentName()
  {
    return "Delete Device Processor";
  }

  /**
   * Start the component.
   */
  public void start()
  {
    super.start();
  }
  /**
   * Stop the component.
   */
  public void stop()
  {
    super.stop();
  }
}

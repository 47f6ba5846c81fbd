package com.hp.mx.core.tools.swmaintenance;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.receivers.SWComponentEventHandler;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.controllers.MxToolController;
import com.hp.mx.core.controllers.TaskController;
import com.hp.mx.core.controllers.VCRepositoryController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.querymanager.components.SWTreeEventData;
import com.hp.mx.core.querymanager.criteria.SWComponentObject;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.taskmanager.CommandToolParameters;
import com.hp.mx.core.taskmanager.MxInvalidRunnableTaskException;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.taskmanager.MxRunnableTaskFactory;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.nodesecurity.MxNodeAccessController;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxPathProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Drives one switch firmware deployment: checks the single selected component, fetches it from the
 * repository and submits the upgrade tool; paths are kept in fields because each step reads what
 * the previous one set.
 */
class SwitchFWDeployment
{
   private static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("SoftwareDeployment");
                                        // initialize base resource bundle
   private static ResourceBundle rbTranslatedText = null;         // for SWDeployment strings
   /**
    * Set by retrieveSwitchComponent and read by runSwitchComponent, so retrieval must run first or
    * the tool gets the quoted text "null".
    */
   String fullPath = null;
   String fullDirPath = null;
   /**
    * Stays null until runSwitchComponent builds the argument list; getLogFileLocation returns it
    * as is.
    */
   String logFilePath = null;


//****************************************************************************************************************************
/**
 * Retrieves the single switch firmware component from the repository and runs the switch firmware upgrade tool
 * against the given switches with the execution options specified by taskUserParams.
 *
 * @param taskUserParams       SWDeploymentDataModel object which contains information about firmware bundle now in repository, force setting, etc.
 * @param switchList           list of switches/interconnects which will be migrated
 * @param myTaskNotice         AlertObject which encapsulates the core transaction and other data for this task
 * @param taskUser             the user that initiated the SIM task
 * @param taskName             name of SIM task
 *
 * @return                     1 if the upgrade task was started; 200 if more than one component was given, 201 if the component
 *                             is not a switch component, 202 if the component could not be retrieved; 0 otherwise
 *     
 */
   public int startSwitchDeployment(SWDeploymentDataModel taskUserParams, List switchList, AlertObject myTaskNotice, MxUser taskUser, String taskName)
   {
      int errCode = 0;
      String componentPath = null;
      boolean retval = false;
      try
      {
         // A missing bundle is only reported; the method carries on, since nothing below reads the
         // translated text.
         rbTranslatedText = ResourceBundle.getBundle("com.hp.mx.core.tools.swmaintenance.swmaintenance", Locale.getDefault());
      }
      catch(MissingResourceException mre)
      {
         System.out.println("\nERROR In SwitchFWDeployment - Could not get ResourceBundle containing translated text! \n" + mre);
      }
      try
      {
         Object obj = taskUserParams.getRepository();
         // Remains -1 when the repository is a name with no matching device; the repository checks
         // below then find no node and the result is 201.
         int vcRepository = -1;
         if(obj instanceof String)
         {
            Device dev = Device.getDeviceByName((String)obj);
            if(dev != null)
            {
               vcRepository = dev.getDeviceDbKey();
            }
         }
         else // must be Integer
         {
            // Any type other than String is cast to Integer, so another type throws
            // ClassCastException, is logged, and leaves errCode 0.
            vcRepository = ((Integer)obj).intValue();
         }
         Vector componentVector = taskUserParams.getComponentList();
         // Only a single component is supported; an empty list also takes the 200 path.
         if(componentVector.size() == 1)
         {
            String component = (String)componentVector.get(0);
   // first ensure it is a switch firmware component
            if(isSwitchComponent(component, vcRepository, taskUser))
            {
   // get switch firmware component
               componentPath = retrieveSwitchComponent(component, vcRepository, taskUser, taskName);
               if(componentPath != null)
               {
   // run switch migration tool
                  retval = runSwitchComponent(component, taskUser, switchList, Boolean.toString(taskUserParams.getForce()), myTaskNotice.getRelatedJobId());
                  // errCode stays 0 when the tool could not be submitted, which callers cannot
                  // tell apart from an exception.
                  if(retval)
                  {
                     errCode = 1;
                  }
               }
               else
               {
                  errCode = 202;
                  myDebug.log(5, "*** in SwitchFWDeployment.startSwitchDeployment() - error retrieving component");
               }
            }
            else
            {
               errCode = 201;
               myDebug.log(5, "*** in SwitchFWDeployment.startSwitchDeployment() - not a switch component");
            }
         }
         else
         {
            errCode = 200;
            myDebug.log(5, "*** in SwitchFWDeployment.startSwitchDeployment() - too many components specified; only 1 supported");
         }
      }
      catch(Exception e)
      {
         System.out.println("in SwitchFWDeployment.startSwitchDeployment - " + e);
         e.printStackTrace();
      }
      finally
      {
   // update the job status of each switch with success/failure
         MxTargetState_t status = MxTargetState_t.FAILED;
         // Runs on every path, including errors and exceptions, so every switch always gets a
         // final state: COMPLETE only when the tool was submitted, FAILED otherwise.
         if(retval)
         {
            status = MxTargetState_t.COMPLETE;
         }
         updateTargetJobStatus(switchList, myTaskNotice.getRelatedJobId(), status);
      }
      return errCode;
   }
//****************************************************************************************************************************
/**
 * Returns the node write community string based on cached node aware credentials.
 *
 * @param dev               the Device entry for the switch that the credentials are concerning.
 *
 * @return String           corresponding to snmp string for this target
 *
 */
   private String getWriteCommunityString(Device dev)
   {
      String commStr = null;
      try
      {
         // The factory instance is discarded; only the static accessor on the next line is used.
         new MxNodeAccessControllerFactory();
         MxNodeAccessController nac = MxNodeAccessControllerFactory.getNodeAccessController();
String devName = dev.getDeviceFullDNSName();
// Falls back to the short device name when no full DNS name is known, so credential lookup uses
// the best available key.
if(devName == null || devName.equals(""))
{
   devName = dev.getDeviceName();
}
                                                  // get write community string from node aware cached credentials
         MxCredential cred = nac.getNodeCredential(devName, "snmp");
         // Returns null when no SNMP credential is cached, and also when the lookup throws
         // MxException.
         if(cred != null)
         {
            commStr = cred.getPassword();
         }
      }
      catch(MxException e)
      {
         System.out.println("in SwitchFWDeployment.getWriteCommunitySTring - error retrieving credential: " + e);
         e.printStackTrace();
      }
      return commStr;
   }
//****************************************************************************************************************************
/**
 * Makes a call to TaskController to run SIM tool for running firmware on switches.
 *
 * @param component            string corresponding to the firmware component cataloged in the downlevel repository for installation on switches.
 * @param taskUser             MxUser object corresponding to the user which initiated the firmware deployment task.
 * @param switchList           List of switches to be Migrated
 *
 * @exception MxException      thrown if the switch firmware upgrade tool cannot be instantiated.
 *
 * @return boolean             true if the task was submitted and a job id was returned; false otherwise.
 *
 */
   private boolean runSwitchComponent(String component, MxUser taskUser, List switchList, String force, String jobId)
      throws MxException
   {
      boolean retval = false;
      MxRunnableTask runTool = null;
      MxToolName toolName = new MxToolName("Switch Firmware Upgrade");
      MxTool tool = MxToolController.getDefaultController().getTool(new MxObjectID(toolName));
      try
      {
         // If the tool is not defined, the error is rethrown as MxInvalidRunnableTaskException;
         // startSwitchDeployment catches it, and the switches are marked FAILED.
         runTool = MxRunnableTaskFactory.getInstance(tool);
    }
      catch(MxUndefinedToolException udft)
      {
         myDebug.log(5, "*** in SwitchFWDeployment.runSwitchComponent() - error creating MxRunnableTaskFactory for tool " + toolName.toString());
         MxInvalidRunnableTaskException e = new MxInvalidRunnableTaskException(4, tool.getToolType());
         throw e;
      }
      Device cms = DiscoverTheCMSLocalHost.getTheXeDevice();
      // The tool runs on the CMS host itself, not on the switches; switches are reached through
      // the /c and /i arguments.
      runTool.addRawTarget(cms.getObjectID());
      CommandToolParameters toolParams = new CommandToolParameters();
                                                  // set component path argument
      StringBuffer sb = new StringBuffer("\"");
      sb.append(fullPath);
      sb.append("\" /s");
      toolParams.addArgumentValue(sb.toString());
sb = new StringBuffer("c:\\hpsim_switchfw_logs");
String dirStr = sb.toString();
File file = new File(dirStr);
// mkdirs reports failure by returning false, not by throwing, so a directory that cannot be
// created surfaces only when the tool writes its log.
if(!file.exists())
{
   try
   {
      file.mkdirs();
   }
   catch(Exception e)
   {
      myDebug.log(5, "*** in SwitchFWDeployment.runSwitchDeployment() - error creating log directory" + e);
      e.printStackTrace();
   }
}
sb = new StringBuffer("");
sb.append(dirStr);
sb.append("\\");
sb.append(jobId);
sb.append(".log");
// One log per job, for example c:\hpsim_switchfw_logs\1234.log, where 1234 is the job id;
// getLogFileLocation exposes this path to the log viewer.
logFilePath = sb.toString();
toolParams.addArgumentValue("/l " + logFilePath);
      StringBuffer strBuf = new StringBuffer("");
      for(int i = 0; i < switchList.size(); i++)
      {
         Device dev = (Device)switchList.get(i);
         strBuf.append(" /c " + dev.getSnmpControlCommunityString());
         strBuf.append(" /i " + dev.getIpAddress(0));
      }
      toolParams.addArgumentValue(strBuf.toString());
      // The force flag arrives as Boolean.toString output, so only the exact lowercase "true"
      // enables /f.
      if(force.equals("true"))
      {
         toolParams.addArgumentValue(" /f ");
      }
      runTool.setToolParameters(toolParams);
                                                  // add required core transaction
      MxCoreTransaction coreTransaction = new MxCoreTransaction(taskUser.getObjectID());
      runTool.setTransaction(coreTransaction);
      runTool.setCreatedBy(taskUser.getNameString());
      String newJobId = null;
      try
      {
         // Any failure here, including Errors, is swallowed; it only shows up as a null job id and
         // a false return.
         newJobId = TaskController.getDefaultController().addRunNowTask(coreTransaction, runTool);
      }
      catch(Throwable e)
      {
         myDebug.log(5, "*** in SwitchFWDeployment.runSwitchDeployment() - error adding runNow task" + e);
         e.printStackTrace();
      }
      if((newJobId != null) && (!newJobId.equals("")))
      {
         retval = true;
      }
      return retval;
   }

//****************************************************************************************************************************
/**
 * Retrieves the component cataloged in this downlevel repository.
 *
 * @param component            string corresponding to the firmware component to be migrated to cataloged in the downlevel repository
 * @param vcRepository         int corresponding to the Device key of the repository enclosure
 * @param taskUser             MxUser object corresponding to the user which initiated the SWMaintenance task.
 * @param taskName             SWMaintenance task name
 *
 * @exception                  none
 *
 * @return String              corresponding to full path to the component
 *
 */
   private String retrieveSwitchComponent(String component, int vcRepository, MxUser taskUser, String taskName)
   {
      int reqStat = 0;
      int respLen = 0;
      String baseDir = MxPathProperty.getExpandedPath("MX_BASE_DIR").toString();
      // This substring keeps the whole string, so baseDir is left unchanged.
      baseDir = baseDir.substring(0, baseDir.length());
      // The task name is converted to a folder name, so each task gets its own download directory
      // under swmaint.
      taskName = SWDeploymentComponent.createFolderNameFromTaskName(taskName);
      StringBuffer sb = new StringBuffer(baseDir);
      sb.append("\\");
      sb.append("swmaint");
      sb.append("\\");
      sb.append(taskName);
      fullDirPath = sb.toString();
      myDebug.log(30,  "SwitchFWDeployment.retrieveSwitchComponent - pathName: " + fullDirPath);
      fullPath = fullDirPath + "\\" + component;
      File file = new File(fullPath);
      // An existing file is reused without being downloaded again, so a stale file with the same
      // task and component name is used as it is.
      if(!file.exists())
      {
         SWMgrXMLHelper.HTTPResponseData respData = null;
         SWMgrXMLHelper xmlHelper = new SWMgrXMLHelper();
         Device device = Device.getDeviceById(new Integer(vcRepository));
         respData = xmlHelper.newPostSWDRequest("GET", device, "vcrepository/repository?file=" + component, "", taskUser);
                                                  // process response data returned from repository
         if(respData != null)
         {
            reqStat = respData.getOpStatus();
            respLen = respData.getRespLen();
         }
         // Accepts any status from 1 to 299 with a non-empty body; a null response leaves both
         // values at 0 and counts as failure.
         if(reqStat > 0 && reqStat < 300 && respLen > 0)
         {
            try
            {
               file = new File(fullDirPath);
               file.mkdirs();               // ensure path exists; doesn't overwrite if already existing
file = new File(fullPath);
               file.createNewFile();
               FileOutputStream fileOutStream = new FileOutputStream(file);
               try
               {
                  fileOutStream.write(respData.getRespBuffer());
               }
               finally
               {
                  fileOutStream.close();
               }
            }
            catch (Exception e)
            {
               myDebug.log(5, "SwitchFWDeployment.retrieveSwitchComponent - error processing component " + e);
               e.printStackTrace();
               // A null path tells the caller to report 202. Any partial file is removed so a
               // rerun downloads the component again.
               new File(fullPath).delete();
               fullPath = null;
            }
         }
         else
         {
            myDebug.log(5, "SwitchFWDeployment.retrieveSwitchComponent - error retrieving component - error code: " + reqStat);
            fullPath = null;
         }
      }
      return fullPath;
   }
//****************************************************************************************************************************
/**
 * Checks to ensure that the component is a switch firmware image.
 *
 * @param component            string corresponding to the firmware component to be migrated to cataloged in the downlevel repository
 * @param vcRepository         int corresponding to the Device key of the repository enclosure
 * @param taskUser             MxUser object corresponding to the user which initiated the SWMaintenance task.
 *
 * @exception                  none
 *
 * @return boolean             true if firmware component is a switch firmware image; false otherwise
 *
 */
   private boolean isSwitchComponent(String component, int vcRepository, MxUser taskUser)
   {
      boolean retval = false;
      MxNode node = null;
      SWTreeEventData swEventData = null;
      MxCoreTransaction coreTransaction = null;
      try
      {                                           // get node for repository
         coreTransaction = new MxCoreTransaction(taskUser.getObjectID());
         // vcRepository is used as the node key; -1 or an unknown key leaves node null and the
         // result false.
         node = MxNodeController.getDefaultController().getNodeByKey(coreTransaction, vcRepository, false);
      }
      catch(Throwable e)
      {
         DebugOutput.log(SWDeploymentComponent.swDeploymentDebug, 5, "in SwitchFWDeployment.isSwitchComponent - error finding node for repository name string: " + vcRepository);
      }
      if(node != null)
      {
         try
         {
            VCRepositoryController vcrController = VCRepositoryController.getDefaultController();
            coreTransaction = new MxCoreTransaction(taskUser.getObjectID());
            swEventData = vcrController.getRepositoryDataForUser(coreTransaction, node, true, 0, null);
         }
         catch(Throwable e)
         {
            DebugOutput.log(SWDeploymentComponent.swDeploymentDebug, 5, "in SwitchFWDeployment.isSwitchComponent - error retrieving repository controller: " + e);
            e.printStackTrace();
         }
         if(swEventData != null)
         {
            SWComponentObject swObj = swEventData.findComponent(component);
            if(swObj != null)
            {
               String categoryKey = swObj.getCategoryKey();
               // Only these two category keys count as switch firmware; categoryKey is assumed to
               // be non-null.
               if(categoryKey.equals("44") || categoryKey.equals("2900217"))
               {
                  retval = true;
               }
            }
            else
            {
               DebugOutput.log(SWDeploymentComponent.swDeploymentDebug, 5, "in SwitchFWDeployment.isSwitchComponent - component not found in repository: " + component);
            }
         }
      }
      return retval;
   }
//****************************************************************************************************************************
/**
 * Updates the status in the Job Status for a particular target
 *
 * @param switchList           List with switches/interconnects being migrated
 * @param jobId                String corresponding to the Job Id for this SWMaintenance task.
 * @param status               MxTargetState_t for this task.
 *
 * @exception                  none
 *
 */
   private void updateTargetJobStatus(List switchList, String jobId, MxTargetState_t status)
   {
      // The job id is applied per switch, so an empty list updates nothing.
      for(int i = 0; i < switchList.size(); i++)
      {
         SWComponentEventHandler.updateTargetJobStatus(jobId, (Device)switchList.get(i), status);
      }
   }
   public String getLogFileLocation()
   {
      return logFilePath;
   }
}

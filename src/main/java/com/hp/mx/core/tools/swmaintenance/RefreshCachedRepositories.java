package com.hp.mx.core.tools.swmaintenance;

import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.controllers.VCRepositoryController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

/**
 * The <code>RefreshCachedRepositories</code> automatable is used to refresh cached 
 * VC repositories. It utilizes the <code>VCRepositoryController</code>.
 */
public class RefreshCachedRepositories extends ManagementAutomatableAdapter {

   /** DebugOutput component name */
   private static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("SoftwareDeployment");

   /**
    * Retrieve the component name
    *
    * @return The component name
    */
   public String ComponentName() {
      return "RefreshCachedRepositories";
   }

   /**
    * Empty method to satisfy "Automatable Lifecycle" implementation
    */
   public void destroy() {

   }

   /**
    * Perform the needed functionality to refresh cached repositories
    * 
    * @param comingFromPath
    *                true if executing this from the Path
    * 
    * @return always true; failures are only logged
    * 
    */
   public boolean determineOutputState(boolean comingFromPath) {
      try {
         // The refresh runs in a transaction owned by the mxadmin user.
         MxObjectID adminID = new MxObjectID(new MxUserName("mxadmin"));
         MxCoreTransaction coreTrans = new MxCoreTransaction(adminID);
         VCRepositoryController.getDefaultController().refreshCachedRepositories(coreTrans);
      } catch (Exception e) {
         // Any failure, including a missing user or controller, is logged at level 30 and not
         // reported to the caller.
         myDebug.log(30, 
                  "in RefreshCachedRepositories.determineOutputState - exception: " + e);
      }
      return true;
   }

} // end class RefreshCachedRepositories

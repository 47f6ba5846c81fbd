package com.hp.mx.security;

import com.hp.mx.core.authorizationmanager.MxAuthorizationManager;
import com.hp.mx.core.controllers.MxUserController;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeManager;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.MxRunnableWebLaunchTask;
import com.hp.mx.core.toolboxmanager.MxToolBox;
import com.hp.mx.core.toolboxmanager.MxToolBoxManager;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/** Static helpers for creating Single Sign-on URLs, used to access other
SMH Subsystems.
*/
public class SsoManager {

  public static final String ATTR_SMH_ACCESS = "smh-access";
  public static final String WEBAPP_ALL = "smh-all";
  public static final String WEBAPP_ACCESS_ADMIN = "admin";
  public static final String WEBAPP_ACCESS_OPER = "oper";
  public static final String WEBAPP_ACCESS_USER = "user";

  /**
   * A single shared debug subsystem is used by every SSO log call in this package. Numeric levels
   * gate verbosity, and higher numbers mean more detail.
   */
  public static DebugSubsystem ssoDebug = DebugOutput.getDebugSubsystem("SSO");

  /**
  * Returns XEP URL.
  * @param targetUrl full IM URL that the browser wants to go to
  * @param targetDeviceId ID of device that client is accessing
  * @return SSO URL
  * @deprecated use createCmsPageSsoUrl(String targetUrl, MxNode targetNode)
  */
  public static String createXePageSsoUrl(String targetUrl, int targetDeviceId)
  {
    DebugOutput.log(SsoManager.ssoDebug, 0, "[SSO] DEPRECATED METHOD CALLED: createXePageSsoUrl");

    // get our node object
    MxNode node = null;
    // The return inside finally always runs, so any exception here, including one from an unknown
    // device id, becomes a null node. createCmsPageSsoUrl then returns the URL unchanged.
    try {
      Device target = Device.getDeviceById(new Integer(targetDeviceId));
      node = MxNodeManager.getDefaultManager().getNodeByNodeOrHostName(target.getDeviceName());

    } catch (Exception e) {
      DebugOutput.log(SsoManager.ssoDebug, 5, "[SSO] Error converting device id to node: " + e);
      e.printStackTrace();
    } finally {
      return createCmsPageSsoUrl(targetUrl, node);
    }

  }


   /**
   * Returns the SSO URL for displaying a CMS page, or the target URL unchanged if it can't be created.
   * @param targetUrl String containing URL to convert
   * @param node node the page is about
   * @return SSO URL
   */
  public static String createCmsPageSsoUrl(String targetUrl, MxNode node)
  {
    // ELM WORKAROUND: append slash after a bare 2301/2381 port
    if (targetUrl != null && (targetUrl.endsWith("2301") || targetUrl.endsWith("2381"))) {
      targetUrl = targetUrl + "/";
      DebugOutput.log(ssoDebug, 30, "[SSO] ELM WORK-AROUND: changed to " + targetUrl);
    }

    if ((node == null) || (targetUrl == null)) {
      DebugOutput.log(SsoManager.ssoDebug, 5, "[SSO] Can't create SSO URL, invalid params; leaving as-is: " + targetUrl);
      return targetUrl;
    }

    // Use the node GUID as device id; if there is none, fall back to the IM7 device key.
    DebugOutput.log(SsoManager.ssoDebug, 30, "[SSO] createCmsPageSsoUrl( " + targetUrl + ", " + node.getNameString() + ")");
    String did = null;
    MxGUID guid = node.getGUID();
    if (guid != null) {
      did = guid.toString();
    }
    // A GUID whose string is empty is treated the same as a missing GUID.
    if ((did == null) || (did.length() <= 0)) {
      did = "" + node.getDeviceKey();
      DebugOutput.log(SsoManager.ssoDebug, 5, "[SSO] Couldn't get node guid for " + node.getNameString() + ". Will instead use IM7 device key " + did);
    }

    // our SSO URL looks like: /SSO?DID=GUID&URL=cms-url
    String SsoUrl = "/SSO?DID=" + did + "&URL=" + targetUrl;
    DebugOutput.log(SsoManager.ssoDebug, 25, "[SSO] Created SSO URL for CMS page display: " + SsoUrl);
    return SsoUrl;
  }


  /** Determines the list of webapps a user is authorized to access on a device.
      @param user the user
      @param node the node
      @param ssoAccess the smh-access string of a tool-based task, else null
      @return SsoAuthorizations object containing the access, or null if there is none
  */
  static SsoAuthorizations determineSsoAuthorizations(MxUser user, MxNode node, String ssoAccess) {
    // Before determining authorizations, a null node, an unsupported device, and an empty toolbox
    // list all leave ssoAuths empty, so the method returns null.
    long start = System.currentTimeMillis();
    SsoAuthorizations ssoAuths = new SsoAuthorizations();
    
    String dbgUserNode = "";

    try {
      MxAuthorizationManager mam = MxAuthorizationManager.getDefaultManager();
      if (node != null) {
        // A. SSO - Base Level - node attribute means is this a device that supports SSO?
        int ssoSupportLevel = 0;
        String ssoSupport = node.getAttribute("compaq.security.ssosupport");
        if (ssoSupport != null) {
          DebugOutput.log(SsoManager.ssoDebug, 30, "[SSO] dssoa: SSO attribute on target " + node.getNameString() + ": " + ssoSupport);
          // A non-numeric attribute throws NumberFormatException. The outer catch logs it, and the
          // result is then null because no auths were added.
          ssoSupportLevel = Integer.parseInt(ssoSupport);
        } else {
          // assume no SSO support
          DebugOutput.log(SsoManager.ssoDebug, 10, "[SSO] dssoa: No SSO attribute on target " + node.getNameString());
        }

        // if SSO is supported, then continue
        if (ssoSupportLevel > 0) {
        
          // B. SSO - User Authorization - determine authorizations available to user for this device
          if (ssoAccess != null && ssoAccess.length() > 0) {
            // tool-based task: use only the given smh-access value
            ssoAuths.addAccess(ssoAccess);
            // Setting tool-based access is what lets getWebappAuths return its string. Group-based
            // auths only ever contribute the global level.
            ssoAuths.setToolBased(true);
          } else { 
            ssoAuths.setToolBased(false);

            // only build the debug suffix if debugging is enabled
            if (SsoManager.ssoDebug.getEnabled()) {
              dbgUserNode=" [" + user.getNameString() + ":" + node.getNameString() + "]";
            }
     
            // C. SSO - Get Authorized ToolBoxes
            DebugOutput.log(SsoManager.ssoDebug, 30, "[SSO] Getting tool boxes" + dbgUserNode);
            // The cast assumes the manager returns an ArrayList. Any other List type throws
            // ClassCastException, which the outer catch logs, leaving no auths.
            ArrayList tb = (ArrayList) mam.listToolBoxIDsForUserByNode(user.getObjectID(), node.getObjectID());
            if (tb == null || tb.isEmpty()) {
              // no authorized tool boxes ??
              DebugOutput.log(SsoManager.ssoDebug, 5, "[SSO] No authorized tool boxes" + dbgUserNode);
            } else {
              // Reading every toolbox just for logging costs lookups, so it only happens at debug
              // level 35 or above.
              if (SsoManager.ssoDebug.check(35)) {
                DebugOutput.log(SsoManager.ssoDebug, 35, "[SSO] Number of tool boxes: " + tb.size());
                for (int x=0; x<tb.size(); x++) {
                  MxObjectID oid = (MxObjectID) tb.get(x);
                  MxToolBox box = MxToolBoxManager.getDefaultManager().read(oid);
                  DebugOutput.log(SsoManager.ssoDebug, 35, "[SSO]   box " + x + ": " + box.getNameString());
                }
              }
     
              // D. SSO - get the tools contained in the authorized tool boxes
              MxToolManager toolMgr = MxToolManager.getDefaultManager();
              ArrayList toolList =  (ArrayList) toolMgr.listToolsWithToolBoxes(tb);
              if (toolList == null) {
                // no tools in authorized tool boxes ??
                DebugOutput.log(SsoManager.ssoDebug, 5, "[SSO] No tools in authorized tool boxes" + dbgUserNode);
              } else {
                DebugOutput.log(SsoManager.ssoDebug, 35, "[SSO] Tools authorized: " + toolList.size() + dbgUserNode);
     
                // E. SSO - for each Tool, add the access from its smh-access attribute
                for (int t=0; t < toolList.size(); t++) {
                  MxTool theTool = (MxTool) toolList.get(t);
                  String smhAccess = theTool.getClientAttribute(ATTR_SMH_ACCESS);
                  if (smhAccess != null){
                    DebugOutput.log(SsoManager.ssoDebug, 25, "[SSO] Found access [" + smhAccess + "] in tool: " + theTool.getNameString());
                    // The highest level for each webapp across all authorized tools wins. Because
                    // addAccess merges by maximum, the order of tools does not matter.
                    ssoAuths.addAccess(smhAccess);
                  } else { 
                    if (SsoManager.ssoDebug.check(35)) {
                      DebugOutput.log(SsoManager.ssoDebug, 35, "[SSO] No access in tool: " + theTool.getNameString() + dbgUserNode);
                    }
                  }
                } // end for loop thru tools
     
              } // end tool list not null
            } // end tool box list not null
          } // end check of tool-based smh-access=xxx
          
        } else {// supported?
          DebugOutput.log(SsoManager.ssoDebug, 5, "[SSO] NO auths; SSO not supported on target " + node.getNameString());
        }

      } // device?
    } catch (Exception any) {
      DebugOutput.log(SsoManager.ssoDebug, 5, "[SSO] Exception processing SSO auths\n" + any);
    }
    finally {
      DebugOutput.log(SsoManager.ssoDebug, 30, "[SSO] determineSsoAuthorization executed in (ms) " + (System.currentTimeMillis() - start));
      DebugOutput.log(SsoManager.ssoDebug, 25, "[SSO] Final authorizations: " + ssoAuths + dbgUserNode);
      // Callers rely on a null return to mean there is nothing to grant; they never receive an
      // object that holds no auths.
      if (!ssoAuths.hasAuths()) {
        ssoAuths = null;
      }
      return ssoAuths;
    }
  }

  /**
  * Returns XEP URL.
  * @param targetUrl full IM URL that the browser wants to go to
  * @param targetDeviceId ID of device that client is accessing
  * @param targetUserId ID of user who is accessing the URL
  * @return SSO URL
  * @deprecated use createDeviceSsoUrl(String targetUrl, MxNode targetNode, MxUser user)
  */
  static String createDeviceSsoUrl(String targetUrl, int targetDeviceId, int targetUserId)
  {
    // This deprecated overload ignores both ids and never converts the URL.
    DebugOutput.log(SsoManager.ssoDebug, 0, "[SSO] DEPRECATED METHOD CALLED: createDeviceSsoUrl");
    return targetUrl;
  }
  
 /**
  * MxRunnableWebLaunchTask method for converting to an SSO URL. If the task's tool
  * has smh-access authorizations, those are used INSTEAD of the
  * user's authorizations to the device.
  * @param targetUrl full IM URL that the browser wants to go to
  * @param wlTask MxRunnableWebLaunchTask with which to determine user and target to create URL 
  * @return SSO URL
  */
  public static String createDeviceSsoUrl(String targetUrl, MxRunnableWebLaunchTask wlTask) {
    DebugOutput.log(SsoManager.ssoDebug, 30, "[SSO] createDeviceSsoUrl( url, task)");
      
    MxNode targetNode = null;
    MxUser user = null;
    String ssoAccess = null;
      
    // Grab the target and user
    try {
      // The host of the target URL is how the node is found. A malformed URL or an unknown host
      // leaves targetNode null, and the URL is then returned unconverted.
      URL u = new URL(targetUrl);
      targetNode =  MxNodeManager.getDefaultManager().getNodeByNodeOrHostName(u.getHost()); 
    }
    catch (Exception ex) {
      targetNode = null;
      DebugOutput.log(SsoManager.ssoDebug, 1, "[SSO] error determining target node: " + ex);
    }
    // Target user
    try {
      // grab user the task was launched by: the job's, else (a portal run, whose id names no job) the task's own
      MxJob job = MxJobManager.getJob(wlTask.getJobID());
      String taskRunByUser = job != null ? job.getTaskRunBy() : wlTask.getCreatedBy();
      if(taskRunByUser != null) {
        MxUserName uName= new MxUserName(taskRunByUser);
        MxObjectID uID= new MxObjectID(uName);
        user = MxUserController.getDefaultController().getUser(uID);
      }
    } catch (Exception e) {
      user=null;
      DebugOutput.log(SsoManager.ssoDebug, 1, "[SSO] error determining user: " + e);
    }
    // Get tool attribute to check for smh-access=
    MxTool tool = wlTask.getMxTool();
    // wlTask and its tool are dereferenced outside any try, so a null task or null tool throws to
    // the caller.
    ssoAccess = tool.getClientAttribute(ATTR_SMH_ACCESS);
      
    // execute method
    return createDeviceSsoUrl(targetUrl, targetNode, user, ssoAccess);

  }

 /**
   * Returns the SSO URL for the target, or the target URL unchanged if it can't be converted.
   * @param targetUrl full IM URL that the browser wants to go to
   * @param targetNode MxNode that client is accessing
   * @param user MxUser who is accessing the URL
   * @return SSO URL
   */
  static String createDeviceSsoUrl(String targetUrl, MxNode targetNode, MxUser user) {
    DebugOutput.log(SsoManager.ssoDebug, 30, "[SSO] createDeviceSsoUrl( url, node, user)");
    return createDeviceSsoUrl(targetUrl, targetNode, user, null);
  }
    
 /**
   * Returns the SSO URL for the target, or the target URL unchanged if it can't be converted.
   * @param targetUrl full IM URL that the browser wants to go to
   * @param targetNode MxNode that client is accessing
   * @param user MxUser who is accessing the URL
   * @param ssoAccess tool-based authorizations in the form <webapp>=<access-level>;webapp2=access-level<;...>, or null
   * @return SSO URL
   */
  static String createDeviceSsoUrl(String targetUrl, MxNode targetNode, MxUser user, String ssoAccess) {
    // Building this log message is skipped below level 30, which avoids the string concatenation
    // cost.
    if (ssoDebug.getLevel() >= 30) {
      DebugOutput.log(SsoManager.ssoDebug, 30, "[SSO] createDeviceSsoUrl( " + targetUrl + ", " +
                      (targetNode != null ? targetNode.getNameString() : "targetNode") + ", " +
                      (user != null ? user.getNameString() : "user") + ", " +
                      ssoAccess + ")");
    }

    String ssoUrl = targetUrl;

    try {

      // A. SSO - Base Level - node attribute means is this a device that supports SSO?
      if ((targetNode != null) && (user != null)) {
        int ssoSupportLevel = 0;
        String ssoSupport = targetNode.getAttribute("compaq.security.ssosupport");
        if (ssoSupport != null) {
          DebugOutput.log(SsoManager.ssoDebug, 30, "[SSO] SSO attribute on target " + targetNode.getNameString() + ": " + ssoSupport);
          ssoSupportLevel = Integer.parseInt(ssoSupport);
        } else {
          // assume no SSO support
          DebugOutput.log(SsoManager.ssoDebug, 5, "[SSO] No SSO attribute on target " + targetNode.getNameString());
        }

        // if SSO is supported, then continue
        if (ssoSupportLevel >= 1) {
          // B. SSO - User Authorization - determine authorizations available to user for this device
          SsoAuthorizations ssoAuth = determineSsoAuthorizations(user, targetNode, ssoAccess);
          if (ssoAuth != null) {

            try {
              // Determine SMH version which will drive conversion routines
              int smhVersion = 0;
              try {
                // Only the major version is used, so "2.1" becomes 2. A missing or unparsable
                // version stays 0, which takes the pre-2 path.
                String smhVersionStr = targetNode.getProtocolSupport("SMH");
                if (smhVersionStr != null && smhVersionStr.length()>0) {
                  // parse off the stuff after the decimal point
                  int dot = smhVersionStr.indexOf(".");
                  if (dot >= 0) {
                    smhVersionStr = smhVersionStr.substring(0, dot);
                  }
                  smhVersion = Integer.parseInt(smhVersionStr);
                }
              } catch (Exception any) {
                DebugOutput.log(SsoManager.ssoDebug, 5, "[SSO] Error determining SMH version " + any);
              }

              URL u = null;

              // J. SSO - Determine Auth String for Target Device SMH
              //    if SMH version is below 2, just send the global auth
              if (smhVersion >= 2) {
                // Hosts running version 2 or later get the per-webapp string. In that case the
                // global level is zeroed whenever webapp auths exist, so the two are never sent
                // together.
                u = SsoSteSupport.convertUrl(targetUrl, "/Proxy/SSO", user.getNameString(), ssoAuth.getGlobalAuth(), ssoAuth.getWebappAuths());
              } else {
                // Older hosts get only the raw smh-all level, and any webapp-specific auths are
                // dropped.
                u = SsoSteSupport.convertUrl(targetUrl, "/Proxy/SSO", user.getNameString(), ssoAuth.getGlobalAuth(true), null);
              }
              // If convertUrl returns null, the NullPointerException escapes this IOException
              // catch and is caught by the outer one, so the URL stays unconverted.
              ssoUrl = u.toString();
            } catch (IOException e) {
              // not converting
              DebugOutput.log(SsoManager.ssoDebug, 5, "[SSO] Not converting " + targetUrl + ". IOX:" + e);
            }
          } else {
            // not converting
            DebugOutput.log(SsoManager.ssoDebug, 10, "[SSO] " + user.getNameString() + " has no authorizations on " + targetNode.getNameString());
          }
        } else {
          // not converting (logging is different so we can tell why not converting)
          DebugOutput.log(SsoManager.ssoDebug, 10, "[SSO] " + targetNode.getNameString() + " does not support SSO: " + targetUrl);
        }
      } else {
        // not converting (logging is different so we can tell why not converting)
        DebugOutput.log(SsoManager.ssoDebug, 10, "[SSO] Invalid parameters, not converting: " + targetUrl);
      }
    } catch (Exception e) {
      // never let a problem stop processing; leave the URL unconverted
      DebugOutput.log(SsoManager.ssoDebug, 5, "[SSO] Not converting " + targetUrl + ". Unexpected exception " + e);
    }

    return ssoUrl;

  }
}

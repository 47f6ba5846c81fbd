/*
 * Backs the JSP pages of a wizard that creates, edits, runs and schedules a task for one
 * management tool. initializeNewTask or initializeEditTask loads the tool and works out its
 * per-tool settings from its client attributes and its class. The target-selection pages then move
 * systems or a list between the shared MxObjSelections and this object through
 * initTargetSelection, saveSelectedNodes and displayBucket. Finally executeTask runs the tool at
 * once, or saveTask builds a schedule, a system list and a TaskObject, authorizes it and stores
 * it. The wizard's state lives in fields across page requests, and initialize must run before any
 * method that reads the resource bundle or a client.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.client.MxAuthClient;
import com.hp.mx.core.client.MxJobClient;
import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.client.MxQueryClient;
import com.hp.mx.core.client.MxToolClient;
import com.hp.mx.core.client.MxUserClient;
import com.hp.mx.core.client.TaskClient;
import com.hp.mx.core.foldermanager.QueryEnumerator;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.nodemanager.NodeTypeMapper;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.querymanager.Query;
import com.hp.mx.core.querymanager.View;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.CommandToolParameters;
import com.hp.mx.core.taskmanager.InvalidTaskNameException;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.taskmanager.MxRunnableTaskFactory;
import com.hp.mx.core.taskmanager.MxRunnableWebLaunchTask;
import com.hp.mx.core.taskmanager.ScheduleIntervals;
import com.hp.mx.core.taskmanager.ScheduleObject;
import com.hp.mx.core.taskmanager.ScheduleTypesIfc;
import com.hp.mx.core.taskmanager.TaskName;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.taskmanager.TimeFilter;
import com.hp.mx.core.toolmanager.MxAppLaunchTool;
import com.hp.mx.core.toolmanager.MxAutomationTool;
import com.hp.mx.core.toolmanager.MxCommandTool;
import com.hp.mx.core.toolmanager.MxMSACommandTool;
import com.hp.mx.core.toolmanager.MxParameter;
import com.hp.mx.core.toolmanager.MxSSACommandTool;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.core.toolmanager.MxWebLaunchTool;
import com.hp.mx.core.toolmanager.filter.MxFilterFailureException;
import com.hp.mx.core.toolmanager.filter.MxNodeToolFilter;
import com.hp.mx.html.core.MxHtmlUtil;
import com.hp.mx.portal.core.MxAction;
import com.hp.mx.portal.core.MxActionList;
import com.hp.mx.portal.core.MxObj;
import com.hp.mx.portal.core.MxObjList;
import com.hp.mx.portal.core.MxObjSelections;
import com.hp.mx.portal.core.MxTool_i18n;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.swing.table.AbstractTableModel;

/**
 * One instance holds one wizard session's state across requests; only removeNode,
 * initTargetSelection, saveSelectedNodesFromTask, toolHasCPPs and getCustomParamPage are
 * synchronized, so the lock covers only those.
 */
public class MxTaskWizard
{
  private static final DebugSubsystem myDebug =
  DebugOutput.getDebugSubsystem("TaskWizard", "Task Wizard UI");

  /**
   * Fallback help ID: getFirstTaskWizardHelpID returns it when the tool has no non-empty "helpID"
   * client attribute.
   */
  private static final String CREATE_TASK_HELP_ID  = "manageTasks_create";
  /**
   * getTaskWizardScheduleHelpID returns this ID for every tool.
   */
  private static final String SCHEDULE_TASK_HELP_ID  = "manageTasks_scheduled";
  /**
   * getNodeOSName cuts OS names to this many characters for the node bucket's OS column.
   */
  private static final int OP_SYS_COLUMNWIDTH = 30;
  /**
   * buildUniqueTaskName keeps at most 60 characters of the tool name before adding the number. A
   * 75-character name therefore becomes its first 60 characters followed by " 1".
   */
  private static final int NEW_TASK_MAX_TOOL_NAME = 60;

  /**
   * These are floors for setScreenWidth and setScreenHeight; the stored size is used to centre the
   * system-names popup.
   */
  public static final int MINIMUM_SCREEN_WIDTH = 800;
  public static final int MINIMUM_SCREEN_HEIGHT = 600;
  /**
   * saveListSelected centres a popup of this size. With the minimum 800x600 screen, top is
   * (600-310)/2 = 145 and left is (800-325)/2 = 237 after integer division.
   */
  public static final int NODE_LIST_POPUP_WIDTH = 325;
  public static final int NODE_LIST_POPUP_HEIGHT = 310;

  /**
   * Codes returned by getToolType. UNKNOWN covers a null tool and any tool that is none of the
   * five classes tested there.
   */
  public static final int TOOL_TYPE_UNKNOWN = 0;
  public static final int TOOL_TYPE_MSA = 1;
  public static final int TOOL_TYPE_SSA = 2;
  public static final int TOOL_TYPE_APPLAUNCH = 3;
  public static final int TOOL_TYPE_AUTOMATION = 4;
  public static final int TOOL_TYPE_WEBLAUNCH = 5;
  /**
   * Passed as the second argument to MxNodeString.saveSelectedNodesString when saveSelectedNodes
   * builds the selected-systems string.
   */
  private static final int NODE_STRING_MAX_LENGTH = 4;

  /**
   * Means no limit on the number of targets; getToolMaxNumTargets maps a tool's maximum of 0 to
   * this value.
   */
  public static final int NO_MAX_TARGETS = -1;

  /**
   * Result codes returned by saveSelectedNodes, isTaskReadyForSave, executeTask and saveTask;
   * NO_SAVE_ERROR means the step went through.
   */
  public static final int NO_SAVE_ERROR = 0;
  public static final int LIST_SAVE_ERROR = 1;
  public static final int NODE_SAVE_ERROR = 2;
  public static final int TIME_FILTER_SAVE_ERROR = 3;
  public static final int TOOL_SAVE_ERROR = 4;
  public static final int GENERIC_ERROR = 5;
  public static final int AUTHORIZATION_ERROR = 6;
  public static final int X_WINDOW_LOC_ERROR = 7;

  private MxTool myTool = null;
  private MxObjectID myToolGUID = null;
  private String myToolHelpID = null;
  private String myToolHelpURL = null;
  /**
   * Cached result of doesToolTargetEvents. It switches displayListBucket between wording for event
   * lists and wording for system lists.
   */
  private boolean myToolTargetsEvents = false;
  private MxObjSelections mySelections = null;
  private boolean myIsEditing = false;
  private TaskUserParameters myTaskUserParameters = null;
  private MxTool_i18n myTool_i18n = null;
  /**
   * Holds the last failure text, which can be HTML from buildMissingToolError; pages read it
   * through getException.
   */
  private String myToolError = null;
  /**
   * Starts as the tool's own isSchedulable value, but the init methods force it to false for
   * web-launch tools and X-window command tools.
   */
  private boolean myToolIsSchedulable = false;
  /**
   * isFirstTime reports true exactly once after each initializeNewTask or initializeEditTask.
   */
  private boolean myIsFirstTime = true;
  /**
   * Normalized client attributes. Each is the empty string when the attribute is absent or holds a
   * value other than the two accepted ones.
   */
  private String myToolListType = "";
  private String myToolSelectionType = "";

  /**
   * At most one of these three is non-null; the init methods set it from the tool type. Methods
   * that dereference myCommandTool, such as getToolCommand, getStdout and getToolBehavior, only
   * work for command-style tools.
   */
  private MxAutomationTool myAutomationTool = null;
  private MxWebLaunchTool myWebLaunchTool = null;
  private MxCommandTool myCommandTool = null;
  /**
   * Values of the tool's "custom-page-N" attributes, in numeric order, as collected by
   * getToolCPPs.
   */
  private List myCustomParamPages = null;
  private MxParameter[] myParameterList = null;

  /**
   * Each client is taken once from the login bean in initialize and is then reused for the rest of
   * the session.
   */
  private MxAuthClient myAuthClient = null;
  private MxJobClient myJobClient = null;
  private TaskClient myTaskClient = null;
  private MxToolClient myToolClient = null;
  private MxNodeClient myNodeClient = null;
  private MxUserClient myUserClient = null;
  private MxQueryClient myQueryClient = null;
  private NodeTypeMapper myMapper = NodeTypeMapper.getDefaultMapper();

  private MxLoginBean myUser = null;
  /**
   * Job ID from the last run. getNewJobID returns it once and then clears it.
   */
  private String myJobID = null;
  /**
   * ID of the last stored task. getNewTaskID returns it once and then clears it.
   */
  private MxObjectID myTaskID = null;
  private String myTaskName = null;
  /**
   * The task being edited; it stays null until initializeEditTask loads one.
   */
  private TaskObject myEditTaskObject = null;

  /**
   * Individual systems captured by saveSelectedNodes when no list is chosen. executeTask,
   * createList and the bucket display iterate over it.
   */
  private MxObjList myNodes = new MxObjList();
  /**
   * HTML summary of the selection, either an MxNodeString result or a list link, rebuilt by
   * saveSelectedNodes.
   */
  private String mySelectedNodes = "";
  /**
   * Script that opens the system-names popup for the chosen list; displayListBucket puts it into
   * an onClick attribute.
   */
  private String mySelectedNodesFunc = null;
  private MxActionList myActionList = null;
  private boolean myTargetsRequired = true;
  /**
   * Limit on targets; NO_MAX_TARGETS (-1) means unlimited. getNodeOkForTool and displayNodeBucket
   * compare against it.
   */
  private int myMaxNumTargets = NO_MAX_TARGETS;
  private String myDefaultTarget = null;

  /**
   * When true, the task targets the list identified by myListID instead of the individual systems
   * in myNodes.
   */
  private boolean myListSelected = false;
  private String myListName = null;
  private int myListID = 0;
  private QueryEnumerator myQueryEnumerator = null;
  private MxTaskWizardQueryListener myQueryListener = null;
  /**
   * Five-column model (name, OS, type, launch OK, keep) that displayNodeBucket refills each time
   * it runs.
   */
  private MxTaskAndJobTableModel myNodeBucketTableModel = null;
  private MxTaskAndJob myTaskAndJob = null;

  private MxTaskAndJobResourceBundle myRB = null;
  private int myScreenWidth = MINIMUM_SCREEN_WIDTH;
  private int myScreenHeight = MINIMUM_SCREEN_HEIGHT;
  /**
   * Set by saveSelectedNodesFromTask and consumed by dumpEditTaskMessage.
   */
  private boolean myShowEditTaskMessage = false;

  /**
   * Does nothing; the object is usable only after initialize has run through one of the init
   * methods.
   */
  public MxTaskWizard()
  {
  }

  /**
   * Values at or below the minimum are raised to it: 640 becomes 800, and 1024 is kept.
   */
  public void setScreenWidth(int screenWidth)
  {
    if (screenWidth <= MINIMUM_SCREEN_WIDTH)
      screenWidth = MINIMUM_SCREEN_WIDTH;

    myScreenWidth = screenWidth;
  }

  /**
   * Same rule as setScreenWidth: 480 becomes 600, and 768 is kept.
   */
  public void setScreenHeight(int screenHeight)
  {
    if (screenHeight <= MINIMUM_SCREEN_HEIGHT)
      screenHeight = MINIMUM_SCREEN_HEIGHT;

    myScreenHeight = screenHeight;
  }

  public MxTaskAndJobResourceBundle getRB()
  {
    return myRB;
  }

  public void setTaskAndJobBean(MxTaskAndJob tasksBean)
  {
    myTaskAndJob = tasksBean;
  }

  /**
   * Returns null until initialize has created the model.
   */
  public AbstractTableModel getNodeBucketTableModel()
  {
    return myNodeBucketTableModel;
  }

  /**
   * Each field is filled only while it is still null, so repeated calls keep the first login bean,
   * its clients and a bundle in its locale. Every public entry point that reads myRB or a client
   * must reach this first.
   */
  protected void initialize(MxLoginBean loginBean)
  {
    if (myUser == null)
      myUser = loginBean;

    if (myRB == null)
    {
      // The bundle and the bucket table model are created together, so column headers use the
      // locale of the first user.
      myRB = new MxTaskAndJobResourceBundle(myUser.getLocale());

      // The column order here must match the order in which displayNodeBucket adds the cells of
      // each row.
      List cols = new Vector();
      cols.add(myRB.getString("SYSTEM_NAME"));
      cols.add(myRB.getString("OS"));
      cols.add(myRB.getString("TYPE"));
      cols.add(myRB.getString("LAUNCH_OK"));
      cols.add(myRB.getString("KEEP"));
      myNodeBucketTableModel = new MxTaskAndJobTableModel(cols);
    }

    if (myAuthClient == null)
      myAuthClient = myUser.getAuthCtlr();
    if (myToolClient == null)
      myToolClient = myUser.getToolCtlr();
    if (myJobClient == null)
      myJobClient = myUser.getJobCtlr();
    if (myTaskClient == null)
      myTaskClient = myUser.getTaskCtlr();
    if (myNodeClient == null)
      myNodeClient = myUser.getNodeCtlr();
    if (myUserClient == null)
      myUserClient = myUser.getUserCtlr();
    if (myQueryClient == null)
      myQueryClient = myUser.getQueryClient();
  }

  /**
   * Writes an owner drop-down only when a task is being edited, the user holds the subject
   * modification privilege and the task is not system-defined; otherwise it writes a single
   * non-breaking space. The preselected owner is the user whose GUID is userToSelect or, when that
   * is null, the task's current owner.
   */
  public void dumpUserSelectBox(JspWriter out, String userToSelect)
  {
    String taskOwner;
    List users;

    // Because myIsEditing is tested first, the edited task object is read only in edit mode.
    if (!myIsEditing || !myUser.getMxUser().hasPrivilege(MxSubjectPrivilege.SUBJECT_MODIFICATION_PRIVILEGE) ||
        myEditTaskObject.getIsSystemDefined() == true)
    {
      try{out.println("&nbsp;");}catch(Throwable e){}
      return;
    }

    // If the user list cannot be fetched, users stays null and the method writes nothing at all,
    // not even the placeholder space.
    try{users = myUserClient.getUsers(false);}catch(Throwable e){users=null;}

    taskOwner = "";
    if (userToSelect == null)
    {
      taskOwner = myEditTaskObject.getTaskOwner();
    }
    else
    {
      MxUser user;

      // If the GUID lookup fails, taskOwner stays empty and no option is marked selected.
      try
      {
        user = myUserClient.getUser(new MxObjectID(new MxGUID(userToSelect)));
        taskOwner = user.getNameString();
      }
      catch(Throwable e){}
    }

    if(users!=null)
    {
      StringBuffer buf = new StringBuffer();
      buf.append("<b>");
      buf.append(myRB.getString("TASK_OWNER"));
      buf.append(":</b>&nbsp;");
      buf.append("<select id='owner'>");

      for (int i = 0; i < users.size(); i++)
      {
        MxUser user = (MxUser)users.get(i);
        String userName = user.getNameString();

        buf.append("<option ");
        // The match against the owner is exact and case-sensitive. Each option's value is the
        // user's object ID, and its text is the HTML-encoded name.
        if(taskOwner.equals(userName))
          buf.append("selected ");
        buf.append("value='");
        buf.append(user.getObjectID());
        buf.append("'>");
        buf.append(MxHtmlUtil.encodeHtmlEntities(userName));
        buf.append("</option>");
      }

      buf.append("</select>");

      try
      {
        out.println(buf.toString());
      }
      catch(Throwable e)
      {
        System.out.println("JspWriter.println() failed: " + e);
        e.printStackTrace();
      }
    }
  }

/**
 * Read-and-clear: the first call after an init method returns true and every later call returns
 * false.
 */
public boolean isFirstTime()
{
    boolean firstTime = myIsFirstTime;
    myIsFirstTime = false;
    return firstTime;
  }

	public void clearEditTaskMessage()
	{
		myShowEditTaskMessage = false;
	}

  /**
   * Writes nothing unless saveSelectedNodesFromTask set the flag. The red note text depends on
   * whether the edited task targets a list or individual systems.
   */
  public void dumpEditTaskMessage(JspWriter out)
  {
    if (!myShowEditTaskMessage)
      return;

    StringBuffer buf = new StringBuffer(100);
    buf.append("<table celpadding='0' celspacing='0' border='0' style='width:500'>");
    buf.append("<tr>");

    buf.append("<td style='width:10%' align='right' valign='top'>");
    buf.append("<font color='red'><b>");
    buf.append(myRB.getString("TF_TZ_MSG_0"));
    buf.append("</b></font>");
    buf.append("</td>");

    buf.append("<td>");
    buf.append("<font color='red'><b>");
    if (myListSelected)
      buf.append(myRB.getString("EDIT_NOTE_LIST"));
    else
      buf.append(myRB.getString("EDIT_NOTE_INDIVID"));
    buf.append("</b></font>");
    buf.append("</td>");

    buf.append("</tr>");
    buf.append("</table>");

    try{out.println(buf);}catch(Throwable e){}
  }

  /**
   * Loads the task whose GUID string is given, confirms its tool is still defined and sets up the
   * same tool-derived state as initializeNewTask. It also adopts the task's stored parameters and
   * name. A failure leaves its text in myToolError and returns false.
   */
  public boolean initializeEditTask(MxLoginBean loginBean, MxObjSelections selectionList,
      String taskID)
  {
    boolean success = true;

    initialize(loginBean);
    // These are cleared before the lookup, so a failed load leaves no parameters or message from
    // an earlier task.
    myTaskUserParameters = null;
    myShowEditTaskMessage = false;
    mySelections = selectionList;

    myDebug.log(15, "init edit taskID: " + taskID);

    try
    {
      myEditTaskObject = myTaskClient.getTask(new MxObjectID(new MxGUID(taskID)));
      myDebug.log(15, "init edit taskName: " + myEditTaskObject.getNameString());
    }
    catch(Throwable e)
    {
      System.out.println("myTaskClient.getTask() failed: " +e);
      e.printStackTrace();
      myToolError = e.getLocalizedMessage();
      success = false;
    }

    if (!success)
      return success;

    // The tool comes from the stored task; getTool is called only so that a deleted tool raises
    // MxUndefinedToolException.
    myTool = myEditTaskObject.getMxTool();
    myToolGUID = myTool.getObjectID();

    try
    {
      myToolClient.getTool(myToolGUID);
    }
    catch (MxUndefinedToolException ex)
    {
      // buildMissingToolError turns the undefined-tool case into a formatted HTML message that
      // names the tool; other failures keep the exception's own text.
      myToolError = buildMissingToolError(myTool.getNameString());
      success = false;
    }
    catch(Throwable e)
    {
      myToolError = e.getLocalizedMessage();
      success = false;
    }

    if (success)
    {
      // Setting myIsEditing switches createScheduleInfo, createList and storeTask onto their edit
      // paths.
      myIsEditing = true;
      myIsFirstTime = true;
      myTool_i18n = new MxTool_i18n(myTool, myUser.getLocale());
      myCustomParamPages = getToolCPPs();
      myMaxNumTargets = getToolMaxNumTargets();
      myDefaultTarget = getToolDefaultTarget();
      myToolIsSchedulable = myTool.isSchedulable();
      myToolListType = getToolListType();
      myToolSelectionType = getToolSelectionType();
      myToolHelpID = getToolHelpID();
      myToolHelpURL = getToolHelpURL();
      myToolTargetsEvents = doesToolTargetEvents();

      myCommandTool = null;
      myAutomationTool = null;
      myWebLaunchTool = null;

      // The cast in each case matches the instanceof test in getToolType, so only the reference
      // for that tool's type is set.
      switch(getToolType())
      {
      case TOOL_TYPE_MSA:
      case TOOL_TYPE_SSA:
      case TOOL_TYPE_APPLAUNCH:
        myCommandTool = (MxCommandTool)myTool;
        // isXwindow reads myCommandTool, so the assignment just above must come first; X-window
        // command tools cannot be scheduled.
        if (isXwindow()) myToolIsSchedulable = false;
        break;

      case TOOL_TYPE_AUTOMATION:
        myAutomationTool = (MxAutomationTool)myTool;
        break;

      case TOOL_TYPE_WEBLAUNCH:
        myWebLaunchTool = (MxWebLaunchTool)myTool;
        myToolIsSchedulable = false;
        break;

      // For an unknown tool type the method returns false, although the parameter and name lines
      // below still run.
      default:
        success = false;
        break;
      }


      // The task's saved parameters become the wizard's parameters, so the parameter pages start
      // from the stored values.
      myTaskUserParameters = myEditTaskObject.getToolParameters();
      myParameterList = myTool.getParameters();

      myTaskName = myEditTaskObject.getNameString();
    }

    return success;
  }

  /**
   * Returns an HTML table with a red message naming the tool between single quotes; the caller
   * stores it in myToolError.
   */
  private String buildMissingToolError(String toolName)
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<table border='0' cellspacing='0' cellpadding='0' style='width:100%'>");
    buf.append("<tr>");
    buf.append("<td>");

    buf.append("<font color='red'><b>");
    buf.append(myRB.getString("TOOL_ERROR_1"));
    buf.append(" '");
    buf.append(toolName);
    buf.append("' ");
    buf.append(myRB.getString("TOOL_ERROR_2"));
    buf.append("</b></font>");

    buf.append("</td>");
    buf.append("</tr>");
    buf.append("</table>");

    return buf.toString();
  }

  /**
   * Starts a wizard for a new task on the tool with the given GUID string. The matching action is
   * looked up only to supply its workspace title if the tool is no longer defined. On success this
   * sets the same tool-derived state as initializeEditTask and, for schedulable tools, generates a
   * unique default task name.
   */
  public boolean initializeNewTask(MxLoginBean loginBean, MxActionList actionList,
      MxObjSelections selectionList, String toolGUID)
  {
    boolean success = true;
    MxAction action;

    initialize(loginBean);
    myTaskUserParameters = null;
    myShowEditTaskMessage = false;

    myActionList = actionList;
    action = myActionList.getById(toolGUID);

    mySelections = selectionList;

    try
    {
      myToolGUID = new MxObjectID(new MxGUID(toolGUID));
      myTool = myToolClient.getTool(myToolGUID);
    }
    catch (MxUndefinedToolException ex)
    {
      myToolError = buildMissingToolError(action.getTitleForWorkspace());
      success = false;
    }
    catch(Throwable e)
    {
      myToolError = e.getLocalizedMessage();
      success = false;
    }

    if (success)
    {
      // A new task uses the non-edit paths of createScheduleInfo, createList and storeTask.
      myIsEditing = false;
      myIsFirstTime = true;
      myTool_i18n = new MxTool_i18n(myTool, myUser.getLocale());
      myCustomParamPages = getToolCPPs();
      myMaxNumTargets = getToolMaxNumTargets();
      myDefaultTarget = getToolDefaultTarget();
      myToolIsSchedulable = myTool.isSchedulable();
      myToolListType = getToolListType();
      myToolSelectionType = getToolSelectionType();
      myToolHelpID = getToolHelpID();
      myToolHelpURL = getToolHelpURL();
      myToolTargetsEvents = doesToolTargetEvents();

      myCommandTool = null;
      myAutomationTool = null;
      myWebLaunchTool = null;

      switch(getToolType())
      {
      case TOOL_TYPE_MSA:
      case TOOL_TYPE_SSA:
      case TOOL_TYPE_APPLAUNCH:
        myCommandTool = (MxCommandTool)myTool;
        if (isXwindow()) myToolIsSchedulable = false;
        break;

      case TOOL_TYPE_AUTOMATION:
        myAutomationTool = (MxAutomationTool)myTool;
        break;

      case TOOL_TYPE_WEBLAUNCH:
        myWebLaunchTool = (MxWebLaunchTool)myTool;
        myToolIsSchedulable = false;
        break;

      default:
        success = false;
        break;
      }

      myParameterList = myTool.getParameters();

      // Only schedulable tools get a generated name; for other tools myTaskName keeps whatever
      // value it held before.
      if (myToolIsSchedulable) buildUniqueTaskName();
    }

    return success;
  }

  /**
   * Returns true only when the "targets-are-events" attribute equals "true" in any case; a missing
   * attribute or any other value gives false.
   */
  private boolean doesToolTargetEvents()
  {
    boolean targetsEvents = false;
    String attr;

    if (myTool == null)
			return targetsEvents;
    attr = myTool.getClientAttribute("targets-are-events");
    if (attr != null)
    {if (attr.equalsIgnoreCase("true")) targetsEvents = true;}

    return targetsEvents;
  }

  public boolean getToolTargetsEvents()
  {
    return myToolTargetsEvents;
  }

  /**
   * Either help attribute may be null when the tool does not define it.
   */
  private String getToolHelpID()
  {
    return myTool.getClientAttribute("helpID");
  }

  private String getToolHelpURL()
  {
    return myTool.getClientAttribute("help-url");
  }

  /**
   * Falls back to the create-task help ID when the tool gives none or gives an empty string.
   */
  public String getFirstTaskWizardHelpID()
  {
    String helpID = myToolHelpID;

    if(helpID==null || helpID.equals(""))
      helpID = CREATE_TASK_HELP_ID;

    return helpID;
  }

  public String getFirstTaskWizardHelpURL()
  {
    return myToolHelpURL;
  }

  public String getTaskWizardScheduleHelpID()
  {
    return SCHEDULE_TASK_HELP_ID;
  }

  /**
   * Any exception from getTool, not only an undefined-tool error, is treated as the tool being
   * gone.
   */
  private boolean toolStillExists(MxObjectID toolGUID)
  {
    boolean toolFound = false;
    try
    {
      myToolClient.getTool(toolGUID);
      toolFound = true;
    }
    catch(Throwable e)
    {
      System.out.println("myToolClient.getTool() failed: " +e);
      e.printStackTrace();
    }
    return toolFound;
  }

  /**
   * A tool maximum of 0 becomes NO_MAX_TARGETS; for example 5 stays 5, and 0 becomes -1.
   */
  private int getToolMaxNumTargets()
  {
    int maxTargets = myTool.getMaxTargets();

    if (maxTargets == 0)
      maxTargets = -1;

    return maxTargets;
  }

  /**
   * Accepts "systemLists" or "eventLists" in any case and keeps the attribute's own spelling, so
   * "EVENTLISTS" is returned unchanged and "foo" becomes "".
   */
  private String getToolListType()
  {
    String type  = myTool.getClientAttribute("listType");
    if(type!=null)
    {
      if(!type.equalsIgnoreCase("systemLists") && !type.equalsIgnoreCase("eventLists"))
        type = "";
    }
    else
      type = "";

    return type;
  }

  /**
   * Same normalization for "list" and "individual"; initTargetSelection compares the result
   * without regard to case.
   */
  private String getToolSelectionType()
  {
    String type  = myTool.getClientAttribute("selectionType");
    if(type!=null)
    {
      if(!type.equalsIgnoreCase("list") && !type.equalsIgnoreCase("individual"))
        type = "";
    }
    else
      type = "";

    return type;
  }

  public boolean isToolSchedulable()
  {
    return myToolIsSchedulable;
  }

  /**
   * Reads custom-page-1, custom-page-2 and so on until the first missing key. A gap ends the scan:
   * with pages 1 and 3 defined, only page 1 is collected.
   */
  private List getToolCPPs()
  {
    String METHOD_NAME = "getToolCPPs()";
    myDebug.enter(METHOD_NAME);
    List cpps = new Vector();
    String attr = null;
    int i = 1;

    // The post-increment builds "custom-page-1" and leaves i at 2 for the next key.
    String cpp = "custom-page-" + i++;

    while((attr=myTool.getClientAttribute(cpp)) != null)
    {
      cpps.add(attr);
      cpp = "custom-page-" + i++;
    }

    myDebug.exit(METHOD_NAME);
    return cpps;
  }

  /**
   * Tries "<tool name> 1", "<tool name> 2" and so on, asking the task client for each one. The
   * first name whose lookup throws is taken as unused. If "Ping 1" and "Ping 2" exist, the result
   * is "Ping 3".
   */
  private void buildUniqueTaskName()
  {
    final String METHOD_NAME = "buildUniqueTaskName()";
    myDebug.enter(METHOD_NAME);

    int num = 1;
    TaskName taskName = null;
    boolean uniqueFound = false;
    String toolName = null;

    toolName = myTool_i18n.getName();
    if(toolName.length() > NEW_TASK_MAX_TOOL_NAME)
      toolName = toolName.substring(0, NEW_TASK_MAX_TOOL_NAME);

    while(!uniqueFound)
    {
      try
      {
        taskName = new TaskName(toolName + " " + num);
      }
      catch(Throwable e)
      {
        System.out.println("new TaskName() failed: " + e);
        e.printStackTrace();
      }

      MxObjectID objID = new MxObjectID(taskName);
      TaskObject taskObj = null;

      try
      {
        taskObj = myTaskClient.getTask(objID);
        num++;
      }
      catch(Throwable e)
      {
        // Any exception from getTask ends the search, not only one meaning the name is free.
        uniqueFound = true;
      }
    }

    myTaskName = taskName.toString();
    myDebug.exit(METHOD_NAME);
  }

  public String getUniqueTaskName()
  {
    return myTaskName;
  }

  public void setUniqueTaskName(String taskName)
  {
    myTaskName = taskName;
  }

  /**
   * Emits script that fills taskWizardPages in order: target selection if the tool accepts
   * targets, each custom page, the default parameter page, then the schedule page. If none
   * applies, the execute page is emitted alone. For example, a web-launch tool with no targets, no
   * parameters and no schedule gets taskWizardPages[0] = '/mxportal/taskandjob/executeTask.jsp'.
   */
  public void dumpTaskWizardPageArray(JspWriter out)
  {
    int i = 0;
    StringBuffer buf = new StringBuffer();

    if (toolAcceptsTargets())
    {
      buf.append("taskWizardPages[");
      buf.append(i++);
      buf.append("] = '");
      buf.append("/mxportal");
      buf.append("/taskandjob/targetSelection.jsp");
      buf.append("';");

      // These saveWizardParameter calls follow the target-selection entry and pass on the
      // normalized list and selection types.
      if (!myToolListType.equals(""))
      {
        buf.append("saveWizardParameter('listType', '");
        buf.append(myToolListType);
        buf.append("');");
      }

      if (!myToolSelectionType.equals(""))
      {
        buf.append("saveWizardParameter('selectionType', '");
        buf.append(myToolSelectionType);
        buf.append("');");
      }
    }
    else
    {
      // A tool that takes no targets must not carry over earlier selections, so the wizard's
      // nodes, the shared selections and the list mode are all reset.
      myNodes.clear();
      mySelections.clear();
      mySelectedNodes = "";
      myListSelected = false;
    }

    for (int j = 0;j < myCustomParamPages.size(); j++)
    {
      buf.append("taskWizardPages[");
      buf.append(i++);
      buf.append("] = '");
      buf.append("/mxportal");
      buf.append(myCustomParamPages.get(j));
      buf.append("';");
    }

    // The default parameter page appears only when the tool has no custom pages and either has
    // parameters or is an X-window tool. An X-window tool gets the page even with zero parameters.
    if ((myCustomParamPages.size() == 0) && (getParameterLen() > 0 || isXwindow()))
    {
      buf.append("taskWizardPages[");
      buf.append(i++);
      buf.append("] = '");
      buf.append("/mxportal");
      buf.append("/taskandjob/defaultParameters.jsp");
      buf.append("';");

    }

    if(myToolIsSchedulable)
    {
      buf.append("taskWizardPages[");
      buf.append(i++);
      buf.append("] = '");
      buf.append("/mxportal");
      buf.append("/taskandjob/scheduleTask.jsp");
      buf.append("';");
    }

    // i counts the entries emitted so far, so zero means no other page applied.
    if (i == 0)
    {
      buf.append("taskWizardPages[");
      buf.append(i++);
      buf.append("] = '");
      buf.append("/mxportal");
      buf.append("/taskandjob/executeTask.jsp");
      buf.append("';");
    }

    try
    {
      out.println(buf.toString());
    }
    catch(Throwable e)
    {
      System.out.println("out.println() failed: " + e);
      e.printStackTrace();
    }
  }

  /**
   * Returns the object name from the node's ID at position i in myNodes, or "" when that name is
   * null.
   */
  public String getNodeHostName(int i)
  {
    String hostName = myNodes.get(i).getMxNode().getObjectID()
    .getObjectName().toString();

    if(hostName == null)
      hostName = "";

    return hostName;
  }

  /**
   * On any exception the failure is logged and the value held at that point is returned; the name
   * is cut to OP_SYS_COLUMNWIDTH characters.
   */
  private String getNodeOSName(int i)
  {
    String osName = "";

    try
    {
      osName = myNodes.get(i).getMxNode().getOSNameStr();
      if(osName.length() > OP_SYS_COLUMNWIDTH)
        osName = osName.substring(0, OP_SYS_COLUMNWIDTH);
    }
    catch(Throwable e)
    {
      System.out.println("getNodeOSName() failed: " + e);
      e.printStackTrace();
    }
    return osName;
  }

  /**
   * Maps the raw device type to a display string in the user's locale; on failure the value held
   * so far is returned.
   */
  private String getNodeHWType(int i)
  {
    String hwType = "";

    try
    {
      hwType = myNodes.get(i).getMxNode().getDeviceType();
      hwType = myMapper.getLocalizedDisplayString(hwType, myUser.getLocale());
    }
    catch(Throwable e)
    {
      System.out.println("getNodeHWType() failed: " + e);
      e.printStackTrace();
    }
    return hwType;
  }

  /**
   * Builds the "launch OK" cell for the node at index. It returns the localized "Yes" unless the
   * node's position exceeds the target limit or the tool filter reported a failure for that node's
   * ID. Only one reason is shown, and the limit check wins. With a limit of 2, the node at index 2
   * fails because 2+1 > 2.
   */
  private String getNodeOkForTool(int index, List failureReasons)
  {
    String nodeOk = myRB.getString("YES");
    StringBuffer nodeReason = new StringBuffer(100);
    MxObjectID nodeID = myNodes.get(index).getMxNode().getObjectID();

    if (myMaxNumTargets != NO_MAX_TARGETS && (index + 1) > myMaxNumTargets)
    {
      StringBuffer buf = new StringBuffer(100);
      buf.append(myRB.getString("NO"));
      buf.append(", ");
      buf.append(myRB.getString("MAX_NODES_1"));
      // MessageFormat fills {0} with the limit formatted as an integer in the user's locale.
      buf.append(" {0,number,integer} ");
      buf.append(myRB.getString("MAX_NODES_2"));
      MessageFormat form = new MessageFormat(buf.toString(), myUser.getLocale());
      Object[] args = {new Integer(myMaxNumTargets)};

      nodeReason.append("<html><font color='red'>");
      nodeReason.append(form.format(args));
      nodeReason.append("</font></html>");

      nodeOk = nodeReason.toString();
    }

    boolean empty = nodeReason.length() == 0;

    if(failureReasons != null)
    {
      for(int i = 0; i<failureReasons.size(); i++)
      {
        MxFilterFailureException ex = (MxFilterFailureException)failureReasons.get(i);

        // The filter reason is used only when no limit message was built, and only the first
        // failure that matches this node is shown.
        if (ex.getNodeID().equals(nodeID) && empty)
        {
          nodeReason.append("<html><font color='red'>");
          nodeReason.append(myRB.getString("NO"));
          nodeReason.append(", ");
          nodeReason.append(ex.getLocalizedMessage());
          nodeReason.append("</font></html>");

          nodeOk = nodeReason.toString();
          break;
        }
      }
    }

    return nodeOk;
  }

  /**
   * Rebuilds the shared selections from the wizard's own state: the chosen list ID in list mode,
   * or else the saved node list.
   */
  public void restoreGlobalSelection()
  {
    mySelections.clear();

    if (myListSelected)
      mySelections.addQuery(myListID);
    else
      mySelections.addObjList(myNodes);
  }

  /**
   * List mode takes precedence; otherwise the node table is shown when systems are saved, and a
   * red "no targets" note when none are.
   */
  public void displayBucket(JspWriter out)
  {
    if (myListSelected)
      displayListBucket(out);
    else if (myNodes.size() > 0)
      displayNodeBucket(out);
    else
      displayEmptyBucket(out);
  }

  /**
   * When listSelected is true, listID must parse as an int or parseInt throws; the shared
   * selections are then replaced by that one list. When it is false, only the flag and the name
   * change.
   */
  public void saveListSelection(boolean listSelected, String listName, String listID)
  {
    myListSelected = listSelected;
    myListName = listName;

    if (myListSelected)
    {
      mySelections.clear();

      myListID = Integer.parseInt(listID);
      mySelections.addQuery(myListID);
    }
  }

  /**
   * Returns null when no tool is set, as in target selection outside the wizard. Otherwise it
   * returns the filter's failure reasons for this one tool across all saved nodes.
   */
  private List getNodeToolFailures()
  {
    List reasons = null;

    if (myTool != null)
    {
      Collection nodes = new Vector();

      for (int i = 0; i < myNodes.size(); i++)
        nodes.add(myNodes.get(i).getMxNode());

      MxNodeToolFilter myToolFilter = new MxNodeToolFilter(nodes);
      Collection tools = new Vector();
      tools.add(myTool);
      reasons = myToolFilter.getFailureReasons(tools);
    }
    return reasons;
  }

  /**
   * Refills the bucket table model and writes an iframe whose URL carries the failure count. The
   * count is the filter failures plus one when the node count exceeds the limit; for example 4
   * nodes, a limit of 3 and 1 filter failure give fail=2.
   */
  private void displayNodeBucket(JspWriter out)
  {
    List failureReasons = getNodeToolFailures();
    int numFailures = failureReasons == null ? 0 : failureReasons.size();
    int numSelectedNodes = myNodes.size();

    if (myMaxNumTargets != NO_MAX_TARGETS && (numSelectedNodes > myMaxNumTargets))
    {
      numFailures++;
    }

    StringBuffer url = new StringBuffer();
    url.append("/mxportal");
    url.append("/taskandjob/targetSelectionNodeBucket.jsp?fail=");
    url.append(numFailures);

    // The model is cleared and listeners notified before rows are added, so they see it empty and
    // then full.
    myNodeBucketTableModel.clearData();
    myNodeBucketTableModel.fireTableDataChanged();

    for (int i = 0; i < numSelectedNodes; i++)
    {
      List nodeInfo = new Vector();
      nodeInfo.add(getNodeHostName(i));
      nodeInfo.add(getNodeOSName(i));
      nodeInfo.add(getNodeHWType(i));
      nodeInfo.add(getNodeOkForTool(i, failureReasons));
      nodeInfo.add(getNodeRemove(i));
      myNodeBucketTableModel.addRow(nodeInfo);
    }
    myNodeBucketTableModel.fireTableDataChanged();

    StringBuffer iframe = new StringBuffer();
    iframe.append("<iframe id='nodeBucket' style='width:100%; position:relative; visibility:visible' ");
    iframe.append("scrolling='auto' marginwidth='0' frameborder='0' src='");
    iframe.append(url.toString());
    iframe.append("'>");
    iframe.append("</iframe>");

    try
    {
      out.println(iframe.toString());
    }
    catch(Throwable e)
    {
      System.out.println("out.println() failed: " + e);
      e.printStackTrace();
    }
  }

  /**
   * Builds the remove link for node i. The name passes through escapeJs, and each % is then
   * written as %25 so that percent-decoding of the javascript: URL gives back the escaped name.
   */
  private String getNodeRemove(int i)
  {
    String nodeName = myNodes.get(i).getMxNode().getObjectID()
    .getObjectName().toString();

    StringBuffer url = new StringBuffer();
    url.append("javascript:removeNode('");
    url.append(escapeJs(nodeName).replace("%", "%25"));
    url.append("')");

    StringBuffer link = new StringBuffer();
    link.append("<html><a class='remove-anchor' href=\"");
    link.append(url.toString());
    link.append("\">[");
    link.append(myRB.getString("REMOVE"));
    link.append("]</a></html>");

    return link.toString();
  }

  /**
   * Removes from the shared selections the first node whose object name matches, ignoring case,
   * together with its events. myNodes is not changed until the next saveSelectedNodes call.
   */
  public synchronized void removeNode(String node)
  {
    MxNode mxNode = null;
    String nodeName = null;

    for (int i = 0; i < myNodes.size(); i++)
    {
      nodeName = myNodes.get(i).getMxNode().getObjectID().getObjectName().toString();

      if (nodeName.equalsIgnoreCase(node))
      {
        mxNode = myNodes.get(i).getMxNode();
        mySelections.removeNodeAndEvents(mxNode);
        break;
      }
    }
  }

  /**
   * Writes a half-width table holding the localized red "no targets" note.
   */
  private void displayEmptyBucket(JspWriter out)
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<br>");
    buf.append("<table border='0' cellspacing='0' cellpadding='0' style='width:50%'>");
    buf.append("<tr>");
    buf.append("<td nowrap align='center'>");

    buf.append("<b><i><font color='red'>");
    buf.append(myRB.getString("NO_TARGETS"));
    buf.append("</font></i></b>");

    buf.append("</td>");
    buf.append("</tr>");
    buf.append("</table>");

    try
    {
      out.println(buf.toString());
    }
    catch(Throwable e)
    {
      System.out.println("JspWriter.println() failed: " + e);
      e.printStackTrace();
    }
  }

  /**
   * Writes the "the <list> list selected" sentence followed by launch hints. The wording depends
   * on whether the tool targets events.
   */
  private void displayListBucket(JspWriter out)
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<br>");
    buf.append("<table border='0' cellspacing='0' cellpadding='0' style='width:100%'>");
    buf.append("<tr>");

    buf.append("<td>&nbsp;&nbsp;&nbsp;&nbsp;</td>");

    buf.append("<td style='width:35%'>");
    buf.append(myRB.getString("THE"));
    buf.append(" ");
    // For event lists the name is plain bold text; for system lists it is a link whose onClick
    // runs mySelectedNodesFunc to open the system-names popup.
    if(myToolTargetsEvents)
    {
     buf.append("<b>");
     buf.append(MxHtmlUtil.encodeHtmlEntities(myListName));
     buf.append("</b>");
    }
    else
    {
      buf.append("<a href='javascript:void(0)' onClick='");
      buf.append(mySelectedNodesFunc);
      buf.append("'><b>");
      buf.append(MxHtmlUtil.encodeHtmlEntities(myListName));
      buf.append("</b></a>");
    }
    buf.append(" ");
    buf.append(myRB.getString("LIST_SELECTED"));
    buf.append("</td>");

    buf.append("<td>&nbsp;&nbsp;&nbsp;&nbsp;</td>");

    buf.append("<td style='width:65%' nowrap>");
    buf.append("<i>");
    if(myToolTargetsEvents)
    {
        buf.append(myRB.getString("TOOL_LAUNCH_3"));
        buf.append("<br>");
        buf.append(myRB.getString("TOOL_LAUNCH_4"));
    }
    else
    {
      buf.append(myRB.getString("TOOL_LAUNCH_1"));
      buf.append("<br>");
      buf.append(myRB.getString("TOOL_LAUNCH_2"));
    }
    buf.append("</i>");
    buf.append("</td>");

    buf.append("</tr>");
    buf.append("</table>");

    try
    {
      out.println(buf.toString());
    }
    catch(Throwable e)
    {
      System.out.println("JspWriter.println() failed: " + e);
      e.printStackTrace();
    }
  }

  public String getSelectedNodesString()
  {
    return mySelectedNodes;
  }

  public boolean isListSelected()
  {
    return myListSelected;
  }

  public String getListName()
  {
    return myListName;
  }

  public int getMaxTargets()
  {
    return myMaxNumTargets;
  }

  public int getListID()
  {
    return myListID;
  }

  /**
   * Returns 0 when myNodes is null, so callers need no null test.
   */
  public int getNumNodesSelected()
  {
    return myNodes == null ? 0 : myNodes.size();
  }

  /**
   * Prepares the shared selections for the target page and returns true when it removed list
   * selections. Outside the wizard, the tool and its limits are replaced by the given maxTargets.
   * Any target limit removes lists; a tool selection type of "list" removes nodes and events, and
   * "individual" removes lists.
   */
  public synchronized boolean initTargetSelection(MxObjSelections selections,
      MxLoginBean login, boolean taskWizard, int maxTargets)
  {
    boolean listCleared = false;

    // An existing selection object is kept, so the session's selections survive repeated visits to
    // the page.
    if (mySelections == null)
      mySelections = selections;

    initialize(login);

    if (!taskWizard)
    {
      myTool = null;
      myToolTargetsEvents = false;
      myMaxNumTargets = maxTargets;
      myDefaultTarget = null;
    }

    if (myMaxNumTargets != NO_MAX_TARGETS)
    {
      mySelections.clearByType(MxObj.LIST);
      listCleared = true;
    }

    if (taskWizard && !myToolSelectionType.equalsIgnoreCase(""))
    {
      if (myToolSelectionType.equalsIgnoreCase("list"))
      {
        mySelections.clearByType(MxObj.NODE);
        mySelections.clearByType(MxObj.EVENT);
      }

      if (myToolSelectionType.equalsIgnoreCase("individual"))
      {
        mySelections.clearByType(MxObj.LIST);
        listCleared = true;
      }
    }

    return listCleared;
  }

  /**
   * Enters list mode with the first list's GUID parsed as an int ID. If no view has that ID, list
   * mode is turned off and false is returned. Otherwise two forms of the same window.open call are
   * built. func has each double quote preceded by a backslash and goes into mySelectedNodes; the
   * plain form goes into mySelectedNodesFunc, which displayListBucket writes into an onClick
   * attribute.
   */
  private boolean saveListSelected(MxObjList objList)
  {
    boolean success = true;

    myListSelected = true;
    myListID = Integer.parseInt(objList.get(0).getGuid());
    View view = View.getView(myListID);

    if (view == null)
    {
      success = false;
      myListSelected = false;
    }
    else
    {
      StringBuffer buf;
      StringBuffer func;
      StringBuffer url;
      // Centres the popup on the stored screen size; at 1024x768 that gives top 229 and left 349.
      int top = (myScreenHeight-NODE_LIST_POPUP_HEIGHT) / 2;
      int left = (myScreenWidth-NODE_LIST_POPUP_WIDTH) / 2;

      myListName = view.getDisplayName(myUser.getLocale());

      url = new StringBuffer(100);
      url.append("/mxportal");
      url.append("/taskandjob/queryListSystemNames.jsp?queryID=");
      url.append(myListID);

      func = new StringBuffer(100);
      func.append("window.open(\\\"");
      func.append(url);
      func.append("\\\", \\\"systemNames\\\", \\\"top=");
      func.append(top);
      func.append(",left=");
      func.append(left);
      func.append(",width=");
      func.append(NODE_LIST_POPUP_WIDTH);
      func.append(",height=");
      func.append(NODE_LIST_POPUP_HEIGHT);
      func.append("\\\", true);");

      buf = new StringBuffer(100);
      buf.append("window.open(\"");
      buf.append(url);
      buf.append("\", \"systemNames\", \"top=");
      buf.append(top);
      buf.append(",left=");
      buf.append(left);
      buf.append(",width=");
      buf.append(NODE_LIST_POPUP_WIDTH);
      buf.append(",height=");
      buf.append(NODE_LIST_POPUP_HEIGHT);
      buf.append("\", true);");

      mySelectedNodesFunc = buf.toString();

      buf = new StringBuffer(100);
      buf.append("<a href='javascript:void(0)' onClick='");
      buf.append(func);
      buf.append("'>");
      buf.append(MxHtmlUtil.encodeHtmlEntities(myListName));
      buf.append("</a>");

      mySelectedNodes = buf.toString();
    }
    return success;
  }

  /**
   * Rebuilds the selection from the edited task's query. A query created by the wizard is expanded
   * back into individual systems, and the note is shown when some systems could not be run. Any
   * other query stays a list selection, and the note is shown when the task belongs to another
   * user.
   */
  public synchronized void saveSelectedNodesFromTask()
  {
    myListID = myEditTaskObject.getQueryId();
    MxListToSystemNames names = new MxListToSystemNames(myUser, myListID);
    mySelections.clear();

    if (names.isTaskWizardQuery())
    {
      myListSelected = false;
      List nodeNames = names.executeQuery();

      if (names.getNumOfSystemsActuallyInList() != names.getNumOfSystemsExecutedInList())
        myShowEditTaskMessage = true;

      // A node that cannot be found by node or host name is skipped without a message.
      for (int i = 0; i < nodeNames.size(); i ++)
      {
        try
        {
          MxNode node = myNodeClient.getNodeByNodeOrHostName((String)nodeNames.get(i), false);
          mySelections.addNode(node);
        }
        catch(Throwable e){}
      }
    }
    else
    {
      if (!myEditTaskObject.getTaskOwner().equals(myUser.getMxUser().getNameString()))
          myShowEditTaskMessage = true;

      myListSelected = true;
      myListName = names.getQueryName();
      mySelections.addQuery(myListID);
    }
  }

  /**
   * Clears both selection strings and then captures the selection. Any list in the shared
   * selections puts the wizard into list mode using the first list; otherwise the node selections
   * are filtered to NODE objects and summarized. The only error code returned is LIST_SAVE_ERROR.
   */
  public int saveSelectedNodes()
  {
    MxObjList objList = null;
    int error = NO_SAVE_ERROR;

    mySelectedNodes = "";
    mySelectedNodesFunc = "";

    objList = mySelections.getByType(MxObj.LIST);

    if (objList.size() > 0)
    {
      if (!saveListSelected(objList))
        error = LIST_SAVE_ERROR;
    }
    else
    {
      myListSelected = false;
      myNodes = mySelections.getNodes();
      myNodes = myNodes.getFiltered(MxObj.NODE);

      if (myNodes != null)
      {
        MxNodeString nodeStr = new MxNodeString(myScreenWidth, myScreenHeight);
        nodeStr.setSafeQuotes(true);
        mySelectedNodes = nodeStr.saveSelectedNodesString(myNodes, NODE_STRING_MAX_LENGTH, null);
      }
    }

    return error;
  }

  /**
   * Writes two parallel script arrays in myNodes order: the display names, which are host names or
   * the object name when the host name is empty, and the object IDs. For two nodes this gives
   * systemNames = ["a","b"]; with no trailing comma.
   */
  public void dumpSelectedSystemsArrays(JspWriter out)
  {
    StringBuffer buf = new StringBuffer();
    buf.append("var systemNames = new Array();");
    buf.append("systemNames = [");

    for (int i = 0; i < myNodes.size(); i++)
    {
      String hostname = myNodes.get(i).getMxNode().getHostName();
      if ((hostname == null) || (hostname.equalsIgnoreCase("")))
        hostname = myNodes.get(i).getMxNode().getObjectID().getObjectName().toString();

      buf.append("\"");
      // Names pass through escapeJs; object IDs are written without escaping.
      buf.append(escapeJs(hostname));
      buf.append("\"");

      if((i+1) < myNodes.size())
        buf.append(",");
    }
    buf.append("];");

    buf.append("var systemGUIDs = new Array();");
    buf.append("systemGUIDs = [");

    for (int i = 0; i < myNodes.size(); i++)
    {
      MxObj node = myNodes.get(i);

      buf.append("\"");
      buf.append(node.getMxNode().getObjectID());
      buf.append("\"");

      if((i+1) < myNodes.size())
        buf.append(",");
    }
    buf.append("];");

    try
    {
      out.println(buf.toString());
    }
    catch(Throwable e)
    {
      System.out.println("JspWriter.println() failed: " + e);
      e.printStackTrace();
    }
  }

  /**
   * Returns true for every tool except a web-launch tool whose getAcceptsTargets is false; with no
   * tool it returns true as well.
   */
  public boolean toolAcceptsTargets()
  {
    boolean requires = true;

    if(getToolType()==TOOL_TYPE_WEBLAUNCH)
    {
      MxWebLaunchTool wt = (MxWebLaunchTool)myTool;
      requires = wt.getAcceptsTargets();
    }

    return requires;
  }

  public String getToolName()
  {
    return myTool_i18n.getName();
  }

  /**
   * Drops every newline, carriage return and tab and keeps all other characters, so "a\n\tb"
   * becomes "ab".
   */
  private String cleanString(String text)
  {
    StringBuffer newText = new StringBuffer();
    char ch;

    for(int i = 0; i < text.length(); i++)
    {
      ch = text.charAt(i);

      if(ch != '\n' && ch != '\r' && ch != '\t')
        newText.append(ch);
    }

    return newText.toString();
  }

  public String getToolDescription()
  {
    return cleanString(myTool_i18n.getDescription());
  }

  public String getToolComment()
  {
    return myTool_i18n.getComment();
  }

  public String getException()
  {
    return myToolError;
  }

  /**
   * Creates the query enumerator for the current user. The result is true unless the constructor
   * throws, since a constructor cannot return null.
   */
  public boolean initializeViewTree()
  {
    String METHOD_NAME = "initializeViewTree()";
    myDebug.enter(METHOD_NAME);

    myQueryEnumerator = new QueryEnumerator(myUser.getMxUser());

    myDebug.exit(METHOD_NAME);
    return myQueryEnumerator != null;
  }

  /**
   * Requires initializeViewTree to have run first. The listener writes the lists of the given type
   * straight to out, limited to the current selection's query context.
   */
  public void dumpViewList(JspWriter out, String listType)
  {
    String METHOD_NAME = "dumpViewList()";
    myDebug.enter(METHOD_NAME);

    myQueryListener = new MxTaskWizardQueryListener(myUser, listType,
      myUser.getLocale().getLanguage(), out);
    myQueryListener.setQueryContext(mySelections.getQueryContext());
    myQueryEnumerator.enumerate(myQueryListener);

    myDebug.exit(METHOD_NAME);
  }

  /**
   * The only restriction checked is a limit on the number of targets.
   */
  public boolean getToolHasRestrictions()
  {
    boolean restrictions = false;

    if (myMaxNumTargets != NO_MAX_TARGETS)
      restrictions = true;

    return restrictions;
  }

  /**
   * Copies the entered parameter strings, in order, into the command tool's argument list. Other
   * tool types and a null array leave the parameters untouched. The cast needs a
   * CommandToolParameters object, which executeTask and saveTask create first when none is set.
   */
  private void saveMxParameterArgs(MxTaskScheduleParams scheduleParams)
  {
    String[] args = scheduleParams.getMxParameterStrings();

    if(args==null)
      return;

    switch(getToolType())
    {
    case TOOL_TYPE_MSA:
    case TOOL_TYPE_SSA:
    case TOOL_TYPE_APPLAUNCH:
    {
      CommandToolParameters toolParams = (CommandToolParameters)myTaskUserParameters;
      List argList = new Vector();

      for (int i = 0; i < args.length; i++)
        argList.add(args[i]);

      toolParams.setArgumentValues(argList);
      break;
    }

    default:
      break;
    }
  }

  /**
   * Checks the tool, time filter and targets, builds a runnable task from the tool and adds
   * parameters, targets and creator. A web-launch tool is handed to its action; any other tool is
   * previewed and run, with the job ID kept for getNewJobID. It returns one of the result codes.
   */
  public int executeTask(MxTaskScheduleParams scheduleParams)
  {
    myToolError = ""; //reset error message
    MxRunnableTask previewTool = null;
    MxRunnableTask runTask = null;

    int toolType = getToolType();

    //make sure the tool, time filter and targets are still valid
    int error = isTaskReadyForSave(scheduleParams);
    if (error != NO_SAVE_ERROR) return error;

    try
    {
      // If the factory throws, its message is recorded for the page and runTask stays null, which
      // leads to GENERIC_ERROR below.
      runTask = MxRunnableTaskFactory.getInstance(myTool);
    }
    catch(Throwable e)
    {
      System.out.println("MxRunnableTaskFactory.getInstance() failed: " + e);
      e.printStackTrace();
      MxTaskAndJobMessages msgs = myTaskAndJob.getMessages();
      msgs.setMessageType(3);
      msgs.setMessage(e.getLocalizedMessage());
    }

    if (runTask==null)
      return GENERIC_ERROR;

    // Only command-style tools get a new empty parameter object; for other types a null value is
    // passed to setToolParameters unchanged.
    if (myTaskUserParameters== null)
    {
      switch(toolType)
      {
      case TOOL_TYPE_MSA:
      case TOOL_TYPE_SSA:
      case TOOL_TYPE_APPLAUNCH:
        myTaskUserParameters = new CommandToolParameters();
        break;

      default:
        break;
      }
    }

    // The X display location is set for every tool type; parameters are copied before being
    // attached to the runnable.
    runTask.setXDisplay(scheduleParams.getXWindowLoc());
    saveMxParameterArgs(scheduleParams);
    runTask.setToolParameters(myTaskUserParameters);

    if (!myListSelected)
    {
      try
      {
        // Each saved node is added by GUID; a failure on any node aborts the whole run with
        // GENERIC_ERROR.
        for (int i = 0; i < myNodes.size(); i++)
        {
          MxGUID guid = new MxGUID(myNodes.get(i).getGuid());
          MxObjectID oID = new MxObjectID(guid);
          runTask.addRawTarget(oID);
        }
      }
      catch(Throwable e)
      {
        MxTaskAndJobMessages msgs = myTaskAndJob.getMessages();
        msgs.setMessageType(3);
        msgs.setMessage(e.getLocalizedMessage());
        myToolError = e.getLocalizedMessage();
        return GENERIC_ERROR;
      }
    }
    else  //ensure query still has values associated to it.
    {
      MxListToSystemNames names = new MxListToSystemNames(myUser, myListID);
      List nodes = names.executeQuery();
      // An empty list stops the run with a localized message; a non-empty list is attached by its
      // ID rather than by its members.
      if (nodes.size() == 0)
      {
        MxTaskAndJobMessages msgs = myTaskAndJob.getMessages();
        msgs.setMessageType(3);
        msgs.setMessage(myRB.getString("NO_NODES_IN_LIST_ERROR_2"));
        return GENERIC_ERROR;
      }

      myDebug.log(10, "View Name == " + myListName + " - ADDING VIEW ID");
      runTask.setQueryId(myListID);
    }

    // The current user is recorded as creator only when the runnable does not already name one.
    if (runTask.getCreatedBy() == null)
      runTask.setCreatedBy(myUser.getUser());

    // Web-launch tools are not run on the server. The runnable task is handed to the matching
    // action, whose run the server previews for the user's rights, and the page launches it later
    // through getWebLaunchScriptToLaunch.
    if(toolType==TOOL_TYPE_WEBLAUNCH)
    {
      MxAction mact;

      mact = myActionList.getById(myToolGUID.toString());
      try
      {
        mact.setRunnableWebLaunchTask(myUser, (MxRunnableWebLaunchTask)runTask);
      }
      catch(Throwable e)
      {
        myToolError = e.getLocalizedMessage();
        return GENERIC_ERROR;
      }
      return NO_SAVE_ERROR;
    }

    try
    {
      // A preview failure returns before runTool is reached, so nothing runs.
      previewTool = myTaskClient.previewTool(runTask);
    }
    catch(Throwable e)
    {
      MxTaskAndJobMessages msgs = myTaskAndJob.getMessages();
      msgs.setMessageType(3);
      msgs.setMessage(e.getLocalizedMessage());
      myToolError = e.getLocalizedMessage();
      return GENERIC_ERROR;
    }

    try
    {
      // Keeps the job ID for getNewJobID; a failure records its message and returns GENERIC_ERROR.
      myJobID = myTaskClient.runTool(runTask);
    }
    catch(Throwable e)
    {
      System.out.println("myTaskClient.runTool() failed: " + e);
      e.printStackTrace();
      MxTaskAndJobMessages msgs = myTaskAndJob.getMessages();
      msgs.setMessageType(3);
      msgs.setMessage(e.getLocalizedMessage());
      myToolError = e.getLocalizedMessage();
      return GENERIC_ERROR;
    }

    return NO_SAVE_ERROR;
  }

  /**
   * Returns the launch script from the action that executeTask gave the web-launch runnable to; it
   * is meaningful only after such a run.
   */
  public String getWebLaunchScriptToLaunch()
  {
    MxAction mact;

    mact = myActionList.getById(myToolGUID.toString());
    return mact.getScriptToLaunch();
  }

  /**
   * Read-once: the first call after a run returns the job ID, and later calls return "".
   */
  public String getNewJobID()
  {
    String jobID = "";
    if (myJobID != null)
    {
      jobID = myJobID;
      myJobID = null;
    }
    return jobID;
  }

  /**
   * Read-once like getNewJobID; if converting the ID to text fails, "" is returned and the ID is
   * still cleared.
   */
  public String getNewTaskID()
  {
    String taskID = "";
    if (myTaskID != null)
    {
      try{taskID = myTaskID.toString();}catch(Throwable e){}
      myTaskID = null;
    }
    return taskID;
  }

  /**
   * Returns the tool-defined index of the parameter at this position in myParameterList.
   */
  public int getIndex(int index)
  {
    return myParameterList[index].getIndex();
  }

  public String getPrompt(int index)
  {
    return myTool_i18n.getPrompt(index);
  }

  /**
   * Returns true when any of the parameters counted by getParameterLen is required; the loop
   * checks all of them.
   */
  public boolean toolHasRequiredParams()
  {
    int len = getParameterLen();
    boolean hasReqParam = false;

    for(int i = 0; i < len; i++)
    {
      if (getReqField(i))
        hasReqParam = true;
    }
    return hasReqParam;
  }

  public String getToolCommand()
  {
    return myCommandTool.getCommandLine();
  }

  /**
   * Assembles the stdout hint from resource strings: STDOUT_TEXT_3, STDOUT_TEXT_1 and
   * STDOUT_TEXT_2 when the tool saves its output to the log, or else STDOUT_TEXT_4 and
   * STDOUT_TEXT_1.
   */
  public String getStdout()
  {
    String endText = myRB.getString("STDOUT_TEXT_1");
    String endText2 = null;
    StringBuffer msg = new StringBuffer();

    if (myCommandTool.getSaveOutputToLog())
    {
      endText2 = myRB.getString("STDOUT_TEXT_2");

      msg.append(myRB.getString("STDOUT_TEXT_3"));
      msg.append(" ");
      msg.append(endText);
      msg.append(" ");
      msg.append(endText2);
    }
    else
    {
      msg.append(myRB.getString("STDOUT_TEXT_4"));
      msg.append(" ");
      msg.append(endText);
    }

    return msg.toString();
  }

  public boolean haveStdout()
  {
    return "stdout".equals(myCommandTool.getCommandType());
  }

  /**
   * Casts without a check, so this works only for MSA tools; the manager node "CMS", in any case,
   * is replaced by its localized name.
   */
  public String getExecutionNode()
  {
    MxMSACommandTool msaTool = (MxMSACommandTool) myTool;
    String exeNode = msaTool.getMsaManagerNode();
    if (exeNode.equalsIgnoreCase("CMS")) exeNode = myRB.getString("CMS");
    return exeNode;
  }

  /**
   * The first matching instanceof test decides the type, in the order MSA, SSA, app-launch,
   * automation, web-launch.
   */
  public int getToolType()
  {
    if (myTool == null)
      return TOOL_TYPE_UNKNOWN;
    if (myTool instanceof MxMSACommandTool)
      return TOOL_TYPE_MSA;
    if (myTool instanceof MxSSACommandTool)
      return TOOL_TYPE_SSA;
    if (myTool instanceof MxAppLaunchTool)
      return TOOL_TYPE_APPLAUNCH;
    if (myTool instanceof MxAutomationTool)
      return TOOL_TYPE_AUTOMATION;
    if (myTool instanceof MxWebLaunchTool)
      return TOOL_TYPE_WEBLAUNCH;
    return TOOL_TYPE_UNKNOWN;
  }

  /**
   * Returns "<TOOL_WILL> <run scope>" and, when the command type is non-empty, " <IT_WILL>
   * <command type text>". An unrecognized command type leaves that text empty.
   */
  public String getToolBehavior()
  {
    String toolTypeString = "";
    String commandTypeString = "";
    String commandType = myCommandTool.getCommandType();

    if (myTool instanceof MxMSACommandTool)
      toolTypeString = myRB.getString("EXE_ON_SINGLE");

    if (myTool instanceof MxSSACommandTool)
      toolTypeString = myRB.getString("EXE_ON_MULTI");

    if ("x-window".equals(commandType))
      commandTypeString = myRB.getString("IS_X_WINDOW");

    if ("stdout".equals(commandType))
      commandTypeString = myRB.getString("IS_STDOUTPUTS");

    if ("restart".equals(commandType))
      commandTypeString = myRB.getString("IS_RESTART");

    if ("launch".equals(commandType))
      commandTypeString = myRB.getString("LAUNCH_ONLY");

    StringBuffer buf = new StringBuffer();
    buf.append(myRB.getString("TOOL_WILL"));
    buf.append(" ");
    buf.append(toolTypeString);

    if (!commandType.equalsIgnoreCase(""))
    {
      buf.append(" ");
      buf.append(myRB.getString("IT_WILL"));
      buf.append(" ");
      buf.append(commandTypeString);
    }

    return buf.toString();
  }

  private String getToolDefaultTarget()
  {
    return myTool.getDefaultTarget();
  }

  /**
   * Used by getCustomParamPage and callable from pages; custom pages replace the default parameter
   * page.
   */
  public synchronized boolean toolHasCPPs()
  {
    return (myCustomParamPages.size() > 0);
  }

  /**
   * The parameter step of a tool that takes a data model: its first custom parameter page, which
   * hands the model to setTaskUserParameters; null when the tool has none.
   */
  public synchronized String getCustomParamPage()
  {
    return toolHasCPPs() ? "/mxportal" + myCustomParamPages.get(0) : null;
  }

  /**
   * Returns false for any tool that is not command-style, because myCommandTool is null for those.
   */
  public boolean isXwindow()
  {
    if(myCommandTool == null)
      return false;

    return "x-window".equals(myCommandTool.getCommandType());
  }

  /**
   * Returns 0 whenever the tool has custom pages, because those pages collect the parameters. A
   * tool with 3 parameters and one custom page therefore reports 0.
   */
  public int getParameterLen()
  {
    int numParams = 0;

    if(myCustomParamPages.size()==0)
      numParams = myParameterList.length;

    return numParams;
  }

  public boolean getReqField(int index)
  {
    return myParameterList[index].getRequired();
  }

  /**
   * Writes aParam with 1 for each required parameter and 0 for each optional one, and returns
   * whether any is required. Required, optional, required gives aParam = [1,0,1]; and true.
   */
  public boolean dumpReqParamString(JspWriter out)
  {
    int length = getParameterLen();
    StringBuffer buf = new StringBuffer();
    boolean reqFields = false;

    buf.append("var aParam = new Array();");
    buf.append("aParam = [");

    for (int i = 0; i < length; i++)
    {
      if (getReqField(i))
      {
        reqFields = true;
        buf.append("1");
      }
      else
        buf.append("0");

      if (i != length-1)
        buf.append(",");
    }

    buf.append("];");

    try
    {
      out.println(buf.toString());
    }
    catch(Throwable e)
    {
      System.out.println("out.println() failed: " + e);
      e.printStackTrace();
    }

    return reqFields;
  }

  /**
   * In edit mode the task keeps its own ID and is modified; a new task is added and the returned
   * ID is recorded. On failure the exception text becomes the page message and false is returned.
   */
  private boolean storeTask(TaskObject taskObj)
  {
    boolean success = true;
    MxTaskAndJobMessages msgs = myTaskAndJob.getMessages();

    try
    {
      if(myIsEditing)
      {
        myTaskID = taskObj.getObjectID();
        myTaskClient.modifyScheduledTask(taskObj);
      }
      else
        myTaskID = myTaskClient.addScheduledTask(taskObj);
    }
    catch(Throwable e)
    {
      System.out.println("New or Edited storeTask() failed: " + e);
      e.printStackTrace();
      msgs.setMessageType(3);
      msgs.setMessage(e.getLocalizedMessage());
      success = false;
    }

    return success;
  }

  protected boolean authorizeTask(TaskObject taskObj, String user, boolean chosenSystems)
  {
    boolean success = true;
    MxRunnableTask runnable = null;

    if(taskObj.getIsSystemDefined())
      return true;  //System Defined tasks are always authorized

    try
    {
      // The runnable is built from the task object itself, so its stored parameters, query and
      // owner are part of what is previewed.
      runnable = MxRunnableTaskFactory.getInstance(taskObj);
    }
    catch(Throwable e)
    {
      success = false;
    }

    if (success)
    {
      try
      {
        // Authorization is tested by previewing the task's runnable, either as the current user or
        // as the named user. Any failure, including failure to build the runnable, yields false.
        // The systems chosen for the task being saved (not a list the user picked) are checked one by
        // one, as a run takes them; a stored task run now is checked on the task alone.
        for (int i = 0; chosenSystems && !myListSelected && i < myNodes.size(); i++)
          runnable.addRawTarget(new MxObjectID(new MxGUID(myNodes.get(i).getGuid())));
        if (user == null)
          myTaskClient.previewTool(runnable);
        else
        {
          // A named user is checked by previewing the runnable for that user rather than for the
          // current login.
          MxUserName userName = new MxUserName(user);
          myTaskClient.previewToolForUser(runnable, userName);
        }
      }
      catch(Throwable e)
      {
        success = false;
      }
    }

    return success;
  }

  /**
   * Saves myNodes under the given name and returns the new list ID. A null or empty name returns 0
   * without creating anything. Any existing query with that name is removed first, and failures in
   * that removal are ignored.
   */
  private int createList(MxTaskScheduleParams scheduleParams, String name)
  {
    int listID = 0;

    if(name==null || name.equalsIgnoreCase(""))
      return listID;

    List mxNodes = new Vector();

    for(int i=0; i<myNodes.size(); i++)
    {
      mxNodes.add(myNodes.get(i).getMxNode());
    }

    //Remove any existing query with this name before creating the list.
    try{myQueryClient.removeQuery(name, myUser.getLocale());}catch(Throwable e){}

    MxSystemListCreator listCreator = new MxSystemListCreator();
    listID = listCreator.saveSystemsToList(myUser,
      name, mxNodes, true, false);

    return listID;
  }

  /**
   * A list that cannot be fetched counts as already gone and gives true; only a failed removal
   * gives false.
   */
  private boolean deleteList(String name)
  {
    boolean success = true;

    try
    {
      myQueryClient.getQuery(name);
    }
    catch(Throwable e)
    {
      return success;
    }

    try
    {
      myQueryClient.removeQuery(name, myUser.getLocale());
    }
    catch(Throwable e)
    {
      System.out.println("myQueryClient.removeQuery() failed: " + e);
      e.printStackTrace();
      success = false;
    }

    return success;
  }

  /**
   * Saves myNodes as "<task name> <QUERY>". For an edit the existing list of that name is
   * replaced; a new task gets a numbered name when it is taken.
   */
  private int createList(MxTaskScheduleParams scheduleParams)
  {
    int listID = 0;
    List mxNodes = new Vector();

    for(int i=0; i<myNodes.size(); i++)
    {
      mxNodes.add(myNodes.get(i).getMxNode());
    }
    MxSystemListCreator listCreator = new MxSystemListCreator();

    String queryName = scheduleParams.getTaskName() + " " + myRB.getString("QUERY");

    if (myIsEditing)
      queryName = getNewQueryNameForEdit(queryName);
    else
      queryName = getNewQueryName(queryName);

    listID = listCreator.saveSystemsToList(myUser,
     queryName, mxNodes, true, false);

    return listID;
  }

  /**
   * Removes any existing query with this name so it can be reused, and returns the name unchanged.
   */
  private String getNewQueryNameForEdit(String queryName)
  {
    Query q = null;

    try {q = myQueryClient.getQuery(queryName);}
    catch(Throwable e)
    {
      System.out.println("myQueryClient.getQuery() failed: " + e);
      e.printStackTrace();
    }

    if(q!=null)
    {
      try
      {
        myQueryClient.removeQuery(queryName, myUser.getLocale());
      }
      catch(Throwable e)
      {
        System.out.println("myQueryClient.removeQuery() failed: " + e);
        e.printStackTrace();
      }
    }

    return queryName;
  }

  /**
   * Tries the base name and then adds 1, 2 and so on. If "Backup Query" and "Backup Query 1"
   * exist, the result is "Backup Query 2". A null result or any exception from getQuery ends the
   * search.
   */
  private String getNewQueryName(String queryName)
  {
    boolean uniqueFound = false;

    int i=1;
    String nameToTry = queryName;
    Query q = null;

    while (!uniqueFound)
    {
      try
      {
        q = myQueryClient.getQuery(nameToTry);

        if (q == null)
          uniqueFound = true;
        else
          nameToTry = queryName + ' ' + (i++);
      }
      catch(Throwable e)
      {
        uniqueFound = true;
      }
    }

    return nameToTry;
  }

  /**
   * Checks in order that the tool still exists, that any named time filter is defined and that the
   * chosen list or every chosen system is still defined. It returns the code of the first failure
   * after setting its message.
   */
  private int isTaskReadyForSave(MxTaskScheduleParams scheduleParams)
  {
    MxTaskAndJobMessages msgs = myTaskAndJob.getMessages();
    msgs.setMessageType(3);
    StringBuffer msg = new StringBuffer();

    //check if tool still exists
    if(!toolStillExists(myToolGUID))
    {
      msg.append(myRB.getString("TOOL_DELETE_1"));
      msg.append(" '");
      msg.append(myTool.getNameString());
      msg.append("' ");
      msg.append(myRB.getString("TOOL_DELETE_2"));
      msgs.setMessage(msg.toString());
      return TOOL_SAVE_ERROR;
    }

    //check time filter still exists
    String filterName = scheduleParams.getFilterName();
    if (filterName!=null)
    {
      List timeFilters = null;
      boolean found = false;

      try
      {
        timeFilters = myTaskClient.getTimeFilterList();
      }
      catch(Throwable e)
      {
        msg.append(myRB.getString("TF_ERROR_1"));
        msg.append(" '");
        msg.append(filterName);
        msg.append("' ");
        msg.append(myRB.getString("TF_ERROR_2"));
        msgs.setMessage(msg.toString());
        return TIME_FILTER_SAVE_ERROR;
      }

      for (int i = 0; i < timeFilters.size(); i++)
      {
        TimeFilter filter = (TimeFilter)timeFilters.get(i);

        // Time filter names are compared without regard to case.
        if (filter.getName().equalsIgnoreCase(filterName))
          found = true;
      }

      if (!found)
      {
        msg.append(myRB.getString("TF_ERROR_1"));
        msg.append(" '");
        msg.append(filterName);
        msg.append("' ");
        msg.append(myRB.getString("TF_ERROR_2"));
        msgs.setMessage(msg.toString());
        return TIME_FILTER_SAVE_ERROR;
      }
    }

    //make sure the list still exists
    if (myListSelected)
    {
      try
      {
        myQueryClient.getQuery(myListID);
      }
      catch(Throwable e)
      {
        // A deleted list ends list mode and empties the shared selections, so the user must choose
        // targets again.
        myListSelected = false;
        mySelections.clear();

        msg.append(myRB.getString("ERROR_LIST_3"));
        msg.append(" '");
        msg.append(myListName);
        msg.append("' ");
        msg.append(myRB.getString("ERROR_LIST_4"));
        msgs.setMessage(msg.toString());
        return LIST_SAVE_ERROR;
      }
    }
    else //check if selected nodes still exist
    {
      boolean error = false;
      MxNode node;

      // Every node is checked before reporting, and undefined ones are removed from the shared
      // selections but not from myNodes. A lookup exception counts as an error without removing
      // the node.
      for (int i = 0; i < myNodes.size(); i++)
      {
        node = myNodes.get(i).getMxNode();
        MxNodeName name = node.getName();

        try
        {
          if (!myNodeClient.isDefinedNodeName(name))
          {
            error = true;
            mySelections.removeNode(node);
          }
        }
        catch(Throwable e)
        {
          error = true;
        }
      }

      if (error)
      {
        msg.append(myRB.getString("ERROR_NODE_1"));
        msgs.setMessage(msg.toString());
        return NODE_SAVE_ERROR;
      }
    }

    return NO_SAVE_ERROR;
  }

  /**
   * Validates and then builds the schedule. A new task gets a list (unless one was chosen), a
   * TaskObject, an authorization check and a single store. An edited task goes through a temporary
   * list so that its real list can be rebuilt under the same name. Finally, "run now" starts the
   * stored task.
   */
  public int saveTask(MxTaskScheduleParams scheduleParams)
  {
    ScheduleObject schedule;
    MxTaskAndJobMessages msgs = myTaskAndJob.getMessages();
    TaskObject taskObj;
    int error = isTaskReadyForSave(scheduleParams);
    StringBuffer errorMsg = new StringBuffer();

    if (error != NO_SAVE_ERROR) return error;

    // As in executeTask, only command-style tools get an empty parameter object; an automation
    // tool's component casts the task's parameters to its own model.
    if (myTaskUserParameters == null && myCommandTool != null)
      myTaskUserParameters = new CommandToolParameters();

    // The parameters must be complete before createTask copies them into the task object.
    saveMxParameterArgs(scheduleParams);
    schedule = createScheduleInfo(scheduleParams);

    if (!myIsEditing)
    {
      //1. create a list if no list is selected
      if (!myListSelected)
        myListID = createList(scheduleParams);

      //2. then create a task as per scheduleParams and new list
      taskObj = createTask(null,scheduleParams,myListID,schedule);
      if(taskObj==null)
        return GENERIC_ERROR;

      //3. then authorize; if OK, store
      if (!authorizeTask(taskObj,scheduleParams.getNewOwner(), true))
      {
        msgs.setMessageType(3);

        if (scheduleParams.getNewOwner() == null)
          errorMsg.append(myRB.getString("NO_AUTH_ERROR_4"));
        else
        {
          errorMsg.append(myRB.getString("NO_AUTH_ERROR_2"));
          errorMsg.append(" '");
          errorMsg.append(scheduleParams.getNewOwner());
          errorMsg.append("' ");
          errorMsg.append(myRB.getString("NO_AUTH_ERROR_3"));
        }

        msgs.setMessage(errorMsg.toString());
        return AUTHORIZATION_ERROR;
      }

      if (!storeTask(taskObj))
        return GENERIC_ERROR;
    }
    else //editing old task
    {
      //0. if no list is selected, create a temporary list
      if (!myListSelected)
        myListID = createList(scheduleParams, "temp");
      //1. update the existing task
      taskObj = createTask(myEditTaskObject,scheduleParams, myListID, schedule);
      if(taskObj==null)
        return GENERIC_ERROR;

      //2. authorize, then store
      boolean authorized = authorizeTask(taskObj,scheduleParams.getNewOwner(), true);

      if (!authorized)
      {
        msgs.setMessageType(3);
        if (scheduleParams.getNewOwner() == null)
          errorMsg.append(myRB.getString("NO_AUTH_ERROR_4"));
        else
        {
          errorMsg.append(myRB.getString("NO_AUTH_ERROR_2"));
          errorMsg.append(" '");
          errorMsg.append(scheduleParams.getNewOwner());
          errorMsg.append("' ");
          errorMsg.append(myRB.getString("NO_AUTH_ERROR_3"));
        }

        msgs.setMessage(errorMsg.toString());
        return AUTHORIZATION_ERROR;
      }

      if (!storeTask(taskObj))
        return GENERIC_ERROR;

      //3. create the real list for the selected systems
      if (!myListSelected)
        myListID = createList(scheduleParams);

      //4. point the task at the new list and store it again, then delete the temporary list
      if (!myListSelected)
      {
        taskObj = createTask(myEditTaskObject,scheduleParams, myListID, schedule);
        if (!storeTask(taskObj))
          return GENERIC_ERROR;
      }

      if (!myListSelected)
        deleteList("temp");

    }

    //launch if applicable
    if (scheduleParams.getRunNow())
    {
      try
      {
        myJobID = myTaskClient.manuallyRunTask(myTaskID);
      }
      catch(Throwable e)
      {
        System.out.println("myTaskClient.manuallyRunTask() failed: " + e);
        e.printStackTrace();
        msgs.setMessageType(3);
        msgs.setMessage(e.getLocalizedMessage());
        error = GENERIC_ERROR;
      }
    }

    return error;
  }

  public TaskUserParameters getTaskUserParameters()
  {
    return myTaskUserParameters;
  }

  public void setTaskUserParameters(TaskUserParameters params)
  {
    myTaskUserParameters = params;
  }

  /**
   * Always sets the interval type. For a run-once schedule only the date and time are set.
   * Otherwise it sets the interval, the execution day (day of week for WEEKLY, day of month for
   * MONTHLY), the run time, the stop time and the run limit.
   */
  private void saveTaskPeriodicalSchedule(ScheduleObject theSchedule, MxTaskScheduleParams scheduleParams)
  {
    Calendar cal=null;

    theSchedule.setIntervalType(scheduleParams.getIntervalType());

    if(scheduleParams.getIsRunOnce())
    {
     cal = scheduleParams.getIntervalTime();
      if(cal != null)
        theSchedule.setTimeAndDateShouldRunAt(cal);
    }
    else
    {
      theSchedule.setInterval(scheduleParams.getInterval());

      if(scheduleParams.getIntervalType() == ScheduleIntervals.WEEKLY)
        theSchedule.setExecutionDay(scheduleParams.getIntervalDOW());
      else if(scheduleParams.getIntervalType() == ScheduleIntervals.MONTHLY)
        theSchedule.setExecutionDay(scheduleParams.getIntervalDOM());

      cal = scheduleParams.getIntervalTime();

      if (cal != null)
      {
        // RUN_ONLY_ONCE_AT keeps the full date and time; other interval types keep only the time
        // of day.
        if (scheduleParams.getIntervalType() == ScheduleIntervals.RUN_ONLY_ONCE_AT)
          theSchedule.setTimeAndDateShouldRunAt(cal);
        else
          theSchedule.setTimeShouldRunAt(cal);
      }

      if (scheduleParams.getUseRunUntilDateTime())
        theSchedule.setWhenToStop(scheduleParams.getRunUntilDateTime());
      else
      {
        Calendar c = Calendar.getInstance();

        // reset the calendar to the 01/01/1970
        c.setTimeInMillis(0);
        theSchedule.setWhenToStop(c);
      }

      if (scheduleParams.getUseMaxRunCount())
        theSchedule.setMaxRunCount(scheduleParams.getMaxRunCount());
      else  //0 means no maximum number of runs
        theSchedule.setMaxRunCount(0);
    }
  }

  /**
   * For an edit the task's existing schedule object is changed in place; a new task gets a new
   * one. Only PERIODIC schedules receive interval details. The time filter is enabled exactly when
   * a filter name is given.
   */
  private ScheduleObject createScheduleInfo(MxTaskScheduleParams scheduleParams)
  {
    ScheduleObject theSchedule = null;

    if (myIsEditing)
      theSchedule = myEditTaskObject.getSchedule();
    else
     theSchedule = new ScheduleObject();

    theSchedule.setScheduleType(scheduleParams.getScheduleType());
    theSchedule.setShouldRunOnStartup(scheduleParams.getStartWithCMS());
    theSchedule.setScheduleIsDisabled(scheduleParams.getTaskDisabled());

    switch(scheduleParams.getScheduleType())
    {
    case ScheduleTypesIfc.PERIODIC:
      saveTaskPeriodicalSchedule(theSchedule, scheduleParams);
      break;

    default:
      break;
    }

    if(scheduleParams.getFilterName()!=null )
    {
      theSchedule.setTimeFilterName(scheduleParams.getFilterName());
      theSchedule.setIsTimeFilterEnabled(true);
    }
    else
      theSchedule.setIsTimeFilterEnabled(false);

    return theSchedule;
  }

  /**
   * Fills the given task, or a new one, with name, query ID, schedule and parameters. Owner and
   * creator are set only for tasks that are not system-defined: the owner defaults to the current
   * user, and the creator is set only when missing. Only a new task gets the tool. An invalid name
   * sets a localized message and returns null.
   */
  private TaskObject createTask(TaskObject oldTaskObj, MxTaskScheduleParams params,
      int queryID, ScheduleObject theSchedule)
  {
    TaskObject taskObj = oldTaskObj;
    MxTaskAndJobMessages msgs = myTaskAndJob.getMessages();

    if (taskObj == null)
      taskObj = new TaskObject();

    //setName may reject the task name with an InvalidTaskNameException
    try
    {
      taskObj.setName(params.getTaskName());
      taskObj.setQueryId(queryID);
      taskObj.setSchedule(theSchedule);
      taskObj.setToolParameters(myTaskUserParameters);

      if (!taskObj.getIsSystemDefined())
      {
        String newOwner = params.getNewOwner();

        if (newOwner == null)
          newOwner = myUser.getMxUser().getNameString();

        taskObj.setTaskOwner(newOwner);

        if (taskObj.getCreatedBy() == null)
          taskObj.setCreatedBy(newOwner);
      }

      if(oldTaskObj==null) //only a new task gets the tool set
        taskObj.setMxTool(myTool);
    }
    catch(InvalidTaskNameException e)
    {
      e.setLocale(myUser.getLocale());
      msgs.setMessageType(3);
      msgs.setMessage(e.getLocalizedMessage());
      taskObj = null;
    }
    return taskObj;
  }

  /**
   * Maps the request's scheduleType to a radio button: null or "once" gives run once, known values
   * give their button and anything else gives manual. The script falls back to the run-once button
   * if the element is missing, clicks it and then restores the field values.
   */
  public void dumpSelectedScheduleTypeRadioButton(HttpServletRequest request, JspWriter out)
  {
    String scheduleType = request.getParameter("scheduleType");
    StringBuffer buf = new StringBuffer();

    buf.append("var radio = null;");

    if (scheduleType == null || scheduleType.equalsIgnoreCase("once"))
    {
      buf.append("radio = document.getElementById('runOnceBtn');");
    }
    else if(scheduleType.equalsIgnoreCase("periodical"))
    {
      buf.append("radio = document.getElementById('runPeriodicallyBtn');");
    }
    else if(scheduleType.equalsIgnoreCase("meetCriteria"))
    {
      buf.append("radio = document.getElementById('meetCriteriaBtn');");
    }
    else if(scheduleType.equalsIgnoreCase("notMeetCriteria"))
    {
      buf.append("radio = document.getElementById('notMeetCriteriaBtn');");
    }
    else //default manual
    {
      buf.append("radio = document.getElementById('manualBtn');");
    }

    buf.append("if (radio == null)");
    buf.append("{");
    buf.append("radio = document.getElementById('runOnceBtn');");
    buf.append("}");

    buf.append("radio.click();");

    try
    {
      out.println(buf.toString());
    }
    catch(Throwable e)
    {
      System.out.println("out.println() failed: " + e);
      e.printStackTrace();
    }

    dumpScheduleTypeDetails(scheduleType, request, out);
  }

  // Escapes a request value for use inside a single-quoted script string.
  private static String escapeJs(String value)
  {
    if (value == null)
      return "null";

    StringBuffer escaped = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char ch = value.charAt(i);
      if (ch == '\\' || ch == '\'' || ch == '"' || ch == '<' || ch == '>' || ch == '&' || ch < 0x20)
        escaped.append("\\u").append(String.format("%04x", (int)ch));
      else
        escaped.append(ch);
    }
    return escaped.toString();
  }

  /**
   * Writes script that puts the values from the request back into the schedule fields, so a
   * redisplayed page shows what was entered. A null type writes nothing.
   */
  private void dumpScheduleTypeDetails(String scheduleType, HttpServletRequest request,
    JspWriter out)
  {
    String amPm = null;
    StringBuffer buf = new StringBuffer();

    if (scheduleType == null)
      return;

    buf.append("var element = null;");

    if (scheduleType.equalsIgnoreCase("periodical"))
    {
      buf.append("element = document.getElementById('interval');");
      buf.append("element.value = '");
      buf.append(escapeJs(request.getParameter("interval")));
      buf.append("';");

      // A missing or non-numeric intervalType makes parseInt throw out of this method.
      int intervalType = Integer.parseInt(request.getParameter("intervalType"));
      buf.append("element = document.getElementById('intervalType');");
      buf.append("element.value = ");
      buf.append(intervalType);
      buf.append(";");

      buf.append("displayMorePeriodical();");

      // Cases 2, 3 and 4 fill the day, week and month field groups, matching the element IDs used
      // in each case.
      switch(intervalType)
      {
      case 2:
        buf.append("element = document.getElementById('timeDays');");
        buf.append("element.value = '");
        buf.append(escapeJs(request.getParameter("intervalTime")));
        buf.append("';");

        amPm = request.getParameter("intervalAM");
        if (amPm != null)
        {
          // radio is assigned without var; it relies on the var radio written by
          // dumpSelectedScheduleTypeRadioButton just before this method runs.
          buf.append("radio = document.getElementById('ampmDays');");
          buf.append("if (radio != null)");
          buf.append("{");
          if (amPm.equalsIgnoreCase("AM"))
            buf.append("radio.value = 'AM'");
          else
            buf.append("radio.value = 'PM'");
          buf.append("}");
        }
        break;

      case 3:
        buf.append("element = document.getElementById('DOW');");
        buf.append("element.value = '");
        buf.append(escapeJs(request.getParameter("intervalDOW")));
        buf.append("';");

        buf.append("element = document.getElementById('timeWeeks');");
        buf.append("element.value = '");
        buf.append(escapeJs(request.getParameter("intervalTime")));
        buf.append("';");

        amPm = request.getParameter("intervalAM");
        if (amPm != null)
        {
          buf.append("radio = document.getElementById('ampmWeeks');");
          buf.append("if (radio != null)");
          buf.append("{");
          if (amPm.equalsIgnoreCase("AM"))
            buf.append("radio.value = 'AM'");
          else
            buf.append("radio.value = 'PM'");
          buf.append("}");
        }
        break;

      case 4:
        buf.append("element = document.getElementById('DOM');");
        buf.append("element.value = '");
        buf.append(escapeJs(request.getParameter("intervalDOM")));
        buf.append("';");

        buf.append("element = document.getElementById('timeMonths');");
        buf.append("element.value = '");
        buf.append(escapeJs(request.getParameter("intervalTime")));
        buf.append("';");

        amPm = request.getParameter("intervalAM");
        if (amPm != null)
        {
          buf.append("radio = document.getElementById('ampmMonths');");
          buf.append("if (radio != null)");
          buf.append("{");
          if (amPm.equalsIgnoreCase("AM"))
            buf.append("radio.value = 'AM'");
          else
            buf.append("radio.value = 'PM'");
          buf.append("}");
        }
        break;

      default:
        break;
      }

      // A run-until date in the request ticks the runUntil checkbox and restores its date, time
      // and AM/PM fields.
      String runUntilDate = request.getParameter("runUntilDate");
      if (runUntilDate != null)
      {
        buf.append("checkbox = document.getElementById('runUntil');");
        buf.append("checkbox.checked = true;");

        buf.append("element = document.getElementById('runUntilDate');");
        buf.append("element.value = '");
        buf.append(escapeJs(runUntilDate));
        buf.append("';");

        buf.append("element = document.getElementById('runUntilTime');");
        buf.append("element.value = '");
        buf.append(escapeJs(request.getParameter("runUntilTime")));
        buf.append("';");

        amPm = request.getParameter("runUntilAM");
        if (amPm != null)
        {
          buf.append("radio = document.getElementById('ampmRunUntil');");
          buf.append("if (radio != null)");
          buf.append("{");
          if (amPm.equalsIgnoreCase("AM"))
            buf.append("radio.value = 'AM'");
          else
            buf.append("radio.value = 'PM'");
          buf.append("}");
        }
      }

      // A maxRuns value in the request ticks the maxRun checkbox and restores the count text.
      String maxRuns = request.getParameter("maxRuns");
      if (maxRuns != null)
      {
        buf.append("checkbox = document.getElementById('maxRun');");
        buf.append("checkbox.checked = true;");

        buf.append("element = document.getElementById('maxRunValue');");
        buf.append("element.value = '");
        buf.append(escapeJs(maxRuns));
        buf.append("';");
      }
    }
    else if(scheduleType.equalsIgnoreCase("once"))
    {
      // The run-once case restores the date, time and AM/PM fields from the same interval
      // parameters.
      buf.append("element = document.getElementById('runOnceDate');");
      buf.append("element.value = '");
      buf.append(escapeJs(request.getParameter("intervalDate")));
      buf.append("';");

      buf.append("element = document.getElementById('runOnceTime');");
      buf.append("element.value = '");
      buf.append(escapeJs(request.getParameter("intervalTime")));
      buf.append("';");

      amPm = request.getParameter("intervalAM");
      if (amPm != null)
      {
        buf.append("radio = document.getElementById('ampmRunOnce');");
        buf.append("if (radio != null)");
        buf.append("{");
        if (amPm.equalsIgnoreCase("AM"))
          buf.append("radio.value = 'AM'");
        else
          buf.append("radio.value = 'PM'");
        buf.append("}");
      }
    }
    else if(scheduleType.equalsIgnoreCase("meetCriteria"))
    {

    }
    else if(scheduleType.equalsIgnoreCase("notMeetCriteria"))
    {

    }

    try
    {
      out.println(buf.toString());
    }
    catch(Throwable e)
    {
      System.out.println("out.println() failed: " + e);
      e.printStackTrace();
    }
  }

  /**
   * Ticks each of the three checkboxes whose parameter is present in the request, whatever its
   * value.
   */
  public void dumpCheckBoxSelections(HttpServletRequest request, JspWriter out)
  {
    StringBuffer buf = new StringBuffer();
    buf.append("var checkbox = null;");

    if (request.getParameter("runOnStartup")!= null)
    {
      buf.append("checkbox = document.getElementById('runOnStartup');");
      buf.append("checkbox.checked = true;");
    }

    if (request.getParameter("runNow")!= null)
    {
      buf.append("checkbox = document.getElementById('runNow');");
      buf.append("checkbox.checked = true;");
    }

    if (request.getParameter("disableTask")!= null)
    {
      buf.append("checkbox = document.getElementById('disableTask');");
      buf.append("checkbox.checked = true;");
    }

    try
    {
      out.println(buf.toString());
    }
    catch(Throwable e)
    {
      System.out.println("out.println() failed: " + e);
      e.printStackTrace();
    }
  }
}

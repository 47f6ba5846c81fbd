/*
 * Chooses how to populate the management database from the stored init status, then runs every
 * population through one fixed sequence. determineStrategy reads the completion flag and percent
 * complete from MxInitStatus and returns one of five subclasses. populationTemplate starts the
 * database and opens a full-rights session into the shared static ourSession. It then calls the
 * subclass hooks in a set order around a phase-1 XML load that runs under MxInit.ourSetupLock. The
 * static helpers parse the setup-directory XML files into per-format object lists and add each
 * kind to the repository. Nodes, node groups and authorizations need ourSession, and each later
 * kind looks up objects added by an earlier one, so setupXmlFiles(1) must run before any other
 * non-zero phase.
 */
package com.hp.mx.config;

import com.hp.mx.cli.utilities.MxIdentifyUtility;
import com.hp.mx.cli.utilities.MxQueueNode;
import com.hp.mx.core.authorizationmanager.MxAuthorization;
import com.hp.mx.core.authorizationmanager.MxNodeAuthorization;
import com.hp.mx.core.authorizationmanager.MxNodeGroupAuthorization;
import com.hp.mx.core.automation.ConstructionStorage;
import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.controllers.MxAuthController;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.controllers.MxNodeGroupController;
import com.hp.mx.core.controllers.MxToolBoxController;
import com.hp.mx.core.controllers.MxToolController;
import com.hp.mx.core.controllers.MxUserController;
import com.hp.mx.core.daemon.MxClientSession;
import com.hp.mx.core.daemon.MxSessionManagerIfc;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.daemon.MxUtility;
import com.hp.mx.core.nodegroupmanager.MxMemberNode;
import com.hp.mx.core.nodegroupmanager.MxNodeGroup;
import com.hp.mx.core.nodegroupmanager.MxNodeGroupName;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeIsLockedException;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxDuplicateObjectException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxUndefinedObjectException;
import com.hp.mx.core.repository.MxConfigRepository;
import com.hp.mx.core.repository.MxPgSQLBackup;
import com.hp.mx.core.repository.MxSetupRepository;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.toolboxmanager.MxToolBox;
import com.hp.mx.core.toolboxmanager.MxToolBoxManager;
import com.hp.mx.core.toolboxmanager.MxToolBoxName;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.utilities.resourcestring.ResourceStringObj;
import com.hp.mx.core.utilities.resourcestring.langList;
import com.hp.mx.devtool.dbinit.Init;
import com.hp.mx.devtool.dbinit.InitPhaseTwo;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.httpclient.MxHttpClientManager;
import com.hp.mx.utilities.ApiUtility;
import com.hp.mx.utilities.MxFile;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.MxSuffixFilter;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.version.MxVersion;
import com.hp.mx.utilities.xml.MxXMLFileHandler;
import com.hp.mx.utilities.xml.MxXMLFormat;
import com.hp.mx.utilities.xml.MxXMLObjectBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The Strategy.
 * 
 */
public abstract class MxDBPopulationStrategy {

    //Attributes
    //
    public static final String PACKAGE = "com.hp.mx.config.";
    /**
     * DEBUG on the next line is built from this name, and static initializers run in textual
     * order, so this field must stay declared above DEBUG.
     */
    public static String TRACER_NAME = "MxDBPopulationStrategy";
    /** Internal trace logging object */
    private static MxTracer DEBUG = new MxTracer(TRACER_NAME);
    /**
     * Set by populationTemplate for the default full-rights user. addNodes, addNodeGroups,
     * resolveNodeNames and addAuths draw transactions from ourSession, so it is null for them
     * until populationTemplate has run and the lookup succeeded.
     */
    private static MxSessionManagerIfc ourSessionMgr;
    private static MxClientSession ourSession;

    /**
     * Only the initial capacity of each per-format list in convertXMLToObjectLists; a list still
     * grows past it.
     */
    private static final int EXPECTEDFILECOUNT = 25;


    private static final int WAIT_TIMEOUT = Integer.parseInt("600");
    /**
     * Resolved once at class load from the MX_REPO_BACKUP_FILESPEC server property and used only
     * by repoSave.
     */
    private static final File REPO_BACKUP_FILE = new File
           (new MxServerProperty().getProperty("MX_REPO_BACKUP_FILESPEC"));
    // set static member to avoid multiple inits of same object
    static final MxInitStatus ourStatus = MxInitStatus.getInstance();


    /**
     * decide upon the strategy given the current conditions
     */
    public static MxDBPopulationStrategy determineStrategy() {
        String METHOD_NAME = "determineStrategy()";
        DEBUG.enter(METHOD_NAME);
        MxDBPopulationStrategy strategy = null;

        // Both values are read once, so the whole decision below works from one snapshot of the
        // status.
        boolean isInitCompleteAtStart = ourStatus.isInitCompleted();
        int percentCompleteAtStart = ourStatus.getPercentComplete();

        DEBUG.log("Is Init Complete = " + isInitCompleteAtStart);
        DEBUG.log("Percent Complete = " + percentCompleteAtStart);

        String className = "";

        // Decision table, traced through the branches: flag set and 100 gives reboot, flag set and
        // 0 gives upgrade, flag set and 50 gives failed upgrade, flag clear and 100 gives upgrade
        // with a warning, flag clear and 0 gives new install, flag clear and 37 gives failed
        // install.
        if (isInitCompleteAtStart) {
            if (percentCompleteAtStart >= 100 ) {
                strategy = new MxRebootStrategy();

            } else if (percentCompleteAtStart <= 0) {
                String configuredVersion = ourStatus.getConfiguredVersion();
                if (configuredVersion.equals("Unknown")) {
                    strategy = new MxUpgradeStrategy();
                } else {
                    strategy = new MxUpgradeStrategy();

                }
            } else {    // % > 0 && < 100
                strategy = new MxFailedUpgradeStrategy();
            }

        } else { // before an install..init complete flag unset.
            if (percentCompleteAtStart >= 100) {
                DEBUG.log("WARNING: Odd DB population state.");
                strategy = new MxUpgradeStrategy();

            } else if (percentCompleteAtStart <= 0) {
                strategy = new MxNewInstallStrategy();

            } else {    // good ole failed install
                strategy = new MxFailedInstallStrategy();
            }


        }


        // Every branch above assigns a strategy, so strategy is never null at this point.
        DEBUG.log("Strategy = " + strategy.getClass().getName());
        DEBUG.exit(METHOD_NAME);
        return strategy;
    }

    /**
     * Populate.
     */
    public void populate() {
        // Delegates to the final template, so subclasses change only the hook bodies and never the
        // order of steps.
        populationTemplate();
    }

    /**
     * Pre synchronize.
     */
    abstract void preSynchronize();

    /**
     * Post independant objects.
     */
    abstract void postIndependantObjects();

    /**
     * Post synchronize.
     */
    abstract void postSynchronize();

    /**
     * Last thing.
     */
    abstract void lastThing();

    /**
     * The Template which defines the order of execution.
     */
    final void populationTemplate() {
        String METHOD_NAME = "populationTemplate()";
        DEBUG.enter(METHOD_NAME);

        // Runs first, so the session lookup and every later repository write come after the
        // database start.
        MxConfigRepository.database_start();

        // A failure here is only logged, and ourSession keeps its earlier value. Later helpers
        // that call ourSession.getNextTransaction then fail inside their own catch blocks, which
        // log the error and skip that kind of object.
        try {
            String userName = MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME;
            ourSessionMgr = MxUtility.getSessionMgrIfc (userName, Locale.getDefault());
            ourSession = ourSessionMgr.getSession();
        } catch ( Exception e ) {
            DEBUG.exception( e );
        }

        DEBUG.log ( "call preSynch hook." );
        preSynchronize();
        DEBUG.log ( "done with preSynch hook." );

        DEBUG.log ("Locking Session Manager");
        // The phase-1 XML load and the postIndependantObjects hook both run while
        // MxInit.ourSetupLock is held. Other code that synchronizes on that lock waits until both
        // have finished.
        synchronized ( MxInit.ourSetupLock ) {

            //Create the XMLs
            setupXmlFiles( 1 );

            DEBUG.log ( "call postObj hook." );
            postIndependantObjects();
            DEBUG.log ( "done with postObj hook." );
        }

        DEBUG.log ( "call postSynch hook." );
        postSynchronize();
        DEBUG.log ( "done with postSynch hook." );

        // The HTTP client manager is set up after postSynchronize and before lastThing.
        MxHttpClientManager.setup();

        DEBUG.log ( "call last hook." );
        lastThing();
        DEBUG.log ( "done with last hook." );

        // Stores the current revision, with a fallback string as the second argument;
        // getConfiguredVersion reads this value back on a later start.
        ourStatus.setConfiguredVersion(MxVersion.getProperty("SimInternalRevision",
            "C.04.01.00.00%20040902"));
        DEBUG.log("IM7 database init is complete.");
        DEBUG.exit(METHOD_NAME);
    }

    /** Reads the given XML files and returns the objects they describe,
     * one list per XML format, indexed by the format's ordinal.
     */
    protected static List[] convertXMLToObjectLists(File[] xmlFiles) {
        int fileCount = xmlFiles.length;

        SAXBuilder builder = new SAXBuilder();
        // These three features stop the parser from loading an external DTD and from expanding
        // external general or parameter entities, so only the file's own content is read.
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        // Every format gets a list, even one with no file, so callers can index any format ordinal
        // and receive an empty list rather than null.
        int listLen = MxXMLFormat.FORMATS.length;
        @SuppressWarnings("unchecked")
        ArrayList[] docList = new ArrayList[listLen];
        for (int i = 0; i < listLen; ++i) {
            docList[i] = new ArrayList(EXPECTEDFILECOUNT);
        }

        fileCount = xmlFiles.length;
        // Each file is parsed on its own. Any exception, from parsing, from the format lookup or
        // from binding, is logged, that file is skipped, and the loop goes on to the next file.
        for (int i = 0; i < fileCount; ++i) {
            DEBUG.log("Reading file : " + xmlFiles[i]);

            try {
                // read in the file
                Document doc = builder.build(xmlFiles[i]);
                Element rootElement = doc.getRootElement();

                String element = rootElement.getName();
                DEBUG.log("Root Element : " + element);

                // the root element selects the format and its binder
                MxXMLFormat format = MxXMLFormat.getFormat(element);
                // The format is chosen by the root element's name, and its binder sets the doc
                // type and converts the document into objects.
                MxXMLObjectBinder binder = format.getBinder();
                doc = binder.setDocType( doc );
                MxXMLFileHandler handler
                        = new MxXMLFileHandler(binder);

                List list = handler.docToObjectList(doc);
                // Objects of the same format from several files are appended in file order. For
                // example, two user files with 2 and 3 users give one list of 5 at MXUSER's
                // ordinal.
                docList[format.getOrdinal()].addAll(list);
            } catch (Exception e) {
                DEBUG.exception(e);
            }
        }

        return docList;
    }

    /** Broken out processor code for ToolBoxXMLs
     */
    protected static void addToolBoxes(List list) {
        DEBUG.log("Adding ToolBoxes...");
        // An empty list skips even the manager lookup.
        if (!list.isEmpty()) {
            try {
                MxToolBoxManager toolboxMgr = MxToolBoxManager.getDefaultManager();
                MxToolBox object;
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    // The cast sits outside the inner try. An element that is not an MxToolBox is
                    // caught by the outer catch, which ends the loop for all remaining items.
                    object = (MxToolBox) iter.next();
                    try {
                        // A duplicate is ignored, so rerunning setup against existing tool boxes
                        // adds only the new ones. Any other error is logged for that item, and the
                        // loop continues.
                        toolboxMgr.add(object);
                        DEBUG.log("Added to DB : " + object);
                    } catch (MxDuplicateObjectException e) { // no problem
                    } catch (Exception e) {
                        DEBUG.exception(e);
                    }
                }
            } catch (Exception e) {
                DEBUG.exception(e);
            }
        }
    }

    /**
     * Same pattern as addToolBoxes: duplicates are ignored, other per-user errors are logged, and
     * a failed manager lookup skips the whole list.
     */
    protected static void addUsers(List list) {
        DEBUG.log("Adding Users...");
        if (!list.isEmpty()) {
            try {
                MxUserManager userMgr = MxUserManager.getDefaultManager();
                MxUser object;
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    object = (MxUser) iter.next();
                    try {
                        userMgr.add(object);
                        DEBUG.log("Added to DB : " + object);
                    } catch (MxDuplicateObjectException e) { // no problem
                    } catch (Exception e) {
                        DEBUG.exception(e);
                    }
                }
            } catch (Exception e) {
                DEBUG.exception(e);
            }
        }
    }

    protected static void addNodes(List list) {
        DEBUG.log("Adding Nodes...");
        if (!list.isEmpty()) {
            try {
                // One transaction from the shared session serves every node in the list.
                MxTransaction transaction = ourSession.getNextTransaction();
                DiscoveryController discControl = DiscoveryController.getDefaultController();
                MxNode partial_object;
                Object object;
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    partial_object = (MxNode) iter.next();
                    try {
                        // convert to a normal node
                        MxQueueNode queueNode = new MxQueueNode(partial_object);
                        object = queueNode.getMxNode();
                        // need to fill in all the undefined fields
                        MxIdentifyUtility.normalize((MxNode)object);
                        discControl.discoverASystem(transaction, (MxNode)object,
                            false, DiscoveryController.DISC_SOURCE_SETUP);
                        DEBUG.log("Added to DB : " + ((MxNode)object).getHostName());
                    } catch (Exception e) {
                        // There is no duplicate-specific catch here, so a node that already exists
                        // is handled like any other failure: it is logged, and the next node is
                        // tried.
                        DEBUG.exception(e);
                    }
                }
            } catch (Exception e) {
                DEBUG.exception(e);
            }
        }
    }

    protected static void addNodeGroups(List list) {
        DEBUG.log("Adding Node Groups...");
        if (!list.isEmpty()) {
            try {
                MxTransaction transaction = ourSession.getNextTransaction();
                MxNodeGroupController nodeGroupMgr = MxNodeGroupController.getDefaultController();
                Object object;
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    object = iter.next();
                    // Member names are collected in member order, because the group is stored with
                    // object IDs rather than names.
                    MxMemberNode[] nodeList = ((MxNodeGroup)object).getMemberNodes();
                    MxNodeName[] nameList = new MxNodeName[nodeList.length];
                    // need to harvest the nodenames
                    for (int i=0; i < nodeList.length; ++i) {
                        MxMemberNode node = nodeList[i];
                        MxNodeName name = (MxNodeName)node.getNodeName();
                        nameList[i] = name;
                    }
                    Collection objectIDList = null;
                    // Names that cannot be resolved are dropped. For example, a group with three
                    // members, one of which is never found, is stored with two member IDs. An
                    // MxException from resolveNodeNames reaches the outer catch and stops all
                    // remaining groups.
                    objectIDList = resolveNodeNames(nameList);
                    // set the oids of the member objects into the Node Group
                    ((MxNodeGroup)object).setMemberObjects(objectIDList);
                    try {
                        // A duplicate group is ignored; other errors are logged, and the next
                        // group is tried.
                        nodeGroupMgr.addNodeGroup(transaction, (MxNodeGroup)object);
                        DEBUG.log("Added to DB : " + object);
                    } catch (MxDuplicateObjectException e) { // no problem
                    } catch (Exception e) {
                        DEBUG.exception(e);
                    }
                }
            } catch (Exception e) {
                DEBUG.exception(e);
            }
        }
    }

    private static List resolveNodeNames(MxNodeName[] nodeNameArray) throws MxException {
        String METHOD_NAME = "resolveNodeNames(MxNodeName[])";
        DEBUG.enter(METHOD_NAME);
        MxTransaction transaction = null;
        MxNodeController nodeControl = null;
        try {
            // A failure here is only logged, and the lookups below then run with whatever values
            // were obtained.
            transaction = ourSession.getNextTransaction();
            nodeControl = MxNodeController.getDefaultController();
        } catch (Exception e) {
            DEBUG.exception(e);
        }

        List returnList = new ArrayList(nodeNameArray.length);
        MxNode node;

        // Up to six lookups per name, each miss followed by a 10-second sleep. A name that never
        // appears costs six misses, or about 60 seconds, before it is skipped.
        int waitLoop = 6;

        try {
            for (int i=0; i < nodeNameArray.length; ++i) {
                node = null;
                // retry a limited number of times while the node is not yet known
                for (int j=0; j < waitLoop; ++j) {
                    try {
                        node = nodeControl.getNodeByNodeOrHostName(
                            transaction, nodeNameArray[i].toString(), false);
                    } catch (MxUndefinedObjectException waitEx) {
                        DEBUG.log("MISSED.");
                        try {
                            // wait before retrying
                            Thread.sleep(10000L);
                        } catch (Exception t) {}
                        // Only MxUndefinedObjectException causes a retry. Any other exception from
                        // the lookup leaves both loops.
                        continue;   // retry
                    }
                    // break only on success
                    break;
                }
                // After all attempts miss, node is still null, so the name is logged and skipped.
                // The returned list can therefore be shorter than the input, and its positions
                // need not match the input's.
                if (node == null) {
                    DEBUG.log("Node not found : " + nodeNameArray[i]);
                    continue;
                }
                returnList.add(node.getObjectID());
            }
        } catch (MxException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }

        DEBUG.exit(METHOD_NAME);
        return returnList;
    }

    protected static void addTools(List list) {
        DEBUG.log("Adding Tools...");
        if (!list.isEmpty()) {
            try {
                MxToolController toolCtlr = MxToolController.getDefaultController();
                MxTool tool;
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    tool = (MxTool) iter.next();
                    try {
                        // Every per-tool failure, including one for an existing tool, is logged,
                        // and the loop continues.
                        toolCtlr.addTool(tool);
                        DEBUG.log("Added to DB : " + tool.getNameString());
                    } catch (Exception e) {
                        DEBUG.exception(e);
                    }
                }
            } catch (Exception e) {
                DEBUG.exception(e);
            }
        }
    }

    protected static void addResourceStrings(List list) {
        DEBUG.log("Adding ResourceStrings...");
        if (!list.isEmpty()) {
            try {
                ResourceStringObj rObj;
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    rObj = (ResourceStringObj) iter.next();
                    String l = new String("en");
                    // One resource string is added per non-null language entry. For example, an
                    // object with English and Japanese entries gives two calls that share class,
                    // subclass and name but differ in language and value. A null or empty locale
                    // list adds nothing.
                    if (rObj.getLocoList() != null) {
                        ArrayList tempList = rObj.getLocoList();
                        int size = tempList.size();
                        if (size > 0) {
                            for (int i = 0; i <= size - 1; i++) {
                                langList ltemp = (langList) tempList.get(i);
                                if (ltemp != null)
                                    ApiUtility.addResourceString(rObj.getResourceClass(), rObj.getSubClass(), rObj.getResourceName(), ltemp.getLanguage(), ltemp.getValue(), null);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DEBUG.exception(e);
            }
        }

    }

    protected static void addAuths(List list) {
        DEBUG.log("Adding Auths...");
        if (!list.isEmpty()) {
            try {
                MxAuthController authControl = MxAuthController.getDefaultController();
                // All authorizations go in one transaction and one call. Any lookup failure in
                // listToAuthArray reaches the catch, so addAuthorizations is never called and none
                // from this list are added.
                MxTransaction transaction = ourSession.getNextTransaction();
                MxAuthorization[] authList = listToAuthArray(transaction, list);
                authControl.addAuthorizations(transaction, authList);
            } catch (Exception e) {
                DEBUG.exception(e);
            }
        }
    }

    private static MxAuthorization[] listToAuthArray(MxTransaction transaction,
            List authList) throws MxException {
        String METHOD_NAME = "listToAuthArray()";
        DEBUG.enter(METHOD_NAME);
        MxNodeController nodeControl = MxNodeController.getDefaultController();
        MxNodeGroupController ngrpControl = MxNodeGroupController.getDefaultController();
        MxToolBoxController tboxControl = MxToolBoxController.getDefaultController();
        MxUserController userControl = MxUserController.getDefaultController();
        int listSize = authList.size();
        MxAuthorization[] authArray = new MxAuthorization[listSize];

        for (int i = 0; i < listSize; ++i) {
            MxAuthorization auth = (MxAuthorization) authList.get(i);

            // UserName and ToolBox
            MxUserName userName = auth.getUserName();
            MxObjectID objectID = new MxObjectID(userName);
            MxUser user = userControl.getUser(objectID);
            auth.setUserID(user.getObjectID());

            MxToolBoxName toolboxName = auth.getToolBoxName();
            objectID = new MxObjectID(toolboxName);
            MxToolBox toolbox = tboxControl.getToolBox(transaction, objectID);
            auth.setToolBoxID(toolbox.getObjectID());

            // Now either the node or the nodegroup
            if (auth instanceof MxNodeAuthorization) {
                MxNodeAuthorization nodeAuth = (MxNodeAuthorization)auth;
                MxNodeName nodeName = nodeAuth.getNodeName();
                try {
                    MxNode node = nodeControl.getNodeByNodeOrHostName(transaction,
                            nodeName.toString(), false);
                    nodeAuth.setNodeID(node.getObjectID());
                } catch (MxNodeIsLockedException e) {
                    // shouldn't be locked!
                    DEBUG.log("Caught an unexpected MxNodeIsLockedException.");
                    DEBUG.exception(e);
                }
            } else {
                MxNodeGroupAuthorization  groupAuth = (MxNodeGroupAuthorization)auth;
                MxNodeGroupName nodeGroupName = groupAuth.getNodeGroupName();
                objectID = new MxObjectID(nodeGroupName);
                // The node group must already exist, which is why setupXmlFiles adds node groups
                // before authorizations.
                MxNodeGroup nodeGroup = ngrpControl.getNodeGroup(transaction, objectID);
                groupAuth.setNodeGroupID(nodeGroup.getObjectID());
            }
            authArray[i] = auth;
        }
        DEBUG.exit(METHOD_NAME);
        return authArray;
    }

    /**************************************************
     * Repository Save&Restore methods for PGSQL only.
     *
     **************************************************/
    /** Does a repository backup using MxPgSQLBackup.
     */
    protected static void repoSave() {
        String METHOD_NAME = "repoSave()";
        DEBUG.enter(METHOD_NAME);
        
        DEBUG.log("Using file : " + REPO_BACKUP_FILE.getAbsolutePath());
        
        try {
            // Builds the argument vector "-f <path>" and runs the backup tool's main method in the
            // same process. Any exception is caught and not logged, so callers get no sign of
            // whether the backup succeeded.
            String[] args = new String[2];
            args[0] = "-f";
            args[1] = REPO_BACKUP_FILE.getAbsolutePath();
            MxPgSQLBackup.main(args);
        } catch (Exception e) {
        }
        DEBUG.exit(METHOD_NAME);
    }

    /** Cleans the repository using MxSetupRepository.
     */
    protected static void repoRestore() {
        String METHOD_NAME = "repoRestore()";
        DEBUG.enter(METHOD_NAME);

        try {
            // Only cleans the repository through MxSetupRepository; REPO_BACKUP_FILE is not read
            // here.
            MxSetupRepository repoSetup = new MxSetupRepository();
            repoSetup.cleanRepository();
        } catch (Exception e) {
        }
        DEBUG.exit(METHOD_NAME);
    }

    /**************************************************
     * common code methods
     *
     **************************************************/
    /**
     * The InitPhase1 method
     **/
    protected void runInitPhase1()
    {
        // The return value is discarded; the call is made only for its effect, before Init runs.
        ConstructionStorage.getDefaultAutomationEngine();

        DEBUG.log("\nThe IM7 DB needs to be initialized, initing...");

        boolean releaseCandidateFlag = true;

        Init initDbObj = new Init();
        // Phase 1 is always run with the release-candidate flag set to true.
        initDbObj.initialize( releaseCandidateFlag );

        DEBUG.log("Initialization phase 1 has completed");
    }

    /**
     * The InitPhase2 method
     **/
    protected void runInitPhase2()
    {
        new InitPhaseTwo().initialize();
        DEBUG.log("Initialization phase 2 has completed");
        // Setting the flag means a later determineStrategy takes its completed branch and chooses
        // a strategy by percent complete.
        ourStatus.setInitCompleted(true);
        ourStatus.setConfiguredVersion(MxVersion.getProperty("SimInternalRevision",
            "C.04.01.00.00%20040902"));

    }

    /**
     * setupXmlFiles
     *
     * Phase 0 deletes the XML files in the setup directory.
     * Phase 1 loads tool boxes, users, tools and resource strings from them;
     * any other phase loads nodes, node groups and authorizations.
     */
    public static void setupXmlFiles( int phase )
    {
        // Every run lists the XML files in the expanded SETUP directory afresh, so each load phase
        // reparses all of them. Phase 0 should therefore come only after every load phase.
        File setupDir = MxPathProperty.getExpandedPath("SETUP");

        File[] xmlFiles = MxFile.getFilesByExt( setupDir, MxSuffixFilter.XMLFILEFILTER );

        // For example, setupXmlFiles(2) loads nodes, then node groups, then authorizations. That
        // order matters because groups resolve nodes and authorizations resolve all the other
        // kinds.
        if ( phase != 0 ) {
            List[] docList = convertXMLToObjectLists(xmlFiles);
            if ( phase == 1 ) {

                DEBUG.log("XML setup: tool boxes, users, tools, and resource strings.");
                addToolBoxes(docList[MxXMLFormat.MXTOOLBOX.getOrdinal()]);
                addUsers(docList[MxXMLFormat.MXUSER.getOrdinal()]);
                addTools(docList[MxXMLFormat.MXTOOL.getOrdinal()]);
                addResourceStrings(docList[MxXMLFormat.MXRESOURCESTRING.getOrdinal()]);
            } else {
                DEBUG.log("XML setup: nodes, node groups, and authorizations.");
                addNodes(docList[MxXMLFormat.MXNODE.getOrdinal()]);
                addNodeGroups(docList[MxXMLFormat.MXNGROUP.getOrdinal()]);
                addAuths(docList[MxXMLFormat.MXAUTH.getOrdinal()]);
            }
        } else {
            // clean up after ourselves!
            int fileCount = xmlFiles.length;

            DEBUG.log("Deleting " + fileCount + " xml files.");

            for (int i = 0; i < fileCount; ++i) {
                DEBUG.log("Deleting file : " + xmlFiles[i].getName());
                // The boolean result of delete is ignored, so a file that cannot be deleted stays
                // in place without any log entry.
                xmlFiles[i].delete();
            }
        }
    }
}

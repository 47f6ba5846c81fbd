/*
 * Keeps the portal's page layout as a JDOM document loaded from an XML file, made of panel
 * elements (left and right) that hold window elements, with the workspace and organizer windows
 * marked by attributes. A request fills the command setters, then performCmd changes the tree and
 * records which side changed, and dumpCmdScript turns those flags into browser script that
 * refreshes one side or reloads the whole page. setFile loads the document and then picks the
 * first workspace from any context-launch selections. Rendering is passed to MxPortalRender.
 * Window selections are kept as child elements so they can be rebuilt later.
 */
package com.hp.mx.portal.ui;

import com.hp.mx.html.core.MxHtmlUtil;
import com.hp.mx.html.menu.MxMenuView;
import com.hp.mx.portal.core.MxAction;
import com.hp.mx.portal.core.MxActionList;
import com.hp.mx.portal.core.MxActionMgr;
import com.hp.mx.portal.core.MxDrillDown;
import com.hp.mx.portal.core.MxObj;
import com.hp.mx.portal.core.MxObjList;
import com.hp.mx.portal.res.MxResourceBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class MxPortalBean
{
    /**
     * Layout tree. It stays null until setFile builds it, and every findElement lookup returns
     * null while it is.
     */
    protected Document   m_doc                  = null;

    /**
     * Set by each layout change and read by dumpCmdScript to choose a partial or full refresh;
     * clearParams resets both.
     */
    protected boolean    m_bLeftSideModified    = false;
    protected boolean    m_bRightSideModified   = false;
    /**
     * Captured by a snap-off click in portalWindowAction and written by dumpCmdScript; clearParams
     * does not reset these two.
     */
    protected String     m_snapOffUrl           = null;
    protected String     m_snapOffTitle         = null;

    protected ServletContext m_context          = null;
    protected MxLoginBean    m_loginBean        = null;
    protected MxActionList   m_actionList       = null;
    protected MxActionMgr    m_actionMgr        = null;
    protected MxMenuView     m_manageMenu       = null;

    /**
     * Request parameters filled by the setters and used by performCmd. m_nSize of -1 means no size
     * was given, which portalWindowResize and portalSplitterMoved both ignore.
     */
    protected String          m_szCmd           = null;
    protected String          m_szWinId         = null;
    protected String          m_szWinAction     = null;
    protected int             m_nSize           = -1;
    protected String          m_szTitle         = null;
    protected String          m_szSubTitle      = null;
    protected String          m_szSearchId      = null;
    protected String          m_szGroupId       = null;
    protected String          m_szActionId      = null;
    protected String          m_szParams        = null;


    public MxPortalBean()
    {
        m_manageMenu = new MxMenuView();
        // Starts with no pending command and both sides clean.
        clearParams();
    }

    public void clearParams()
    {
        setLeftSideModified(false);
        setRightSideModified(false);

        m_szCmd = null;
        m_szWinId = null;
        m_szWinAction = null;
        m_nSize = -1;
        m_szTitle = null;
        m_szSubTitle = null;
        m_szSearchId = null;
        m_szGroupId = null;
        m_szActionId = null;
        m_szParams = null;
    }


    public ServletContext getContext()
    {
        return m_context;
    }

    public void setContext(ServletContext context)
    {
        m_context = context;
    }

    public void setLoginBean(MxLoginBean loginBean)
    {
        m_loginBean = loginBean;
    }

    public void setActionList(MxActionList actionList)
    {
        m_actionList = actionList;
    }

    public MxActionMgr getActionMgr()
    {
        return m_actionMgr;
    }

    public void setActionMgr(MxActionMgr actionMgr)
    {
        m_actionMgr = actionMgr;
    }


    public MxMenuView getManageMenu()
    {
        return m_manageMenu;
    }



    public boolean isLeftSideModified()
    {
        return m_bLeftSideModified;
    }

    public void setLeftSideModified(boolean b)
    {
        m_bLeftSideModified = b;
    }

    public boolean isRightSideModified()
    {
        return m_bRightSideModified;
    }

    public void setRightSideModified(boolean b)
    {
        m_bRightSideModified = b;
    }

    /**
     * Exclusive or of the two flags: only left or only right gives true, while both or neither
     * gives false, and dumpCmdScript then reloads the whole portal.
     */
    public boolean isExactlyOneSideModified()
    {
        if (isLeftSideModified())
            return !isRightSideModified();
        if (isRightSideModified())
            return !isLeftSideModified();

        return false;
    }


    /**
     * Uses m_loginBean's selection bean, so the login bean must be set before setFile. Traced
     * cases: one node plus the default action opens a device drill-down; two nodes and no action
     * open the selected-systems query; a non-default action starts that action id; no nodes and no
     * action show the home page.
     */
    protected void loadInitialPage()
    {
        if (m_loginBean.getSelectionBean().isContextLaunching()) {
            //  only act on context launches once.
            m_loginBean.getSelectionBean().setContextLaunching(false);

            //  analyse the context selections to determine which tool to launch
            MxObjList list = m_loginBean.getSelectionBean().getNodes();
            int nCount = list.size();
            // True for any nonzero count, so a single node with no tool also takes the
            // selected-systems branch.
            boolean bMultiSystem = nCount > 0;
            boolean bSingleSystem = nCount == 1;
            MxAction action = m_loginBean.getSelectionBean().getSelectedAction();
            boolean bTool = action != null;

            if (bSingleSystem && bTool && action.isDefault()) {
                //  special case...
                //  user has explicitly requested default device drill-down on single system
                int idNode = list.get(0).getMxNode().getDeviceKey();
                MxDrillDown driller = new MxDrillDown(m_loginBean, idNode,
                                    MxDrillDown.DEVICE_NAME_DRILL_DOWN);
                String szUrl = driller.getTheDrillDownURL();
                if (szUrl != null) {
                    String szTitle = driller.getTheDrillDownToolName(m_loginBean.getLocale());

                    portalWorkspaceCreate("startUrlEx", szTitle, null, szUrl, "");
                    return;
                }
            }
            // Also reached when the single-node drill-down URL came back null, since that branch
            // only returns on a URL.
            if (bMultiSystem && (!bTool || (bTool && action.isDefault()))) {
                MxResourceBean rb = new MxResourceBean(m_loginBean.getLocale(), "MxPortal");
                String szTitle = rb.get("selected-systems");
                String szUrl = m_loginBean.getContextLaunchBean().getUrlQuery();
                portalWorkspaceCreate("startUrlEx", szTitle, null, szUrl, "");
                return;
            }
            // Only reached when the action is not the default, whatever the node count, including
            // zero.
            if (bTool && !action.isDefault()) {
                portalWorkspaceCreate("start", null, null, action.getId(), "");
                return;
            }
        }

        //  default is to bring up specifed web page
        showHomePage();
    }

    /**
     * Needs the context, login bean, action list and action manager set first, because
     * loadInitialPage and showHomePage use them. A parse failure is logged and leaves the earlier
     * document in place, and loadInitialPage still runs.
     */
    public synchronized void setFile(String szFile)
    {
        try
        {
            if (m_context != null)
            {
                SAXBuilder builder = new SAXBuilder();
                m_doc = builder.build(getRealPath(szFile));
            }
        }
        catch (Exception e)
        {
            MxBean.printExceptionInfo(e, getClass());
        }

        //  do we have startup instructions to honor?
        loadInitialPage();
    }

    public String getCmd()
    {
        return m_szCmd;
    }

    public void setCmd(String szCmd)
    {
        m_szCmd = szCmd;
    }

    public void setWinId(String szWinId)
    {
        m_szWinId = szWinId;
    }

    public void setWinAction(String szWinAction)
    {
        m_szWinAction = szWinAction;
    }

    public void setSize(int nSize)
    {
        m_nSize = nSize;
    }

    public void setTitle(String szTitle)
    {
        m_szTitle = szTitle;
    }

    public void setSubTitle(String szSubTitle)
    {
        m_szSubTitle = szSubTitle;
    }

    public void setSearchId(String szSearchId)
    {
        m_szSearchId = szSearchId;
    }

    public void setGroupId(String szGroupId)
    {
        m_szGroupId = szGroupId;
    }

    public void setActionId(String szActionId)
    {
        m_szActionId = szActionId;
    }

    public void setParams(String szParams)
    {
        m_szParams = szParams;
    }



    /**
     * Each test is separate, but the command strings differ, so at most one handler runs. An
     * unknown command still reaches the workspace conversion below, and a null command returns
     * before anything changes.
     */
    public synchronized void performCmd()
    {
        if (m_szCmd == null)
            return;

        if (m_szCmd.equals("click"))
            portalWindowAction(m_szWinId, m_szWinAction);

        if (m_szCmd.equals("resize"))
            portalWindowResize(m_szWinId, m_nSize);

        // The caller's window action goes through here, so "reset" makes portalWorkspaceCreate
        // reset the action's web launch task.
        if (m_szCmd.equals("start"))
            portalWorkspaceCreate(m_szCmd, null, null, m_szActionId, m_szWinAction);

        if (m_szCmd.equals("startUrl"))
            portalWorkspaceCreate(m_szCmd, m_szTitle, null, m_szActionId, "");

        if (m_szCmd.equals("startUrlEx"))
            portalWorkspaceCreate(m_szCmd, m_szTitle, m_szSubTitle, m_szActionId, "");

        if (m_szCmd.equals("startAction"))
            portalWorkspaceCreate(m_szCmd, null, null, m_szActionId, "");

        if (m_szCmd.equals("splitterMoved"))
            portalSplitterMoved(m_nSize);

        // Leaves a freshly started workspace as created. Every other non-null command, including
        // resize and unknown ones, runs the current workspace through
        // MxXmlWindow.convertToUpdateUrl.
        if (!m_szCmd.equals("start"))
            convertWorkspaceToUpdateUrl();


    }

    /**
     * Resize and splitter moves change only the document. dumpCmdScript emits no script for them,
     * so the page is not reloaded.
     */
    protected boolean shouldNotReloadPortal()
    {
        if (m_szCmd != null)
        {
            if (m_szCmd.equals("resize"))
                return true;
            if (m_szCmd.equals("splitterMoved"))
                return true;
        }
        return false;
    }


    /**
     * Call after performCmd in the same request, because it reads the side flags and snap-off
     * fields that performCmd set.
     */
    public void dumpCmdScript(JspWriter out) throws IOException
    {
        //  for commands which do not require a reload of portal document, we don't have to dump script
        if (shouldNotReloadPortal())
            return;

        if (isExactlyOneSideModified()) {
            //  if only one side modified, just refresh that one side
            out.println("<script>");
            if (isLeftSideModified())
                out.println("   window.parent.p_MxPortalRefreshLeftSide()");
            if (isRightSideModified())
                out.println("   window.parent.p_MxPortalRefreshRightSide()");
            out.println("</script>");
        } else {
            out.println("<script>");
            out.println("  window.parent.document.location.replace('MxPortal.jsp')");
            out.println("</script>");
        }

        //  do we need to start a snap-off browser?
        if ("click".equals(m_szCmd)) {
            if ("snap-off".equals(m_szWinAction)) {
                out.println("<script>");
                out.println("  var szUrl = '" + escapeJsString(m_snapOffUrl) + "'");
                out.println("  var szTitle = '" + escapeJsString(m_snapOffTitle) + "'");
                out.println("  var szSnapOff = 'MxSnapOff.jsp?url=' + encodeURIComponent(szUrl)");
                out.println("  szSnapOff += '&title=' + encodeURIComponent(szTitle)");
                out.println("   window.open(szSnapOff);");
                out.println("</script>");
            }
        }
    }

    private static String escapeJsString(String sz)
    {
        if (sz == null)
            return "";
        StringBuffer sb = new StringBuffer(sz.length());
        for (int i = 0; i < sz.length(); i++) {
            char c = sz.charAt(i);
            if (c < 0x20 || c > 0x7e || c == '\\' || c == '\'' || c == '"'
                    || c == '<' || c == '>' || c == '&' || c == '/') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++)
                    sb.append('0');
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public Document getDocument()
    {
        return m_doc;
    }

    /**
     * Writes the XML indented by two spaces. Output errors are swallowed, and with no document a
     * one-line error element is written instead.
     */
    public void writeContent(PrintStream writer)
    {
        if (m_doc != null)
        {
            try
            {
                XMLOutputter outputter = new XMLOutputter();
                outputter.setIndent("  ");
                outputter.output(m_doc, writer);
                outputter = null;
            }
            catch (Exception e) {}
        }
        else
            writer.println("<error>Document has not been set.</error>");
    }

    /**
     * Writes the current document to the file found by getRealPath. Any failure, including a null
     * path when no context is set, is ignored.
     */
    public void dumpContentToWebFile(String szFile)
    {
        try
        {
            FileOutputStream writer = new FileOutputStream(getRealPath(szFile));
            writeContent(new PrintStream(writer));
        }
        catch (Exception e) {}
    }

    /**
     * Returns null without a context. If the resolved path contains "ROOT" anywhere, the name is
     * resolved again under "/mxportal". Example: "portal.xml" resolving to a path inside ROOT is
     * looked up again as "/mxportal" plus the platform separator plus "portal.xml".
     */
    public String getRealPath(String szFile)
    {
        if (m_context == null)
            return null;

        String szPath = m_context.getRealPath(szFile);
        if (szPath.indexOf("ROOT") >= 0)   //  tolerant for both root-level deploy & standard deploy
        {
            //  We are likely running under root context of Tomcat
            //  In that case, getRealPath() return's the root's path, instead of our
            //  specific context.
            szPath = m_context.getRealPath ("/mxportal" + File.separator + szFile);
        }

        return szPath;
    }


    /**
     * These render methods are synchronized on the bean, so rendering cannot interleave with
     * performCmd or setFile on the same instance. Each call uses a new MxPortalRender.
     */
    public synchronized void dumpHtml(
                        MxLoginBean loginBean,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        JspWriter out)
                        throws IOException, ServletException
    {
        MxPortalRender render = new MxPortalRender();
        render.dumpPortal(this, loginBean, request, response, out);
    }

    public synchronized void dumpHtmlPanel(
                        int iPanel,
                        MxLoginBean loginBean,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        JspWriter out) throws IOException, ServletException
    {
        MxPortalRender render = new MxPortalRender();
        render.dumpPanel(iPanel, this, loginBean, request, response, out);
    }

    public synchronized void dumpFrameSet(JspWriter out) throws IOException
    {
        MxPortalRender render = new MxPortalRender();
        render.dumpFrameSet(this, out);
    }

    public synchronized void dumpHiddenFrameScript(String szVar, JspWriter out) throws IOException
    {
        MxPortalRender render = new MxPortalRender();
        render.dumpHiddenFrameScript(szVar, this, out);
    }

    public synchronized String getHiddenFrameName()
    {
        MxPortalRender render = new MxPortalRender();
        return render.getHiddenFrameName(this);
    }

    /**
     * Depth-first search in document order through the descendants of eRoot; eRoot itself is never
     * tested. A child's subtree is searched before the child's later siblings. With szAttr and
     * szValue both null, the name alone matches. With only szValue null, an element just needs the
     * attribute. Otherwise the attribute value must equal szValue.
     */
    public static Element findElement(Element eRoot, String szXmlName, String szAttr, String szValue)
    {
        Element e_result = null;
        ListIterator iter = eRoot.getChildren().listIterator();
        while (iter.hasNext()) {
            Element e_child = (Element)iter.next();
            if (e_child.getName().equals(szXmlName)) {
                if (szAttr == null && szValue == null)
                    return e_child;
                Attribute attr = e_child.getAttribute(szAttr);
                if (attr != null) {
                    if (szValue == null || attr.getValue().equals(szValue))
                        return e_child;
                }
            }
            e_result = findElement(e_child, szXmlName, szAttr, szValue);
            if (e_result != null)
                return e_result;    //  found it
            e_child = null;
        }
        return null;
    }

    /**
     * Same search over the loaded document's root; returns null before setFile has built one.
     */
    public Element findElement(String szXmlName, String szAttr, String szValue)
    {
        if (m_doc == null) {
            return null;
        }
        return findElement(m_doc.getRootElement(), szXmlName, szAttr, szValue);
    }


    /**
     * Returns whether a workspace was found. Both sides are marked changed before the demote.
     */
    public boolean demoteWorkspace()
    {
        Element e = getWorkspace();
        if (e != null) {
            setLeftSideModified(true);
            setRightSideModified(true);
            MxXmlWindow oWin = new MxXmlWindow(this, e);
            oWin.demote();
            oWin = null;
        }
        return e != null;
    }

    /**
     * Marks only the right side changed. Returns false, changing nothing, when there is no
     * workspace.
     */
    public boolean closeWorkspace()
    {
        Element e = getWorkspace();
        if (e != null) {
            setRightSideModified(true);
            MxXmlWindow oWin = new MxXmlWindow(this, e);
            oWin.close();
            oWin = null;
        }
        return e != null;
    }

    public void convertWorkspaceToUpdateUrl()
    {
        Element e = getWorkspace();
        if (e != null) {
            MxXmlWindow oWin = new MxXmlWindow(this, e);
            oWin.convertToUpdateUrl();
            oWin = null; e = null;
        }
    }

    public void showHomePage()
    {
        MxAction action = m_actionMgr.getById("STARTUP_PAGE");
        if (action != null)
            portalWorkspaceCreate("start", null, null, action.getId(), "");
    }




    /**
     * Moves the organizer between a height below zero and a height of 300 or more. It gets 300
     * when something is set aside and its height is negative, and -1 when nothing is set aside and
     * its height is not negative. The left side is flagged only when the height actually changes.
     */
    public void adjustOrganizerHeight()
    {

        Element e = getOrganizer();
        if (e != null) {
            MxXmlWindow oWin = new MxXmlWindow(this, e);
            if (isSomethingSetAside()) {
                if (oWin.getHeight() < 0) {
                    setLeftSideModified(true);
                    oWin.setHeight(300);
                }
            } else {
                if (oWin.getHeight() >= 0) {
                    setLeftSideModified(true);
                    oWin.setHeight(-1);
                }
            }
        }
    }

    //  consider these methods private
    protected Element getOrganizer()
    {
        // Each of these lookups returns the first match in document order, or null if there is
        // none.
        return findElement("window", "is-organizer", "true");
    }

    protected Element getWorkspace()
    {
        return findElement("window", "is-workspace", "true");
    }

    protected Element getLeftSide()
    {
        return findElement("panel", "location", "left");
    }

    protected Element getRightSide()
    {
        return findElement("panel", "location", "right");
    }





    /**
     * Takes the first panel element of any location, not only the left one, and then the first
     * window anywhere below it. The result is null if either is missing.
     */
    public Element findTopmostLeftWindow()
    {
        Element eWin = null;
        Element e = findElement("panel", null, null);
        if (e != null) {
            eWin = findElement(e, "window", null, null);
        }
        return eWin;        //  whether found or not.
    }


    /**
     * The width is stored as a decimal string, so 250 becomes "250". Nothing is flagged when there
     * is no left panel.
     */
    protected void resizeLeftSide(int w)
    {
        Element e = getLeftSide();
        if (e != null) {
            setLeftSideModified(true);
            e.removeAttribute("width");
            e.setAttribute(new Attribute("width", "" + w));
            e = null;
        }
    }


    /**
     * Requires a left panel. The child list is rebuilt in order with eWin right after each
     * insertion-point element, or at the end when there is none. Example: [insertion-point, A,
     * insertion-point-end] becomes [insertion-point, eWin, A, insertion-point-end].
     */
    public void prependToLeftSide(Element eWin)
    {
        setLeftSideModified(true);


        Element ePanel = getLeftSide();
        List listOld = ePanel.getChildren();
        List    listNew = new Vector();

        boolean bOnlyChild = true;
        ListIterator iter = listOld.listIterator();
        while (iter.hasNext()) {
            Element e_child = (Element)iter.next();
            listNew.add(e_child);       //  preserve in all casse

            if (e_child.getName().equals("insertion-point")) {
                //  insert the new window right after the insertion point
                listNew.add(eWin);
                bOnlyChild = false;
            }
        }
        if (bOnlyChild) {
            listNew.add(eWin);
        }
        // Clearing detaches the old children first. JDOM will not add an element that still has a
        // parent, so setContent would fail without this.
        ePanel.getChildren().clear();
        ePanel.setContent(listNew);
    }

    /**
     * Looks only at the first insertion-point child. The result is true when an element follows it
     * and that element is not insertion-point-end. [insertion-point, A, insertion-point-end] gives
     * true and [insertion-point, insertion-point-end] gives false. No insertion-point, nothing
     * after it, or no left panel gives false.
     */
    public boolean isSomethingSetAside()
    {
        Element ePanel = getLeftSide();
        if (ePanel == null) {
            return false;
        }
        List list = ePanel.getChildren();

        //  default implemented against empty folder, which is false
        boolean bSetAside = false;

        ListIterator iter = list.listIterator();
        while (iter.hasNext()) {
            Element e_child = (Element)iter.next();

            if (e_child.getName().equals("insertion-point")) {
                //  if another exists, starter has been set aside
                if (iter.hasNext()) {
                    e_child = (Element)iter.next();
                    bSetAside = !e_child.getName().equals("insertion-point-end");
                }
                break;
            }
        }

        return bSetAside;
    }


    /**
     * Requires a left panel; eWin is added as its last child.
     */
    public void appendToLeftSide(Element eWin)
    {
        setLeftSideModified(true);

        Element ePanel = getLeftSide();
        ePanel.addContent(eWin);
        ePanel = null;
    }

    /**
     * Does nothing, and flags nothing, when there is no right panel.
     */
    public void appendToRightSide(Element eWin)
    {
        Element ePanel = getRightSide();
        if (ePanel != null) {
            setRightSideModified(true);
            ePanel.addContent(eWin);
            ePanel = null;
        }
    }


    /**
     * getChildren counts only elements, so a panel holding just text still counts as empty and is
     * detached.
     */
    public void cleanUpLeftSide()
    {
        Element ePanel = getLeftSide();
        if (ePanel != null) {

            List list = ePanel.getChildren();

            //  Remove panel all together if there are no windows left.
            if (list.size() == 0) {
                setLeftSideModified(true);
                ePanel.detach();
            }
        }
    }


    /**
     * Replaces any existing selections child of eXml. The new one gets a count attribute, one obj
     * per selection holding its type and GUID, and a summary added last. Example: two objects give
     * count="2", two obj elements, then summary. The summary uses the window's name attribute, or
     * "" when there is none.
     */
    public static void storeSelections(Element eXml, MxLoginBean loginBean, MxObjList selectList)
    {
        Element eSelections = eXml.getChild("selections");

        if (eSelections != null)
            eSelections.detach();

        eSelections = new Element("selections");
        eSelections.setAttribute(new Attribute("count", "" + selectList.size()));

        for (int i = 0; i < selectList.size(); i++)
        {
            Element e = new Element("obj");
            e.setAttribute(new Attribute("type", "" + selectList.get(i).getType()));
            e.setAttribute(new Attribute("id", selectList.get(i).getGuid()));
            eSelections.addContent(e);
        }
        eXml.addContent(eSelections);

        String szWinId = "";
        Attribute attr = eXml.getAttribute("name");
        if (attr != null)
            szWinId = attr.getValue();

        saveSelectionSummary(szWinId, eSelections, loginBean, selectList);
    }

    /**
     * Rebuilds objects from the obj children and skips summary. An entry whose initFromText
     * returns false is dropped, so the list can be shorter than the count attribute. With no
     * selections child the list is empty.
     */
    public static MxObjList retrieveSelections(Element eXml, MxLoginBean loginBean)
    {
        MxObjList objList = new MxObjList();

        Element eSelections = eXml.getChild("selections");
        if (eSelections != null)
        {
            List list = eSelections.getChildren();
            ListIterator iter = list.listIterator();
            while (iter.hasNext())
            {
                Element e = (Element)iter.next();
                if (e.getName().equals("summary"))
                    continue;
                MxObj obj = new MxObj();
                if (obj.initFromText(loginBean, e.getAttributeValue("id"), e.getAttributeValue("type")))
                    objList.add(obj);
            }
        }
        return objList;
    }

    /**
     * Returns an empty list, never null, when no window has that name.
     */
    public MxObjList retrieveSelectionsById(String szWinId, MxLoginBean loginBean)
    {
        MxObjList list = new MxObjList();
        Element e = findElement("window", "name", szWinId);
        if (e != null)
            list = retrieveSelections(e, loginBean);
        return list;
    }

    protected static void saveSelectionSummary(String szWinId, Element eSelections, MxLoginBean loginBean, MxObjList list)
    {
        Element eSummary = new Element("summary");
        eSummary.setText(list.getNodeCountStringEx(szWinId, loginBean));
        eSelections.addContent(eSummary);
    }


    /**
     * Returns the text of the first summary element, or "" when there is no selections or summary
     * child.
     */
    public static String retrieveSelectionSummary(Element eXml)
    {
        String szSummary = "";

        Element eSelections = eXml.getChild("selections");
        if (eSelections != null)
        {
            List list = eSelections.getChildren();
            ListIterator iter = list.listIterator();
            while (iter.hasNext())
            {
                Element e = (Element)iter.next();
                if (e.getName().equals("summary"))
                {
                    szSummary = e.getText();
                    break;
                }
            }
        }
        return szSummary;
    }







    /**
     * Does nothing when either argument is null or the named window is missing. Side flags are set
     * from where the window sits before the action is applied. Only one action name can match.
     */
    protected void portalWindowAction(String szWinId, String szWinAction)
    {
        if (szWinId == null || szWinAction == null)
            return;

        Element eWin = findElement("window", "name", szWinId);
        if (eWin != null)
        {
            MxXmlWindow oWin = new MxXmlWindow(this, eWin);

            if (oWin.isOnLeft())
                setLeftSideModified(true);
            if (oWin.isOnRight())
                setRightSideModified(true);

            if (szWinAction.equals("promote"))
                oWin.promote();
            if (szWinAction.equals("demote"))
                oWin.demote();
            if (szWinAction.equals("shrink"))
                oWin.shrink();
            if (szWinAction.equals("expand"))
                oWin.expand();
            // The home page replaces the workspace, and then the clicked window's URL and title
            // are kept for the snap-off script in dumpCmdScript.
            if (szWinAction.equals("snap-off"))
            {
                showHomePage();

                m_snapOffUrl = oWin.getCurrentUrl();
                m_snapOffTitle = oWin.getTitle();
            }
            if (szWinAction.equals("close"))
            {
                // When the window being closed is the workspace, the home page is started before
                // oWin.close runs.
                boolean bWorkspace = oWin.isWorkspace();
                if (bWorkspace)
                    showHomePage();

                oWin.close();
            }
            oWin = null;
        }
    }

    /**
     * Negative heights, including the unset -1, are ignored. A height at or below the window's
     * minimum shrinks it instead. Example: with a minimum of 50, 40 shrinks the window and 200
     * sets the height to 200.
     */
    protected void portalWindowResize(String szWinId, int h)
    {
        if (szWinId == null || h < 0)
            return;

        Element eWin = findElement("window", "name", szWinId);
        if (eWin != null)
        {
            MxXmlWindow oWin = new MxXmlWindow(this, eWin);

            if (oWin.isOnLeft())
                setLeftSideModified(true);
            if (oWin.isOnRight())
                setRightSideModified(true);

            if (h > oWin.getMinHeight())
                oWin.setHeight(h);
            else
                oWin.shrink();
            oWin = null;
        }
    }

    /**
     * For start and startAction the id is looked up in m_actionList, then in m_actionMgr. This is
     * tried up to 30 times, one second apart, so an unknown id holds the calling thread, and the
     * bean's lock inside performCmd, for about 30 seconds. For startUrl and startUrlEx a new
     * action is built with szActionId as its main URL. Any other command leaves the action null
     * and only logs.
     */
    protected void portalWorkspaceCreate(String szCmd, String szTitle, String szSubTitle, String szActionId, String szWinAction)
    {
        MxAction action = null;
        if (szCmd.equals("start") || (szCmd.equals("startAction")))
        {
            //  we (probably) are starting newly installed tool and need to get in sync first.
            int nRetries = 30;
            int nDelay = 1000;
            for (int i = 0; i < nRetries; i++)
            {
                action = m_actionList.getById(szActionId);
                if (action == null)
                    action = m_actionMgr.getById(szActionId);

                if (action != null)
                    break;

                //  sleep for one second
                try
                {
                    Thread.sleep(nDelay);
                }
                catch (Throwable e)
                {
                }
            }
            if (action != null)
            {
                // Applies m_szParams as it stands on the bean, which may be null, for example
                // during loadInitialPage.
                action.setUrlParams(m_szParams);
            }
        }
        else if (szCmd.equals("startUrl") || szCmd.equals("startUrlEx"))
        {
            action = new MxAction(szTitle);
            action.setSubTitle(szSubTitle);
            action.setUrlMain(szActionId);
        }

        if (action != null)
        {
            if ("reset".equals(szWinAction))
                action.resetRunnableWebLaunchTask();

            // The current workspace is closed before the new one is built from the current
            // selections and appended to the right panel.
            closeWorkspace();
            Element eWin = MxXmlWindow.createWorkspace(m_loginBean, action, m_loginBean.getSelectionBean().getObjList());
            appendToRightSide(eWin);
            eWin = null;
        }
        else
            System.out.println("portalWorkspaceCreate failed: " + szCmd + " : " + szTitle + " : " + szActionId + " : " + szWinAction);
    }

    /**
     * Negative widths, including the unset -1, leave the left panel alone.
     */
    protected void portalSplitterMoved(int w)
    {
        if (w >= 0)
            resizeLeftSide(w);
    }



}

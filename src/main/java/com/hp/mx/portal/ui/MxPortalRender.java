/*
 * Writes the portal's HTML from the bean's "panel" elements. dumpFrameSet builds a three-column
 * frameset whose two visible frames load MxPortalPanel.jsp, while dumpPortal lays both panels out
 * in one table and calls dumpPanel for each, index 0 for "left" and 1 for "right". Each window's
 * command links target the hidden frame, so a click runs MxPortalCmd.jsp without replacing the
 * visible page.
 */
package com.hp.mx.portal.ui;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.jdom.Element;

/**
 * Writes the portal layout of a portal bean as HTML: the left panel (set-aside windows) and the
 * right panel (the workspace), each window a title bar with its commands over a frame of its page.
 * Commands go to MxPortalCmd.jsp in the hidden frame.
 */
public class MxPortalRender
{
    public static final String HIDDEN_FRAME = "MxPortalHidden";
    /**
     * The index into this array is the panel number that dumpPanel takes and that dumpFrameSet
     * passes as panel=N, so the order must stay left, right.
     */
    private static final String[] PANELS = { "left", "right" };

    /**
     * The name does not depend on the portal argument.
     */
    public String getHiddenFrameName(MxPortalBean portal) { return HIDDEN_FRAME; }

    public void dumpHiddenFrameScript(String szVar, MxPortalBean portal, JspWriter out) throws IOException
    {
        // szVar is written into the script as it stands, so it must be a valid JavaScript
        // identifier.
        out.println("<script>var " + szVar + " = '" + getHiddenFrameName(portal) + "';</script>");
    }

    public void dumpFrameSet(MxPortalBean portal, JspWriter out) throws IOException
    {
        Element left = portal.findElement("panel", "location", "left");
        // With no left panel the width is "0" and the left column collapses; with a panel that has
        // no width attribute it is 250, giving cols='250,*,0'.
        String width = left == null ? "0" : String.valueOf(left.getAttributeValue("width") == null ? "250" : left.getAttributeValue("width"));
        out.println("<frameset cols='" + width + ",*,0'>");
        out.println("  <frame name='MxPortalLeft' src='MxPortalPanel.jsp?panel=0'>");
        out.println("  <frame name='MxPortalRight' src='MxPortalPanel.jsp?panel=1'>");
        out.println("  <frame name='" + HIDDEN_FRAME + "' src='/mxportal/home/MxBlank.html'>");
        out.println("</frameset>");
    }

    public void dumpPortal(MxPortalBean portal, MxLoginBean loginBean, HttpServletRequest request,
                           HttpServletResponse response, JspWriter out) throws IOException, ServletException
    {
        out.println("<table class='mxportal' width='100%' height='100%' cellspacing='0'><tr>");
        for (int i = 0; i < PANELS.length; i++) {
            // Only the right cell (i == 1) is given width 100%, so it takes the spare width.
            out.println("<td vAlign='top' id='MxPortalPanel" + i + "'" + (i == 1 ? " width='100%'" : "") + ">");
            dumpPanel(i, portal, loginBean, request, response, out);
            out.println("</td>");
        }
        out.println("</tr></table>");
        out.println("<iframe name='" + HIDDEN_FRAME + "' width='0' height='0' style='display:none'></iframe>");
    }

    public void dumpPanel(int iPanel, MxPortalBean portal, MxLoginBean loginBean, HttpServletRequest request,
                          HttpServletResponse response, JspWriter out) throws IOException, ServletException
    {
        Element panel = portal.findElement("panel", "location", PANELS[iPanel]);
        // A missing panel writes nothing and leaves its table cell empty.
        if (panel == null) return;
        for (Iterator it = panel.getChildren("window").iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            MxXmlWindow win = new MxXmlWindow(portal, e);
            String name = MxBean.htmlSafe(e.getAttributeValue("name"));
            String cmd = "MxPortalCmd.jsp?cmd=click&winId=" + name + "&winAction=";
            out.println("<div class='mxwindow' id='" + name + "'>");
            out.print("<div class='mxwindow-title'>" + MxBean.htmlSafe(win.getTitle()));
            // The action name is appended to cmd as winAction, so each name here must be one
            // MxPortalCmd.jsp handles.
            String[] actions = win.isWorkspace() ? new String[] { "demote", "snap-off", "close" }
                                                 : new String[] { "promote", "shrink", "expand", "close" };
            for (int a = 0; a < actions.length; a++) {
                out.print(" <a target='" + HIDDEN_FRAME + "' href='" + cmd + actions[a] + "'>" + actions[a] + "</a>");
            }
            out.println("</div>");
            // A shrunk window keeps its title bar and summary but gets no body frame.
            if (!"true".equals(e.getAttributeValue("shrunk"))) {
                int h = win.getHeight();
                // getHeight gives -1 when the height attribute is missing or not a number; that
                // shows as 600 pixels.
                out.println("<iframe class='mxwindow-body' width='100%' height='" + (h < 0 ? "600" : String.valueOf(h))
                    + "' src='" + MxBean.htmlSafe(win.getCurrentUrl()) + "'></iframe>");
            }
            out.println("<div class='mxwindow-summary'>"
                + MxBean.htmlSafe(MxPortalBean.retrieveSelectionSummary(e)) + "</div></div>");
        }
    }
}

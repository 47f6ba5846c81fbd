package com.hp.mx.portal.ui;

import com.hp.mx.html.core.MxHtmlUtil;
import com.hp.mx.portal.core.MxAction;
import com.hp.mx.portal.core.MxObjList;

import org.jdom.Element;

/**
 * A window of the portal layout (element "window" with the attributes name, title, url,
 * current-url, height, min-height, shrunk, is-workspace, is-organizer): the workspace on the
 * right, set-aside windows on the left.
 */
public class MxXmlWindow
{
    private final MxPortalBean myPortal;
    private final Element myElement;

    public MxXmlWindow(MxPortalBean portal, Element eWin)
    {
        myPortal = portal;
        myElement = eWin;
    }

    /** @return a new workspace window that opens the action for the selections; a refused tool run is named in its title */
    public static Element createWorkspace(MxLoginBean loginBean, MxAction action, MxObjList selections)
    {
        Element e = new Element("window");
        e.setAttribute("name", "W" + MxHtmlUtil.getRandom());
        e.setAttribute("is-workspace", "true");
        // String.valueOf shows a missing title as "null".
        String title = String.valueOf(action.getTitleForWorkspace());
        try {
            // A refused run, reported as IllegalStateException, still opens the window, with the
            // refusal in its title. Other exceptions leave no window.
            action.runOn(loginBean, selections);
        }
        catch (IllegalStateException ex) {
            title = title + " - " + ex.getMessage();
        }
        e.setAttribute("title", title);
        String url = action.getUrl();
        // The url attribute is always present; it is empty when the action has no URL.
        e.setAttribute("url", url == null ? "" : url);
        MxPortalBean.storeSelections(e, loginBean, selections);
        return e;
    }

    private String location()
    {
        // The root element's parent is the document, which has no location.
        Element p = (myElement.getParent() instanceof Element) ? (Element) myElement.getParent() : null;
        return p == null ? null : p.getAttributeValue("location");
    }

    public boolean isOnLeft() { return "left".equals(location()); }

    public boolean isOnRight() { return "right".equals(location()); }

    public boolean isWorkspace() { return "true".equals(myElement.getAttributeValue("is-workspace")); }

    public String getTitle() { return myElement.getAttributeValue("title"); }

    public String getCurrentUrl()
    {
        String url = myElement.getAttributeValue("current-url");
        // The page the window is at comes before the page it started with.
        return url != null ? url : myElement.getAttributeValue("url");
    }

    private int intAttr(String name, int def)
    {
        try {
            // A missing attribute makes parseInt throw as well, so it also gives the default.
            return Integer.parseInt(myElement.getAttributeValue(name));
        }
        catch (Exception e) {
            return def;
        }
    }

    /** @return the height in pixels, or -1 for the full height */
    public int getHeight() { return intAttr("height", -1); }

    public void setHeight(int h)
    {
        myElement.setAttribute("height", String.valueOf(h));
        // Giving a window a height also shows it again if it was shrunk.
        myElement.removeAttribute("shrunk");
    }

    public int getMinHeight() { return intAttr("min-height", 40); }

    public void shrink() { myElement.setAttribute("shrunk", "true"); }

    public void expand() { myElement.removeAttribute("shrunk"); }

    public void close() { myElement.detach(); }

    /** Sets the workspace aside: it moves to the top of the left side. */
    public void demote()
    {
        if (!isWorkspace()) return;
        // A JDOM element has only one parent, so it is detached before being added on the left.
        myElement.detach();
        myElement.setAttribute("is-workspace", "false");
        myPortal.prependToLeftSide(myElement);
    }

    /** Makes a set-aside window the workspace; the current workspace is set aside. */
    public void promote()
    {
        if (isWorkspace()) return;
        // The current workspace is set aside first, so the right side never holds two.
        myPortal.demoteWorkspace();
        myElement.detach();
        myElement.setAttribute("is-workspace", "true");
        // The workspace always shows its frame.
        myElement.removeAttribute("shrunk");
        myPortal.appendToRightSide(myElement);
        myPortal.cleanUpLeftSide();
    }

    /** The window's page is loaded now: a reload shows the page it is at instead of starting it again. */
    public void convertToUpdateUrl()
    {
        String current = myElement.getAttributeValue("current-url");
        // Without a current URL the start URL stays.
        if (current != null) myElement.setAttribute("url", current);
    }
}

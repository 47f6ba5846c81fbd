/*
 * Base type for everything drawn in the rack view. It wraps a node together with its parent
 * element and the user's login and selection beans. It supplies null-tolerant accessors for the
 * node's key, GUID and name, and maps the node's overall status to an icon path. Subclasses
 * implement render to write HTML, and containers use the height and slot-count values to size
 * their layout and step through it.
 */
package com.hp.mx.portal.bpv;

import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.portal.core.MxObjSelections;
import com.hp.mx.portal.ui.MxLoginBean;

import javax.servlet.jsp.JspWriter;

public abstract class MxBPVElement
{
    private MxNode node;
    private String name;
    private MxBPVElement parent;
    private MxLoginBean loginBean;
    private MxObjSelections selectionsBean;
    /**
     * Default drawing height. The Ice enclosure overrides it with setHeight, using 80 for occupied
     * positions and 100 for empty ones.
     */
    private int height = 60;

    private static final String iconUnknown = "../images/unknown_15.gif";
    private static final String iconOK = "../images/normal_15.gif";
    private static final String iconMinor = "../images/minor_15.gif";
    private static final String iconMajor = "../images/major_15.gif";
    private static final String iconCritical = "../images/critical_15.gif";
    private static final String iconInformational = "../images/info_15.gif";

    public MxBPVElement(MxNode node, 
                        MxBPVElement parent, 
                        MxLoginBean loginBean, 
                        MxObjSelections selectionsBean)
    {
        this.node = node;
        this.parent = parent;
        this.loginBean = loginBean;
        this.selectionsBean = selectionsBean;
    }

    public MxNode getNode()
    {
        return node;
    }

    public int getKey()
    {
        // A null node yields key 0, so status and association lookups are then made for key 0.
        return (null == node) ? 0 : node.getKey();
    }

    public String getGUID()
    {
        return (null == node) ? "" : node.getGUID().toString();
    }

    public String getName()
    {
        return (null == node) ? null : node.getNameString();
    }

    public MxBPVElement getParent()
    {
        return parent;
    }

    public MxBPVElement getRootContainer()
    {
        // Follows parent links up to the element whose parent is null. A rack is built with a null
        // parent, so from any slot element this reaches the rack.
        MxBPVElement root = this;
        while (root.getParent() != null)
        {
            root = root.getParent();
        }
        return root;
    }

    public MxLoginBean getLoginBean()
    {
        return loginBean;
    }

    public MxObjSelections getSelectionsBean()
    {
        return selectionsBean;
    }

    /** get the name of the icon which displays the status of this 
      * particular MxBPVElement. 
      */
    protected String getStatusIcon() throws Exception
    {
        //get the overall status of this MxBPVElement
        NodeStatusManager statusMgr = NodeStatusManager.getDefaultManager();
        NodeStatus status = statusMgr.getNodeStatus(getKey());
        NodeStatusSourceManager srcMgr = NodeStatusSourceManager.getDefaultManager();
        DeviceStatusSource overallSource = srcMgr.getDeviceStatusSource("compaq.hmma.OverallStatus");
        DeviceStatusType overallStatusType = status.getStatusValue(overallSource);
        int statusValue = overallStatusType.getStatusValue();
        // Value 0 gives the unknown icon, 1 normal, 3 minor, 4 major and 5 critical. Every other
        // value, 2 included, falls to the informational icon.
        switch (statusValue)
        {
        case 0: 
            return iconUnknown;
        case 1: 
            return iconOK;
        case 3: 
            return iconMinor;
        case 4: 
            return iconMajor;
        case 5: 
            return iconCritical;
        default:
            return iconInformational;
        }
    }

    /** Render method called to display this element to the user */
    public abstract void render(JspWriter out) throws Exception;

    /** subclasses which have a fixed width / cannot expand to 100% of the rack should return that value here */
    public String getWidth()
    {
        return "100%";
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    /** number of enclosure slots this element occupies */
    public int getNumSlotsUsed()
    {
        // Enclosures advance their slot index by this count and draw a 22-pixel bar per slot under
        // each element. For example, an element returning 2 gets a 44-pixel bar, and the slot
        // after it is left null in the list.
        return 1;
    }

    public int getNumSlotsUsedXDir()
    {
        return 1;
    }

    public int getNumSlotsUsedYDir()
    {
        return 1;
    }
}

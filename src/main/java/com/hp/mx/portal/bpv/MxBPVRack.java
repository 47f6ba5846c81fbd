/*
 * Builds and draws a whole rack. The rack is the root of the element tree, with no parent, and its
 * children are the enclosures mounted in it. populateAll reads the rack's container device tree
 * and adds a server-enclosure or power-supply-enclosure element for each enclosure location, in
 * the tree's child order. render writes the opening of the rack frame, lets each child render
 * inside it, then writes the closing of the frame. getWidth takes its width from the first child
 * whose width is fixed.
 */
package com.hp.mx.portal.bpv;

import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.portal.core.MxObjSelections;
import com.hp.mx.portal.ui.MxLoginBean;

import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.jsp.JspWriter;
import javax.swing.tree.DefaultMutableTreeNode;

public class MxBPVRack extends MxBPVContainer
{
    /**
     * Starts as "100%" and is overwritten by getWidth with the first fixed child width found.
     */
    private String width = "100%";

    public MxBPVRack(MxNode node,
                     MxLoginBean loginBean, 
                     MxObjSelections selectionsBean)
        throws Exception
    {
        // Passing null as the parent makes the rack the root that getRootContainer stops at.
        super(node, null, loginBean, selectionsBean);
    }

    /** called by render to render any data before the rack's children are rendered */
    protected void renderStart(JspWriter out) throws Exception
    {
        renderRackStart(out);
    }

    protected void renderEnd(JspWriter out) throws Exception
    {
        renderRackEnd(out);
    }

    /**
     * Public and static, so a rack frame can be written without a rack object. It leaves four
     * things open: the outer table, its middle row and cell, and the inner rack table. Every call
     * must therefore be followed by renderRackEnd.
     */
    public static void renderRackStart(JspWriter out) throws Exception
    {

        out.println("<p>");
        out.println("<table height=\"20\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" border=\"0\">");
        out.println("    <tr height=\"15\">");
        out.println("        <td bgColor=\"#999999\" colSpan=\"3\">");
        out.println("            <table cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" border=\"0\">");
        out.println("                <tr>");
        out.println("                    <td width=\"17\"><IMG height=\"15\" "
                            + "src=\"../images/rack_corner_tl.gif\" "
                            + "width=\"17\" border=\"0\"></td>");
        out.println("                    <td width=\"100%\"><IMG height=\"15\" "
                            + "src=\"../images/rack_top.gif\" "
                            + "width=\"100%\"></td>");
        out.println("                    <td width=\"17\"><IMG height=\"15\" "
                            + "src=\"../images/rack_corner_tr.gif\" "
                            + "width=\"17\"></td>");
        out.println("                </tr>");
        out.println("            </table>");
        out.println("        </td>");
        out.println("    </tr>");
        out.println("    <tr>");
        out.println("        <td bgColor=\"#999999\">");
        out.println("            &nbsp;&nbsp;");
        out.println("        </td>");
        out.println("        <td>");
        // The rackOutsideBorder table stays open here, and children write their rows into it.
        out.println("            <table class=\"rackOutsideBorder\" cellSpacing=\"0\" " + 
                                "cellPadding=\"0\" align=\"center\" border=\"0\">");

        // we are now completely inside the table representing the rack
    }

    /**
     * Closes, in reverse order, the inner table, cell and row left open by renderRackStart. It
     * then draws the bottom-edge row with its corner images and ends the outer table.
     */
    public static void renderRackEnd(JspWriter out) throws Exception
    {
        out.println("            </table>");
        out.println("        </td>");
        out.println("        <td bgColor=\"#999999\">");
        out.println("            &nbsp;&nbsp;");
        out.println("        </td>");
        out.println("    </tr>");
        out.println("    <tr height=\"22\">");
        out.println("        <td bgColor=\"#ffffff\" colSpan=\"3\">");
        out.println("            <table cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" border=\"0\">");
        out.println("                <tr>");
        out.println("                    <td align=\"left\" width=\"17\"><IMG height=\"22\" "
                            + "src=\"../images/rack_corner_bl.gif\"></td>");
        out.println("                    <td align=\"middle\" width=\"100%\"><IMG height=\"22\" "
                            + "src=\"../images/rack_bottom.gif\" width=\"100%\"></td>");
        out.println("                    <td align=\"right\" width=\"17\"><IMG height=\"22\" "
                            + "src=\"../images/rack_corner_br.gif\"></td>");
        out.println("                </tr>");
        out.println("            </table>");
        out.println("        </td>");
        out.println("    </tr>");
        out.println("</table>");
    }

    public void render(JspWriter out) throws Exception
    {
        renderStart(out);
        // now render all the enclosures in this rack

        Iterator iter = iterator();
        while (iter.hasNext())
        {
            // Children render top to bottom in the order populateAll added them.
            MxBPVElement child = (MxBPVElement)iter.next();
            child.render(out);
        }

        renderEnd(out);
    }

    public void populateAll()
        throws Exception
    {
        // create a child MxBPVElement for all the enclosures
        // currently contained in the rack, and add these
        // elements to ourself.
         MxNodeClient nodeCtlr = getLoginBean().getNodeCtlr();
         NodeAssociationsManager assocMgr = NodeAssociationsManager.getDefaultManager();
         NodeAssociations assoc = assocMgr.getNodeAssociations(getKey());
         // Each direct child of this tree is a location whose user object is the Integer database
         // key of the device there.
         DefaultMutableTreeNode tree = assoc.getContainerDeviceTree();

         // loop thru all the locations
         Enumeration locns = tree.children();
         while (locns.hasMoreElements())
         {
             DefaultMutableTreeNode locnNode = (DefaultMutableTreeNode)locns.nextElement();
             Integer devKey = (Integer)locnNode.getUserObject();
             MxNode enclNode = nodeCtlr.getNodeByKey(devKey, false);

             // Devices that are not enclosures, and enclosures whose subtype is neither ServerEnc
             // nor PowerEnc, are skipped without adding anything.
             if (enclNode.getDeviceType().equals("Enclosure"))
             {
                 if (enclNode.getDeviceSubType().equals("ServerEnc"))
                 {
                     MxBPVServerEnclosure elem = 
                         MxBPVServerEnclosure.create(enclNode,
                                                    this,
                                                    getLoginBean(), 
                                                    getSelectionsBean());

                     add(elem);
                 }
                 else if (enclNode.getDeviceSubType().equals("PowerEnc"))
                 {
                     MxBPVPowerSupplyEnclosure elem = 
                         new MxBPVPowerSupplyEnclosure(enclNode,
                                                    this,
                                                    getLoginBean(),
                                                    getSelectionsBean());

                     add(elem);
                 }
             }
         }
    }

    public String getWidth()
    {
        // The scan runs only while the cached value is still "100%". Once a fixed width is found
        // it is stored, and later calls return it without rescanning, even if the children change.
        if (width.equals("100%"))
        {
            // compute the width based off the contained enclosures/locns' widths
            Iterator iter = iterator();
            while (iter.hasNext())
            {
                MxBPVElement elem = (MxBPVElement)iter.next();
                String selemWidth = elem.getWidth();
                // The first child with a width other than "100%" decides. For example, children
                // reporting "100%", "440" and "300" give the rack "440". If every child reports
                // "100%", the rack stays "100%" and each call scans again.
                if (!selemWidth.equals("100%"))
                {
                    width = selemWidth;
                    break;
                }
            }
        }
        return width;
    }
}

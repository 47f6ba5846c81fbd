/*
 * Holds an ordered, index-addressable list of child display elements for one node, along with the
 * keys of the devices above and below it. The constructor reads those two neighbor keys from the
 * node's associations and then calls the subclass's populateAll. populateAll fills the list
 * through add, setSize and set, and rendering code later reads it back through get and iterator.
 */
package com.hp.mx.portal.bpv;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.portal.core.MxObjSelections;
import com.hp.mx.portal.ui.MxLoginBean;

import java.util.Iterator;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public abstract class MxBPVContainer extends MxBPVElement 
{
    private Vector contents;
    private int previousNeighborDeviceKey = 0;
    private int nextNeighborDeviceKey = 0;

    protected MxBPVContainer(MxNode node, MxBPVElement parent, MxLoginBean loginBean, MxObjSelections selectionsBean)
        throws Exception
    {
        super(node, parent, loginBean, selectionsBean);

        // The list starts empty with room for 21 entries. Subclasses that address children by slot
        // number call setSize first, so that set has null-filled positions to write to.
        contents = new Vector(21);
        contents.setSize(0);

        getLoginBean().getNodeCtlr();
        NodeAssociationsManager assocMgr = NodeAssociationsManager.getDefaultManager();
        NodeAssociations assoc = assocMgr.getNodeAssociations(getKey());
        
        previousNeighborDeviceKey = assoc.getTopNeighborDeviceKey();
        nextNeighborDeviceKey = assoc.getBottomNeighborDeviceKey();
        // populateAll runs inside this constructor, before any subclass field initializers have
        // run, so any non-constant subclass field it reads still holds its default value.
        populateAll();
    }

    public void setSize(int size)
    {
        contents.setSize(size);
    }

    public void add(MxBPVElement elem) 
    {
        contents.add(elem);
    }

    public MxBPVElement get(int index)
    {
        MxBPVElement elem = null;
        try
        {
            elem = (MxBPVElement)contents.get(index);
        }
        catch (IndexOutOfBoundsException e)
        {
            //index out of bounds, return null (no slot element for this slot)
        }
        return elem;
    }

    public void set(int index, MxBPVElement elem)
    {
        contents.set(index, elem);
    }

    public Iterator iterator()
    {
        return contents.iterator();
    }

    protected void renderStart(JspWriter out) throws Exception
    {
    }

    protected void renderEnd(JspWriter out) throws Exception
    {
    }

    public int getPreviousNeighborDeviceKey()
    {
        return previousNeighborDeviceKey;
    }

    public int getNextNeighborDeviceKey()
    {
        return nextNeighborDeviceKey;
    }

    public abstract void populateAll()
        throws Exception;
}

package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.querymanager.Query;
import com.hp.mx.core.querymanager.QueryType;
import com.hp.mx.core.querymanager.criteria.DeviceNameDataObject;
import com.hp.mx.core.querymanager.criteria.OperationMode;
import com.hp.mx.portal.ui.MxLoginBean;

import java.util.List;
import java.util.Vector;

/**
 * Saves a set of systems as a list (a query of their names), as the task wizard does for the
 * targets a task runs on.
 */
public class MxSystemListCreator
{
    public static final String CATEGORY = "Task Wizard";

    /**
     * @param nodes the MxNodes of the list
     * @param hidden whether the list is the wizard's own (hidden from the list pages)
     * @param shared whether other users see the list as well
     * @return the id of the new list, or -1 when it could not be saved
     */
    public int saveSystemsToList(MxLoginBean user, String name, List nodes, boolean hidden, boolean shared)
    {
        DeviceNameDataObject names = new DeviceNameDataObject();
        for (int i = 0; i < nodes.size(); i++) {
            // nodes must hold only MxNode, since the cast is outside the try. Each system's name
            // becomes one include value of a single name criterion.
            names.addCriteriaValue(((MxNode) nodes.get(i)).getNameString(), OperationMode.INCLUDE);
        }
        Vector criteria = new Vector();
        criteria.add(names);
        Query query = new Query(name, CATEGORY, QueryType.DEVICE, criteria);
        query.setHidden(hidden);
        // An empty owner shares the list. Otherwise the list belongs to this user.
        query.setOwner(shared ? "" : user.getUser());
        try {
            // Any exception while saving gives -1 instead of propagating.
            return Query.addQuery(query).getId();
        }
        catch (Exception e) {
            return -1;
        }
    }
}

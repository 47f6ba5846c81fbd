package com.hp.mx.core.tools.swmaintenance;

import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.nodemanager.StatusSourcesIfc;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_SoftwareElement;
import com.hp.mx.utilities.DebugOutput;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Software data of data collection: merges a system's newly collected software elements
 * (snapshot -2) with its stored ones (snapshot -1) and records their versions in the version
 * weight table.
 */
public class SWDeploymentDcComp {
    /** Status source of a system's software status (e.g. a switch needing a firmware update). */
    public static DeviceStatusSource SWStatusSource = NodeStatusSourceManager.getDefaultManager()
        .getDeviceStatusSource(StatusSourcesIfc.DEVICE_STATUS_SOURCE_SOFTWARE);

    /**
     * @param newItems CIM_SoftwareElement beans just collected (snapshot -2)
     * @param oldItems the stored beans (snapshot -1)
     * @return the beans to store as the system's software (snapshot -1, new keys): every new item,
     * whose versions are ranked into SWVerWeightTable; null when nothing was collected, so the
     * stored items stay
     */
    public static Vector doSWHouseKeeping(Vector newItems, Vector oldItems, MxRunnableTask task, int devKey) {
        // Nothing collected: null tells the caller to keep the stored items.
        if (newItems == null || newItems.isEmpty())
            return null;
        Map old = new HashMap();
        // oldItems must not be null. Items are matched by name and version: a name change or
        // version change counts as gone plus new.
        for (Iterator i = oldItems.iterator(); i.hasNext();) {
            CIM_SoftwareElement e = (CIM_SoftwareElement) i.next();
            old.put(e.getName() + "|" + e.getVersion(), e);
        }
        Vector save = new Vector();
        int unchanged = 0;
        for (Iterator i = newItems.iterator(); i.hasNext();) {
            CIM_SoftwareElement e = (CIM_SoftwareElement) i.next();
            // Only counted for the log. Unchanged items are still saved, so the stored set is
            // replaced by the new one, not merged.
            if (old.containsKey(e.getName() + "|" + e.getVersion()))
                unchanged++;
            // Marks the item as the stored snapshot. Clearing the LUID makes it go in under a new
            // key.
            e.setSnapshotID(new Long(-1L));
            e.setSoftwareElement_LUID(null);
            // Items without a name or version are saved but not ranked. A null operating system is
            // ranked under "".
            if (e.getName() != null && e.getVersion() != null)
                SWVerWeightTable.addVersion(e.getName(), e.getTargetOperatingSystem() == null ? "" : e.getTargetOperatingSystem(), "", e.getVersion());
            save.add(e);
        }
        DebugOutput.log(SWDeploymentComponent.swDeploymentDebug, 10, "SW housekeeping of device " + devKey + ": "
            + save.size() + " elements, " + unchanged + " unchanged, " + (oldItems.size() - unchanged) + " gone");
        return save;
    }
}

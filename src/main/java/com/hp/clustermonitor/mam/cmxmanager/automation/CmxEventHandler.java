/*
 * Starts the CMXes for the repository's clusters and members and records their answers in the
 * shared DataManager.dataManager. registerEvents subscribes to initialization and the four event
 * keys, and eventOccurred dispatches on them. Initialization and non-deleted cluster lists lead to
 * startClusters, which fills the ALL_CLUSTERS scope's status tree and calls startCmxes for each
 * cluster and member. startCmxes inserts a ClusterDeviceCMX row, adds a RunningCMX entry and fires
 * a Start event. Answers come back as YesAlive or status events: alive answers and statuses mark
 * entries running, and a non-alive YesAlive drops the entry and starts the cluster again.
 */
package com.hp.clustermonitor.mam.cmxmanager.automation;

import com.hp.clustermonitor.cmx.ClusterCmx;
import com.hp.clustermonitor.cmx.CmxApi;
import com.hp.clustermonitor.cmx.CmxRequest;
import com.hp.clustermonitor.cmx.CmxResponse;
import com.hp.clustermonitor.database.ClusterDeviceCMX;
import com.hp.clustermonitor.database.ClusterInfo;
import com.hp.clustermonitor.database.ClusterNodeInfo;
import com.hp.clustermonitor.database.ClusterType;
import com.hp.clustermonitor.database.CmxType;
import com.hp.clustermonitor.mam.mammanager.data.DataManager;
import com.hp.clustermonitor.mam.mammanager.profiles.CMXProfile;
import com.hp.clustermonitor.mam.mammanager.profiles.ClusterObjectStatus;
import com.hp.clustermonitor.mam.mammanager.profiles.ClusterTypeProfile;
import com.hp.clustermonitor.mam.mammanager.profiles.NodeObjectStatus;
import com.hp.clustermonitor.mam.mammanager.profiles.RedwoodObjectStatus;
import com.hp.clustermonitor.mam.mammanager.profiles.RunningCMX;
import com.hp.clustermonitor.mam.mammanager.profiles.ScopeStatus;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.automation.Message;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Collections;
import java.util.Vector;

/**
 * The MAM side of the CMXes. When the server has started, and when cluster identification tells of
 * clusters (ClusterQueryList), it starts each CMX of the cmxType table on each cluster (cluster
 * CMXes) and member (node CMXes) of the repository that the CMX supports, and keeps them in
 * DataManager's running list and scope status; the CMXes' StatusUpdate, GetStatusResponse and
 * YesAlive answers are recorded there, and a resource a CMX answers it has lost is started again.
 */
public class CmxEventHandler extends ManagementAutomatableAdapter {

    static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("CmCmxManager");

    /** The scope of all the clusters of the repository. */
    public static final String ALL_CLUSTERS = "-1";
    /**
     * Event keys are CLUSTERMONITOR followed by a dot and the event name. eventOccurred matches
     * them against the message key.
     */
    public static final String QUERY_UPDATE = ClusterCmx.CLUSTERMONITOR + ".QueryUpdate";
    public static final String YES_ALIVE = ClusterCmx.CLUSTERMONITOR + "." + ClusterCmx.YES_ALIVE;

    /**
     * registerEvents and deRegisterEvents both go through this array, so adding a key here
     * subscribes and unsubscribes it together.
     */
    private static final String[] EVENTS = {QUERY_UPDATE, ClusterCmx.UPDATE_EVENT, ClusterCmx.STATUS_RESP_EVENT, YES_ALIVE};

    public String ComponentName() {
        return "CmxEventHandler";
    }

    public boolean determineOutputState(boolean comingFromPath) {
        return true;
    }

    public void destroy() {
    }

    public void registerEvents() {
        addEventSink(this, Message.INITIALIZATION_ID);
        for (int i = 0; i < EVENTS.length; i++) {
            addEventSink(this, Message.getMessageId(EVENTS[i]));
        }
    }

    public void deRegisterEvents() {
        removeEventSink(this, Message.INITIALIZATION_ID);
        for (int i = 0; i < EVENTS.length; i++) {
            removeEventSink(this, Message.getMessageId(EVENTS[i]));
        }
    }

    public void eventOccurred(AutomationEvent ae) {
        String key = ae.getMessageKey();
        Object data = ae.getData();
        // Initialization is matched by event id; the other events are matched by message key and
        // payload type.
        if (ae.getEventId() == Message.INITIALIZATION_ID) {
            startClusters(null);
        } else if (QUERY_UPDATE.equals(key) && data instanceof ClusterQueryList && !((ClusterQueryList) data).isDeleted()) {
            startClusters(((ClusterQueryList) data).getClusterNames());
        } else if (YES_ALIVE.equals(key) && data instanceof CmxResponse && ae.getSource() instanceof ClusterCmx) {
            CmxRequest req = ((CmxResponse) data).getRequest();
            // When an alive answer carries no request, setRunning marks every entry of that CMX
            // running.
            if (((CmxResponse) data).getError() == ClusterCmx.ERROR_ALIVE) {
                setRunning(((ClusterCmx) ae.getSource()).getCmxName(), req);
            } else if (req != null) {
                // the CMX lost the resource (its device was removed): forget it, and start it again
                // if the cluster has the member (back)
                forget(((ClusterCmx) ae.getSource()).getCmxName(), req);
                // After forget removes the entry, isRunning no longer finds it. The Start is sent
                // again only if the cluster still lists the member and the CMX still supports it.
                startClusters(new Vector(Collections.singletonList(req.getClusterName())));
            }
        } else if ((ClusterCmx.UPDATE_EVENT.equals(key) || ClusterCmx.STATUS_RESP_EVENT.equals(key)) && data instanceof CmxResponse) {
            recordStatus((CmxResponse) data);
        }
    }

    /*
     *  Starts the CMXes on the named clusters (all when null) and their members.
     */
    private void startClusters(Vector names) {
        // The ALL_CLUSTERS scope is created on first use; every cluster status lives under it.
        ScopeStatus scope = DataManager.dataManager.getScopeStatus(ALL_CLUSTERS);
        if (scope == null) {
            scope = new ScopeStatus(ALL_CLUSTERS);
            DataManager.dataManager.setScopeStatus(scope);
        }
        try {
            Vector clusters = ClusterInfo.getAllClusterInfo();
            for (int i = 0; clusters != null && i < clusters.size(); i++) {
                ClusterInfo info = (ClusterInfo) clusters.elementAt(i);
                Device cluster = Device.getDeviceById(info.getClusterDeviceKey());
                // Clusters are matched by device name. With names ["c1"], only the cluster whose
                // device is named c1 is started; a null list starts every cluster. Clusters whose
                // device no longer exists are skipped.
                if (cluster == null || (names != null && !names.contains(cluster.getDeviceName()))) {
                    continue;
                }
                ClusterTypeProfile ctp = new ClusterTypeProfile(ClusterType.getClusterType(info.getClusterType()));
                // Statuses that already exist are reused, so repeated starts add no duplicate
                // entries; new ones begin as UNKNOWN.
                ClusterObjectStatus clusterStatus = (ClusterObjectStatus) find(scope.getClusterStatusList(), cluster.getDeviceName());
                if (clusterStatus == null) {
                    clusterStatus = new ClusterObjectStatus(cluster.getDeviceName(), DeviceStatusType.UNKNOWN.getStatusNumValue());
                    scope.getClusterStatusList().addElement(clusterStatus);
                }
                // A null node selects cluster CMXes: their requests carry no node name or address.
                startCmxes(CmxType.getClusterCMXList(), info, ctp, cluster, null, clusterStatus.getClusterCMXStatusList());
                Vector nodes = ClusterNodeInfo.getClusterNodeInfoList(info.getClusterDeviceKey());
                for (int j = 0; nodes != null && j < nodes.size(); j++) {
                    Device node = Device.getDeviceById(((ClusterNodeInfo) nodes.elementAt(j)).getNodeDeviceKey());
                    if (node == null) {
                        continue;
                    }
                    NodeObjectStatus nodeStatus = (NodeObjectStatus) find(clusterStatus.getNodeStatusList(), node.getDeviceName());
                    if (nodeStatus == null) {
                        nodeStatus = new NodeObjectStatus(node.getDeviceName(), DeviceStatusType.UNKNOWN.getStatusNumValue());
                        clusterStatus.getNodeStatusList().addElement(nodeStatus);
                    }
                    startCmxes(CmxType.getNodeCMXList(), info, ctp, cluster, node, nodeStatus.getCMXStatusList());
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole pass, so later clusters wait for the next triggering
            // event.
            DebugOutput.log(myDebug, 0, "CmxEventHandler.startClusters: " + e);
        }
    }

    /*
     *  Sends a Start to each CMX of the types (of the cluster's type, or of every type) that is not
     *  running on the resource yet and supports its device.
     */
    private void startCmxes(Vector types, ClusterInfo info, ClusterTypeProfile ctp, Device cluster, Device node,
                            Vector statusList) throws Exception {
        // The device the CMX watches, which is also the one checked by isRunning and
        // isDeviceSupported.
        Device dev = (node == null) ? cluster : node;
        for (int i = 0; i < types.size(); i++) {
            CmxType type = (CmxType) types.elementAt(i);
            int clusterType = type.getClusterType().intValue();
            String name = type.getCMXName();
            CmxApi cmx = DataManager.dataManager.getCmx(name);
            // A type is skipped in four cases: it is bound to another cluster type (0 means any),
            // no CMX listens under its name, it already runs on this device, or the CMX refuses
            // the device.
            if ((clusterType != 0 && clusterType != info.getClusterType().intValue()) || cmx == null
                || isRunning(name, dev) || !cmx.isDeviceSupported(ctp, new CMXProfile(type), dev)) {
                continue;
            }
            ClusterDeviceCMX row = new ClusterDeviceCMX();
            // The row is keyed by the cluster's device key, for node CMXes too.
            row.setDeviceKey(cluster.getDeviceDbKey());
            row.setCmxType(type.getCMXType());
            row.insert();
            if (find(statusList, name) == null) {
                statusList.addElement(new RedwoodObjectStatus(name, DeviceStatusType.UNKNOWN.getStatusNumValue()));
            }
            // The entry goes into the running list before the Start is fired. It starts in the
            // RUNNING state with a timer reset of 1, and isRunning skips this resource from then
            // on. The entry and the event each get their own request, built from the same devices.
            DataManager.dataManager.getCMXRunningList().addElement(new RunningCMX(name, ALL_CLUSTERS, request(cluster, node), 1));
            DebugOutput.log(myDebug, 5, "CmxEventHandler: starting " + name + " on " + dev.getDeviceName());
            // The event key is CLUSTERMONITOR plus the CMX's name, so the Start is keyed to that
            // one CMX.
            InterconnectEngine.maEngine.fireEvent(new GenericEvent(this, ClusterCmx.CLUSTERMONITOR + "." + name, request(cluster, node)));
        }
    }

    private static CmxRequest request(Device cluster, Device node) {
        // Builds a START request; both node fields are null for a cluster CMX.
        return new CmxRequest(ClusterCmx.START, cluster.getDeviceName(), cluster.getWorkingAddress(),
                              node == null ? null : node.getDeviceName(), node == null ? null : node.getWorkingAddress());
    }

    private static boolean isRunning(String name, Device dev) {
        Vector running = DataManager.dataManager.getCMXRunningList();
        for (int i = 0; i < running.size(); i++) {
            RunningCMX cmx = (RunningCMX) running.elementAt(i);
            CmxRequest req = cmx.getCMX();
            // An entry's resource is its node name, or its cluster name when the request has no
            // node. For example, the entry ("CPU", cluster c1, node n2) makes isRunning("CPU",
            // device n2) true.
            String resource = (req.getNodeName() == null) ? req.getClusterName() : req.getNodeName();
            if (cmx.getName().equals(name) && dev.getDeviceName().equals(resource)) {
                return true;
            }
        }
        return false;
    }

    /*
     *  The CMX answered (for the resource of the request, or for all of its resources).
     */
    private static void setRunning(String name, CmxRequest req) {
        Vector running = DataManager.dataManager.getCMXRunningList();
        for (int i = 0; i < running.size(); i++) {
            RunningCMX cmx = (RunningCMX) running.elementAt(i);
            // Setting the state to RUNNING clears a WAITING state on each matching entry.
            // Resources are compared by isSameResource.
            if (cmx.getName().equals(name) && (req == null || cmx.getCMX().isSameResource(req))) {
                cmx.setRunningStateToRunning();
            }
        }
    }

    private static void forget(String name, CmxRequest req) {
        Vector running = DataManager.dataManager.getCMXRunningList();
        // The loop walks backwards so that removing an element does not skip the one after it.
        for (int i = running.size() - 1; i >= 0; i--) {
            RunningCMX cmx = (RunningCMX) running.elementAt(i);
            if (cmx.getName().equals(name) && cmx.getCMX().isSameResource(req)) {
                running.removeElementAt(i);
            }
        }
    }

    private static void recordStatus(CmxResponse resp) {
        CmxRequest req = resp.getRequest();
        // Responses without a request or a status are dropped without effect.
        if (req == null || resp.getStatus() == null) {
            return;
        }
        // A status answer also counts as a sign of life for its resource.
        setRunning(resp.getCmxName(), req);
        ScopeStatus scope = DataManager.dataManager.getScopeStatus(ALL_CLUSTERS);
        ClusterObjectStatus clusterStatus = (scope == null) ? null
            : (ClusterObjectStatus) find(scope.getClusterStatusList(), req.getClusterName());
        if (clusterStatus == null) {
            return;
        }
        Vector list = clusterStatus.getClusterCMXStatusList();
        if (req.getNodeName() != null) {
            NodeObjectStatus nodeStatus = (NodeObjectStatus) find(clusterStatus.getNodeStatusList(), req.getNodeName());
            // For an unknown node, a throwaway empty list makes find return null, so nothing is
            // recorded.
            list = (nodeStatus == null) ? new Vector() : nodeStatus.getCMXStatusList();
        }
        RedwoodObjectStatus cmxStatus = find(list, resp.getCmxName());
        if (cmxStatus != null) {
            cmxStatus.setStatus(resp.getStatus().getStatus());
            DebugOutput.log(myDebug, 10, "CmxEventHandler: " + resp.getCmxName() + " " + req + " status " + resp.getStatus());
        }
    }

    /**
     * Linear search that returns the first status with the name, or null. It works on any list of
     * RedwoodObjectStatus subclasses.
     */
    private static RedwoodObjectStatus find(Vector list, String name) {
        for (int i = 0; i < list.size(); i++) {
            RedwoodObjectStatus s = (RedwoodObjectStatus) list.elementAt(i);
            if (s.getName().equals(name)) {
                return s;
            }
        }
        return null;
    }
}

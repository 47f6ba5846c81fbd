package com.hp.clustermonitor.identification;

import com.hp.clustermonitor.database.ClusterAlgorithm;
import com.hp.clustermonitor.database.ClusterInfo;
import com.hp.clustermonitor.database.ClusterNodeInfo;
import com.hp.clustermonitor.database.ClusterType;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Runs the cluster identification algorithms of the clusterAlgorithm table, in
 * their sequence, on a device: finds whether the device is a cluster or a
 * member of one, and keeps the cluster and its members in the clusterType,
 * clusterInfo and clusterNodeInfo tables.
 */
public class ClusterIdentification
{
    public static DebugSubsystem deviceDebug = DebugOutput.getDebugSubsystem("CmIdentification");

    /**
     * Set by a successful isaCluster or isaClusterMember and read by the other methods; a failed
     * call leaves the earlier values in place.
     */
    private CompaqClusterIdentificationAlgorithm algorithm = null;
    private Device clusterDev = null;

    /**
     * @return 0 when an algorithm recognizes the device as the cluster itself, 1 otherwise
     */
    public int isaCluster(Device dev)
    {
        Enumeration e = getAlgorithms().elements();
        while (e.hasMoreElements())
        {
            CompaqClusterIdentificationAlgorithm alg = (CompaqClusterIdentificationAlgorithm) e.nextElement();
            // The first algorithm in sequence that recognizes the device wins.
            if (alg.isThisACluster(dev))
            {
                algorithm = alg;
                clusterDev = dev;
                return 0;
            }
        }
        return 1;
    }

    /**
     * @return 0 when an algorithm recognizes the device as a member of a cluster
     *         whose device the repository holds, 1 otherwise
     */
    public int isaClusterMember(Device dev)
    {
        Enumeration e = getAlgorithms().elements();
        while (e.hasMoreElements())
        {
            CompaqClusterIdentificationAlgorithm alg = (CompaqClusterIdentificationAlgorithm) e.nextElement();
            if (alg.isThisAMember(dev))
            {
                // The cluster name and addresses are read from the same instance that recognized
                // the member.
                Device cluster = findDevice(alg.getClusterName(), alg.getClusterIpAddresses());
                if (cluster != null)
                {
                    algorithm = alg;
                    clusterDev = cluster;
                    return 0;
                }
                // A member whose cluster is not in the repository lets the next algorithm try.
                DebugOutput.log(deviceDebug, 10, "ClusterIdentification: cluster " + alg.getClusterName()
                                + " of member " + dev.getDeviceName() + " is not in the repository");
            }
        }
        return 1;
    }

    public Device getClusterDev()
    {
        return clusterDev;
    }

    /**
     * Stores the recognized cluster, its type and its members that the
     * repository holds.
     * @return whether a cluster was recognized
     */
    public boolean identifyCluster()
    {
        // Needs a successful isaCluster or isaClusterMember first.
        if (algorithm == null || clusterDev == null)
        {
            return false;
        }
        try
        {
            Integer type = algorithm.getClusterType();
            Integer clusterKey = new Integer(clusterDev.getDeviceDbKey());
            // one identification at a time checks for the type and cluster rows and inserts the missing ones
            synchronized (ClusterIdentification.class)
            {
                // An existing type row is left as it is, even if this algorithm reports other
                // texts.
                if (ClusterType.getClusterType(type) == null)
                {
                    ClusterType ct = new ClusterType();
                    ct.setClusterType(type);
                    ct.setClusterVendor(text(algorithm.getClusterVendor()));
                    ct.setClusterProdName(text(algorithm.getClusterProdName()));
                    ct.setClusterProdId(text(algorithm.getClusterProdId()));
                    ct.setDescription(text(algorithm.getDescription()));
                    ct.setClusterDvUrlType(text(algorithm.getClusterDvUrlType()));
                    ct.setNodeDvUrlType(text(algorithm.getNodeDvUrlType()));
                    ct.insert();
                }
                if (ClusterInfo.getClusterInfo(clusterKey) == null)
                {
                    ClusterInfo ci = new ClusterInfo();
                    ci.setClusterDeviceKey(clusterKey);
                    ci.setClusterType(type);
                    ci.insert();
                }
            }
            Vector names = algorithm.getMemberNames();
            for (int i = 0; names != null && i < names.size(); i++)
            {
                String name = (String) names.elementAt(i);
                Device member = findDevice(name, algorithm.getMemberAddresses(name));
                // Members not in the repository and the cluster device itself get no member row.
                if (member == null || member.getDeviceDbKey() == clusterDev.getDeviceDbKey())
                {
                    continue;
                }
                Integer nodeKey = new Integer(member.getDeviceDbKey());
                // Existing member rows are kept, so repeating the identification adds no
                // duplicates.
                if (ClusterNodeInfo.getClusterNodeInfo(clusterKey, nodeKey) == null)
                {
                    ClusterNodeInfo cni = new ClusterNodeInfo();
                    cni.setClusterDeviceKey(clusterKey);
                    cni.setNodeDeviceKey(nodeKey);
                    cni.insert();
                }
            }
            return true;
        }
        catch (Exception e)
        {
            DebugOutput.log(deviceDebug, 0, "ClusterIdentification.identifyCluster: " + e);
            // Rows inserted before the failure stay.
            return false;
        }
    }

    /** The product subtype of the cluster device: the product, else the subtype it has. */
    public String getClusterTypeString()
    {
        String name = algorithm.getClusterProdName();
        // Needs an identified cluster; a null or empty product name falls back to the device's
        // subtype.
        return (name == null || name.length() == 0) ? clusterDev.getProductSubTypeStr() : name;
    }

    /** The clusterNodeInfo rows of the identified cluster. */
    public Vector getNodeList() throws Exception
    {
        // Needs an identified cluster.
        return ClusterNodeInfo.getClusterNodeInfoList(new Integer(clusterDev.getDeviceDbKey()));
    }

    /**
     * Removes the cluster rows of a deleted device: its own cluster with its
     * member rows, and its rows as a member of other clusters.
     */
    public void deleteCluster(Device dev) throws Exception
    {
        Integer key = new Integer(dev.getDeviceDbKey());
        ClusterInfo ci = ClusterInfo.getClusterInfo(key);
        if (ci != null)
        {
            Enumeration e = ClusterNodeInfo.getClusterNodeInfoList(key).elements();
            while (e.hasMoreElements())
            {
                ((ClusterNodeInfo) e.nextElement()).delete();
            }
            ci.delete();
        }
        // Every member row is scanned, since the device may be a member of several clusters.
        Enumeration e = ClusterNodeInfo.getAll().elements();
        while (e.hasMoreElements())
        {
            ClusterNodeInfo cni = (ClusterNodeInfo) e.nextElement();
            if (key.equals(cni.getNodeDeviceKey()))
            {
                cni.delete();
            }
        }
    }

    /** The algorithms leave the texts they don't know null; the table holds them empty. */
    private static String text(String s)
    {
        return (s == null) ? "" : s;
    }

    /** A device by name, else by one of the addresses. */
    private static Device findDevice(String name, Vector addresses)
    {
        // The name wins; the addresses are tried in order only when no device has that name.
        Device dev = (name == null) ? null : Device.getDeviceByName(name);
        for (int i = 0; dev == null && addresses != null && i < addresses.size(); i++)
        {
            dev = AddressableDevice.getDeviceByIpAddress((String) addresses.elementAt(i));
        }
        return dev;
    }

    /** New instances of the algorithms, in their sequence. */
    private static Vector getAlgorithms()
    {
        Vector rows = ClusterAlgorithm.getAllClusterAlgorithm();
        Vector algs = new Vector();
        // No algorithm rows means nothing is recognized: both checks return 1.
        if (rows == null)
        {
            return algs;
        }
        // Sorted by the sequence column, so the first match follows that order.
        rows.sort((a, b) -> ((ClusterAlgorithm) a).getSequence().compareTo(((ClusterAlgorithm) b).getSequence()));
        for (int i = 0; i < rows.size(); i++)
        {
            String className = ((ClusterAlgorithm) rows.elementAt(i)).getClusterAlgorithmClassName();
            try
            {
                // New instances on every call, so no state carries over between checks; each class
                // needs an accessible no-argument constructor.
                algs.addElement(Class.forName(className).getDeclaredConstructor().newInstance());
            }
            catch (Exception e)
            {
                // A class that can't be loaded or built is skipped; the other algorithms still
                // run.
                DebugOutput.log(deviceDebug, 0, "ClusterIdentification: no algorithm " + className + ": " + e);
            }
        }
        return algs;
    }
}

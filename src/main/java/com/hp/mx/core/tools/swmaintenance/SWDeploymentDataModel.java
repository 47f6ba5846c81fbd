/*
 * Keeps a deployment task's repository, its options and five parallel lists, one entry per
 * component at the same index in each. add is the only method that appends, writing all five at
 * once and refusing a component file name already present. moveComponent shifts the same index in
 * every list. writeXeXmlDataString and readXeXmlData store and restore all fields as XML
 * properties, with a flag telling whether the repository was a key.
 */
package com.hp.mx.core.tools.swmaintenance;

import com.hp.mx.core.querymanager.criteria.SWComponentObject;
import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.utilities.xmlserialize.XeXmlException;
import com.hp.mx.core.utilities.xmlserialize.XeXmlHelper;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Task parameters of a software deployment: the repository, the components to install in order
 * (file names, with the '^' separated packages of a bundle or "" for a single component, and the
 * name, operating system and division keys of each), and the force, reboot and wake-up options.
 */
public class SWDeploymentDataModel extends TaskUserParameters {
    static final long serialVersionUID = 4460871526637081214L;
    /**
     * Null until a setRepository overload is called; the stored type (String or Integer) records
     * which overload was used and survives XML through the repositoryIsKey flag.
     */
    private Object repository = null;
    private boolean force = false;
    private boolean reboot = false;
    private boolean wakeUp = false;
    private Vector componentList = new Vector();
    private Vector bundleList = new Vector();
    private Vector nameList = new Vector();
    private Vector osList = new Vector();
    private Vector divisionList = new Vector();

    /** @return the repository's node name (String) or node key (Integer) */
    public Object getRepository() { return repository; }
    public void setRepository(String name) { repository = name; }
    public void setRepository(int key) { repository = new Integer(key); }
    public boolean getForce() { return force; }
    public void setForce(boolean b) { force = b; }
    public boolean getReboot() { return reboot; }
    public void setReboot(boolean b) { reboot = b; }
    public boolean getWakeUp() { return wakeUp; }
    public void setWakeUp(boolean b) { wakeUp = b; }
    public Vector getComponentList() { return componentList; }
    public Vector getBundleList() { return bundleList; }
    public Vector getNameList() { return nameList; }
    public Vector getOSList() { return osList; }
    public Vector getDivisionList() { return divisionList; }

    /** @return the install position of the component, or -1 when it is not in the list */
    public int findComponentInList(String component, SWComponentObject swObj) {
        // Searches only componentList by equals; swObj is not consulted.
        return componentList.indexOf(component);
    }

    public boolean addComponentToList(String component, SWComponentObject swObj) {
        // A single component takes "" as its bundleList entry, so the lists stay the same length.
        return add(component, "", swObj);
    }

    public boolean addBundleToList(String component, String packages, SWComponentObject swObj) {
        return add(component, packages, swObj);
    }

    private boolean add(String component, String packages, SWComponentObject swObj) {
        // A duplicate file name returns false and leaves all five lists unchanged.
        if (componentList.contains(component))
            return false;
        componentList.add(component);
        bundleList.add(packages);
        // swObj is dereferenced here, so it must not be null.
        nameList.add(swObj.getKeyName());
        osList.add(swObj.getOsKey());
        divisionList.add(swObj.getDivisionKey());
        return true;
    }

    public void clearComponentList() {
        // bundleList is left as is here; clearBundleList empties it separately.
        componentList.clear();
        nameList.clear();
        osList.clear();
        divisionList.clear();
    }

    public void clearBundleList() {
        bundleList.clear();
    }

    /**
     * Moves the component one place "up" or "down" in the install order.
     * @return its new position
     */
    public int moveComponent(int index, String direction) {
        // An unknown direction, "up" at index 0 or "down" at the last index leaves to equal to
        // index, so nothing moves and index is returned.
        int to = index;
        if ("up".equals(direction) && index > 0)
            to = index - 1;
        else if ("down".equals(direction) && index < componentList.size() - 1)
            to = index + 1;
        if (to != index) {
            Vector[] lists = {componentList, bundleList, nameList, osList, divisionList};
            // A list is moved only when it holds both positions. For example, index 2 with "up"
            // gives to 1, then remove(2) takes the entry out and add(1, ...) puts it back one
            // place earlier.
            for (int i = 0; i < lists.length; i++)
                if (lists[i].size() > Math.max(index, to))
                    lists[i].add(to, lists[i].remove(index));
        }
        return to;
    }

    public String writeXeXmlDataString() {
        StringBuffer sb = new StringBuffer();
        sb.append(XeXmlHelper.classHeader(this.getClass().getName(), "1.0"));
        // A null repository is written as "" with the flag false, and readXeXmlData turns "" back
        // into null; an Integer key 42 is written as "42" with the flag true and read back by
        // Integer.valueOf.
        sb.append(XeXmlHelper.simpleStringProperty("repository", repository == null ? "" : repository.toString()));
        sb.append(XeXmlHelper.simpleBooleanProperty("repositoryIsKey", repository instanceof Integer));
        sb.append(XeXmlHelper.simpleBooleanProperty("force", force));
        sb.append(XeXmlHelper.simpleBooleanProperty("reboot", reboot));
        sb.append(XeXmlHelper.simpleBooleanProperty("wakeUp", wakeUp));
        sb.append(XeXmlHelper.stringListProperty("componentList", componentList));
        sb.append(XeXmlHelper.stringListProperty("bundleList", bundleList));
        sb.append(XeXmlHelper.stringListProperty("nameList", nameList));
        sb.append(XeXmlHelper.stringListProperty("osList", osList));
        sb.append(XeXmlHelper.stringListProperty("divisionList", divisionList));
        sb.append(XeXmlHelper.classTrailer());
        return sb.toString();
    }

    public void readXeXmlData(Node n) throws XeXmlException {
        String repo = XeXmlHelper.getSimplePropertyByName("repository", n);
        // When the flag is true, the stored text must hold an integer, or Integer.valueOf throws
        // NumberFormatException.
        if (XeXmlHelper.getSimplebooleanPropertyByName("repositoryIsKey", n))
            repository = Integer.valueOf(repo.trim());
        else
            repository = (repo == null || repo.length() == 0) ? null : repo;
        force = XeXmlHelper.getSimplebooleanPropertyByName("force", n);
        reboot = XeXmlHelper.getSimplebooleanPropertyByName("reboot", n);
        wakeUp = XeXmlHelper.getSimplebooleanPropertyByName("wakeUp", n);
        // Each list is replaced by a fresh Vector copied from the parsed values, so vectors handed
        // out earlier by the getters no longer reflect the model.
        componentList = new Vector(XeXmlHelper.getStringListByName("componentList", n));
        bundleList = new Vector(XeXmlHelper.getStringListByName("bundleList", n));
        nameList = new Vector(XeXmlHelper.getStringListByName("nameList", n));
        osList = new Vector(XeXmlHelper.getStringListByName("osList", n));
        divisionList = new Vector(XeXmlHelper.getStringListByName("divisionList", n));
    }
}

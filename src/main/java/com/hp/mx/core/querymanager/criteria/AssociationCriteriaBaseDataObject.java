package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.JoinDataObject;
import com.hp.mx.portal.applet.browsersidedatabase.BrowserResultSet;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base of the criteria that select the devices held in containers (racks, enclosures, clusters).
 * The values are RackEnclosureObjects; the containers are kept in containerHash, keyed by device
 * key, each in a tree node holding the containers it contains.
 */
public abstract class AssociationCriteriaBaseDataObject extends CriteriaDataObject {
    static final long serialVersionUID = 6935391290604045813L;

    /**
     * transient, so null after deserialization until stickContainersIntoHash sets it again.
     */
    protected transient Hashtable containerHash = new Hashtable();
    protected transient ResourceBundle rbTranslatedText = null;

    public void setServerSideQueryData() {
        // The outer join keeps devices that have no devContainerAndRole row.
        addJoinDataObject(new JoinDataObject("LEFT OUTER JOIN", "devContainerAndRole",
                                             "devContainerAndRole.devicekey = devices.DeviceKey"));
    }

    protected void setRBTranslatedText() {
        rbTranslatedText = ResourceBundle.getBundle("com.hp.mx.core.querymanager.criteria.CriteriaResources",
                                                    Locale.getDefault());
    }

    /**
     * Appends the clause selecting the devices held in the container, directly or through up to
     * three (rack) or two (other containers) levels of device_associations, found by its GUID.
     */
    static public void buildSQLQuery(StringBuffer sb, RackEnclosureObject reObj, int index,
                                     boolean useDevicesTableName) {
        String keyColumn = useDevicesTableName ? " devices.devicekey in\n" : " devicekey in\n";
        // Container type 13 gets three terms, others two. Term i nests numLevels - i association
        // selects; with two levels the clause is "(devicekey in (select devicekey1 ... in (select
        // devicekey1 ... in (guid select))) OR devicekey in (select devicekey1 ... in (guid
        // select)))".
        int numLevels = (reObj.getContainerType().intValue() == 13) ? 3 : 2;
        sb.append("(").append(keyColumn);
        for (int i = 0; i < numLevels; i++) {
            for (int j = 0; j < numLevels - i; j++) {
                sb.append("(select devicekey1 from device_associations where devicekey2 in\n");
            }
            sb.append("(select devicekey from devices where  guid='");
            // Single quotes are doubled so the GUID stays one SQL string literal.
            sb.append(String.valueOf(reObj.getContainerId()).replace("'", "''")).append("'");
            // Closes every association select of this term plus the GUID select.
            for (int j = 0; j < numLevels - i + 1; j++) {
                sb.append(")");
            }
            sb.append("\n");
            if (i < numLevels - 1) {
                sb.append(" OR ").append(keyColumn);
            }
        }
        sb.append(")");
    }

    public String getIncludeWhereString(Locale localeToUse) {
        StringBuffer sb = new StringBuffer(256);
        for (int i = 0; i < myCriteriaDataValueList.size(); i++) {
            RackEnclosureObject reObj = (RackEnclosureObject) myCriteriaDataValueList.elementAt(i);
            // Containers keyed -1 add no clause; if every value has that key the result is empty.
            if (reObj.getContainerKey().intValue() != -1) {
                if (sb.length() > 0) {
                    sb.append(" OR ");
                }
                buildSQLQuery(sb, reObj, i, true);
            }
        }
        return sb.toString();
    }

    public String getExcludeWhereString(Locale localeToUse) {
        // With no usable containers this yields " NOT ( )", which isBlank treats as blank, so
        // getWhereString adds nothing.
        return " NOT (" + getIncludeWhereString(localeToUse) + " )";
    }

    /**
     * Puts each container row (deviceKey, Name, GUID, productType) into containerHash.
     */
    protected void stickContainersIntoHash(BrowserResultSet rs) throws SQLException {
        // Replaces the whole hash, so stickREAssociationsIntoHash must run after this.
        containerHash = new Hashtable();
        while (rs.next()) {
            Integer key = toInteger(rs.getObject(1));
            // Name and GUID are trimmed; a null column becomes the text "null". A repeated key
            // replaces the earlier node.
            RackEnclosureObject reObj = new RackEnclosureObject(key, String.valueOf(rs.getObject(2)).trim(),
                String.valueOf(rs.getObject(3)).trim(), toInteger(rs.getObject(4)), null, null);
            containerHash.put(key, new DefaultMutableTreeNode(reObj));
        }
    }

    /**
     * Links each contained container to the container holding it, from rows of
     * (container key, contained key); a null container key leaves the contained one at the top.
     */
    protected void stickREAssociationsIntoHash(BrowserResultSet rs) throws SQLException {
        while (rs.next()) {
            Integer parentKey = toInteger(rs.getObject(1));
            Integer childKey = toInteger(rs.getObject(2));
            // Rows whose container or contained key is null or not in the hash are skipped.
            DefaultMutableTreeNode parent = (parentKey == null) ? null : (DefaultMutableTreeNode) containerHash.get(parentKey);
            DefaultMutableTreeNode child = (childKey == null) ? null : (DefaultMutableTreeNode) containerHash.get(childKey);
            if (parent != null && child != null) {
                RackEnclosureObject parentObj = (RackEnclosureObject) parent.getUserObject();
                ((RackEnclosureObject) child.getUserObject()).setParent(parentKey, parentObj.getContainerName());
                // DefaultMutableTreeNode.add detaches the child from an earlier parent, so a
                // container listed under two parents ends under the last.
                parent.add(child);
            }
        }
    }

    /** Puts back saved containers that are no longer found, so a saved query keeps them. */
    protected void checkSavedObjects(Vector savedObjs) {
        for (int i = 0; i < savedObjs.size(); i++) {
            Object obj = savedObjs.elementAt(i);
            if (obj instanceof RackEnclosureObject) {
                RackEnclosureObject reObj = (RackEnclosureObject) obj;
                // Only missing keys are added; a container found in the repository keeps its own
                // node.
                if (!containerHash.containsKey(reObj.getContainerKey())) {
                    containerHash.put(reObj.getContainerKey(), new DefaultMutableTreeNode(reObj));
                }
            }
        }
    }

    private static Integer toInteger(Object o) {
        if (o == null) {
            return null;
        }
        // Numbers are narrowed to int; other values are parsed from their trimmed text and throw
        // NumberFormatException if not an integer.
        return (o instanceof Number) ? new Integer(((Number) o).intValue()) : Integer.valueOf(o.toString().trim());
    }
}

package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.ColumnDataObject;
import com.hp.mx.core.querymanager.InvalidQueryException;
import com.hp.mx.core.querymanager.JoinDataObject;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.InvalidCharCheck;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One criteria of a query: its selected values, the tree the values are picked from, and the
 * WHERE fragments, columns and joins it adds to the query's SQL. List criteria include or exclude
 * their values as a whole (the operation mode); comparison criteria (TEXT input) carry a mode per
 * value and contribute both their include and their exclude fragments.
 */
public abstract class CriteriaDataObject implements Serializable {
    static final long serialVersionUID = -7766203592938211430L;

    static DebugSubsystem viewDebug = DebugOutput.getDebugSubsystem("QuerySystem", "for details on the queries that are created ");

    protected Vector myCriteriaDataValueList = new Vector();
    protected transient DefaultMutableTreeNode myCriteriaValueSelectionTree = null;
    protected CriteriaInputType myInputType = CriteriaInputType.LIST;
    /**
     * transient: rebuilt from saved values, not kept across serialization.
     */
    protected transient Map myOperationModeMap = null;
    protected OperationMode myOperationMode = OperationMode.INCLUDE;
    protected List myUnresolvedCriteriaValueList = null;
    protected boolean myResolved = true;

    /**
     * Both vectors stay null until initServerSideQueryData, also after deserialization.
     */
    private transient Vector myColumnDataObjects = null;
    private transient Vector myJoinDataObjects = null;

    public abstract String getIncludeWhereString(Locale localeToUse);

    public abstract String getExcludeWhereString(Locale localeToUse);

    /** The list form or comparison form of this criteria in the wizard, or null. */
    /** Subclasses add the columns and joins their fragments need. */
    public void setServerSideQueryData() {
    }

    protected void addColumnDataObject(ColumnDataObject cdo) {
        // Call only from setServerSideQueryData; before initServerSideQueryData the vector is
        // null.
        myColumnDataObjects.add(cdo);
    }

    protected void addJoinDataObject(JoinDataObject jdo) {
        myJoinDataObjects.add(jdo);
    }

    private void initServerSideQueryData() {
        // Fills both lists once; a null vector, as in a new or deserialized object, runs
        // setServerSideQueryData again.
        if (myColumnDataObjects == null) {
            myColumnDataObjects = new Vector();
            myJoinDataObjects = new Vector();
            setServerSideQueryData();
        }
    }

    public List getColumnDataObjects() {
        initServerSideQueryData();
        return myColumnDataObjects;
    }

    public List getJoinDataObjects() {
        initServerSideQueryData();
        return myJoinDataObjects;
    }

    /** Rebuilds the tree of values the user picks from. */
    public void setCriteriaValueSelectionTree(Locale locale) {
        myCriteriaValueSelectionTree = new DefaultMutableTreeNode("root");
    }

    public DefaultMutableTreeNode getCriteriaValueSelectionTree() {
        return myCriteriaValueSelectionTree;
    }

    public Vector getCriteriaDataValueList() {
        return myCriteriaDataValueList;
    }

    public void setCriteriaDataValueList(Vector values) {
        myCriteriaDataValueList = values;
    }

    public Object getCriteriaDataValues() {
        return myCriteriaDataValueList;
    }

    public void setCriteriaDataValues(Object values) {
        myCriteriaDataValueList = (Vector) values;
    }

    public OperationMode getOperationMode() {
        return myOperationMode;
    }

    /**
     * Adds a value by its name; it is resolved against the selection tree when the query is built.
     * The mode says whether the values are included or excluded.
     */
    public void addCriteriaValue(String value, OperationMode dataMode) {
        if (value != null) {
            if (null == myUnresolvedCriteriaValueList) {
                myUnresolvedCriteriaValueList = new Vector();
            }
            myUnresolvedCriteriaValueList.add(value);
            // The mode of the last added value applies to all values.
            myOperationMode = dataMode;
            myResolved = false;
        }
    }

    /** Finds the value object of that name; the plain name when forced or not in a tree. */
    protected Object findObjectInTree(String name, boolean force) throws InvalidQueryException {
        return name;
    }

    /**
     * Turns the values added by name into value objects. Names that the selection tree does not
     * hold are kept as forced values.
     */
    public void resolveCriteriaValues(Locale locale) {
        // Runs once per batch of names; adding a name later clears myResolved and resolution runs
        // again.
        if (myResolved || myUnresolvedCriteriaValueList == null) {
            return;
        }
        // The tree is rebuilt first so names are matched against current values.
        setCriteriaValueSelectionTree(locale);
        Iterator iter = myUnresolvedCriteriaValueList.iterator();
        while (iter.hasNext()) {
            Object value = iter.next();
            if (value instanceof String) {
                try {
                    // force is set, so names absent from the tree are kept as plain names; a
                    // failing lookup drops only that name.
                    value = findObjectInTree((String) value, true);
                } catch (InvalidQueryException e) {
                    DebugOutput.log(viewDebug, 5, "Criteria value not resolved: " + e);
                    continue;
                }
            }
            // Duplicates are skipped, using the value objects' equals.
            if (!myCriteriaDataValueList.contains(value)) {
                myCriteriaDataValueList.add(value);
            }
        }
        myUnresolvedCriteriaValueList = null;
        myResolved = true;
    }

    /**
     * The fragment this criteria adds to the query's WHERE clause, empty when it adds none.
     */
    public String getWhereString(Locale locale) {
        // No values means no fragment, even in exclude mode.
        if (myCriteriaDataValueList == null || myCriteriaDataValueList.isEmpty()) {
            return "";
        }
        if (CriteriaInputType.TEXT.equals(myInputType)) {
            String inc = getIncludeWhereString(locale);
            String exc = getExcludeWhereString(locale);
            if (isBlank(inc)) {
                return isBlank(exc) ? "" : exc;
            }
            // Both fragments present give "(inc) AND (exc)"; a blank one is left out.
            return isBlank(exc) ? inc : "(" + inc + ") AND (" + exc + ")";
        }
        String frag = OperationMode.EXCLUDE.equals(myOperationMode)
            ? getExcludeWhereString(locale) : getIncludeWhereString(locale);
        return isBlank(frag) ? "" : frag;
    }

    /** True when the fragment holds nothing but parentheses and connectives. */
    protected static boolean isBlank(String fragment) {
        return fragment == null || fragment.replaceAll("[\\s()]", "").replaceAll("AND|OR|NOT", "").length() == 0;
    }

    /** Escapes the LIKE wildcard '_' so that it matches itself. */
    protected String fixUnderscoreWildcarding(String text) {
        // "a_b" becomes "a\_b".
        return (text == null) ? null : text.replace("_", "\\_");
    }

    /**
     * The include (OR of "column = value") or exclude (AND of "column != value") fragment over
     * the values as they are; quoted values are made SQL-safe.
     */
    protected String listWhereString(String column, boolean include, boolean quote) {
        StringBuffer sb = new StringBuffer(128);
        for (int i = 0; i < myCriteriaDataValueList.size(); i++) {
            String value = String.valueOf(myCriteriaDataValueList.elementAt(i));
            if (!quote) {
                // Unquoted values must be whole numbers: " 007" becomes "7", and non-numbers throw
                // NumberFormatException.
                value = String.valueOf(Long.parseLong(value.trim()));
            }
            // Values x and y give "col = 'x' OR col = 'y'" to include and "col != 'x' AND col !=
            // 'y'" to exclude; no values give "".
            sb.append(i > 0 ? (include ? " OR " : " AND ") : "");
            sb.append(column).append(include ? " = " : " != ");
            sb.append(quote ? "'" + InvalidCharCheck.sqlSafeThis(value) + "'" : value);
        }
        return sb.toString();
    }

    /**
     * "keyColumn IN (subSelect where column = v1 OR ...)", or NOT IN to exclude the values.
     */
    protected String inWhereString(String keyColumn, String subSelect, String column, boolean include, boolean quote) {
        // The sub-select always uses the include form; NOT IN then excludes a key matching any
        // value.
        return keyColumn + (include ? " IN (" : " NOT IN (") + subSelect + " where "
            + listWhereString(column, true, quote) + ")";
    }

    /**
     * For values "low-high" (or a single value): the OR of "column BETWEEN low AND high", or its
     * negation to exclude. The bounds are numbers, or dotted IPv4 addresses when ip is set.
     */
    protected String rangeWhereString(String column, boolean include, boolean ip) {
        StringBuffer sb = new StringBuffer(128);
        for (int i = 0; i < myCriteriaDataValueList.size(); i++) {
            String value = String.valueOf(myCriteriaDataValueList.elementAt(i)).trim();
            // Searching from index 1 keeps a leading '-' as a sign: "-5-10" is BETWEEN -5 AND 10,
            // and "7" is BETWEEN 7 AND 7.
            int dash = value.indexOf('-', 1);
            String low = (dash < 0) ? value : value.substring(0, dash).trim();
            String high = (dash < 0) ? value : value.substring(dash + 1).trim();
            sb.append(i > 0 ? " OR " : "").append("(").append(column).append(" BETWEEN ");
            sb.append(ip ? ipToNumber(low) : Long.parseLong(low)).append(" AND ");
            sb.append(ip ? ipToNumber(high) : Long.parseLong(high)).append(")");
        }
        // Exclude negates the whole OR, so a value inside any range is left out.
        return include ? sb.toString() : "NOT (" + sb + ")";
    }

    /** The sortable number of a dotted IPv4 address, as IPAddress.IPAddressNumber holds it. */
    protected static long ipToNumber(String address) {
        String[] octets = address.split("\\.");
        long number = 0;
        for (int i = 0; i < 4; i++) {
            number = number * 256 + Long.parseLong(octets[i].trim());
        }
        return number;
    }

    public String toString() {
        return myCriteriaDataValueList.toString();
    }
}

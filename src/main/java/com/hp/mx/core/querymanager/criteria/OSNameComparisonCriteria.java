/*
 * Builds the operating-system-name part of a device query. setServerSideQueryData registers a join
 * to DB_DeviceInfoEx and an OSName result column. getIncludeWhereString and getExcludeWhereString
 * turn each ComparisonDataModel in myCriteriaDataValueList into a case-insensitive LIKE or NOT
 * LIKE clause on that column. That list is set either from a ComparisonModel through addData, or
 * from a Vector through setCriteriaDataValues and addNewCriteria, which also wrap it in a new
 * ComparisonModel. getSibling loads a related class by name once and caches it in a static field.
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.ColumnDataObject;
import com.hp.mx.core.querymanager.JoinDataObject;
import com.hp.mx.portal.applet.querywizard.criteria.ComparisonDataModel;
import com.hp.mx.portal.applet.querywizard.criteria.ComparisonModel;

import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class OSNameComparisonCriteria extends DeviceComparisonCriteria {
    /**
     * Model whose list is the criteria list: addData shares the caller's model, while
     * addNewCriteria creates a new one around the given Vector.
     */
    protected ComparisonModel scmData;

    static final long serialVersionUID = -6783732853222843L;

    /**
     * The join is LEFT OUTER, so devices with no DB_DeviceInfoEx row still appear, with a null
     * OSName.
     */
    public void setServerSideQueryData() {
        // Set the join data object (used on the server side)
        addJoinDataObject(new JoinDataObject("LEFT OUTER JOIN",
            "DB_DeviceInfoEx",
            "devices.deviceKey = DB_DeviceInfoEx.deviceKey"));

        // Add the OS name column data object
        addColumnDataObject(new ColumnDataObject("DB_DeviceInfoEx.OSName",
            "com.hp.mx.portal.applet.view.tableview.StringRenderer",
            ColumnDataObject.COL_POSITION_LAST, 110, true, null, "OSName"));
    }

    /**
     * This method get the string representation of the OperatingSystem's data
     */
    public String toString() {
        // Entries are joined with "; ", so a list displaying "a" and "b" gives "a; b", and an
        // empty list gives "".
        StringBuffer stringText = new StringBuffer();

        // Iterate through the criteria list and get the output text
        if (!myCriteriaDataValueList.isEmpty()) {
            int count = this.myCriteriaDataValueList.size();

            for (int i = 0; i < count; i++) {
                ComparisonDataModel sc = (ComparisonDataModel)this.myCriteriaDataValueList.elementAt(i);
                stringText.append(sc.toString());

                // Put a semi-colon between the strings on display if 
                // there is one or more added to the list
                if (i < (count - 1)) {
                    stringText.append("; ");
                }
            }
        }

        return stringText.toString();
    }

    public String getIncludeWhereString(Locale localeToUse) {
        StringBuffer sb = new StringBuffer(256);
        // isFirst makes sure " OR " goes only between clauses that were written; if no entry has
        // an include mode, the result is just " ( )".
        boolean isFirst = true;
        sb.append(" (");

        for (Iterator iterator = myCriteriaDataValueList.iterator();
                iterator.hasNext();) {
            ComparisonDataModel sc = (ComparisonDataModel)iterator.next();

            int option = sc.getSelectedDataMode();
            // Include modes only; for example, modes 8 and 2 with text Linux give " ((
            // lower(DB_DeviceInfoEx.OSName) LIKE lower('Linux')) OR (
            // lower(DB_DeviceInfoEx.OSName) LIKE lower('%Linux%')) )".
            if (option == 2 || option == 4 || option == 6 || option == 8) {
                if (!isFirst) {
                    sb.append(" OR ");
                }
                isFirst = false;
            }
            // fixUnderscoreWildcarding runs first and quoteLiteralText last, so the doubled quotes
            // are what reach the SQL and the text cannot close the quoted literal early.
            String okText = quoteLiteralText(fixUnderscoreWildcarding(sc.getDBInputText()));

            switch (option) {
            // No % is added here, so the whole lowered name must match the lowered pattern.
            case 8:
                //Equals, ignoring case
                sb.append("( lower(DB_DeviceInfoEx.OSName) LIKE lower(");
                sb.append("'");
                sb.append(okText);
                sb.append("'))");

                break;

            case 2:
                //Contains, ignoring case
                sb.append("( lower(DB_DeviceInfoEx.OSName) LIKE lower('%");
                sb.append(okText);
                sb.append("%'))");

                break;

            case 4:

                //Begins With, ignoring case
                sb.append("( lower(DB_DeviceInfoEx.OSName) LIKE lower('");
                sb.append(okText);
                sb.append("%'))");

                break;

            case 6:

                //Ends With, ignoring case
                sb.append("( lower(DB_DeviceInfoEx.OSName) LIKE lower('%");
                sb.append(okText);
                sb.append("'))");

                break;

            // Modes other than 8, 2, 4 and 6 append nothing and get no " OR " separator.
            default:
                break;
            }
        }

        sb.append(" )");

        return sb.toString();
    }

    public String getExcludeWhereString(Locale localeToUse) {
        StringBuffer sb = new StringBuffer(256);
        // isFirst here makes sure " AND " goes only between clauses that were written, so a device
        // is kept only if it matches none of the patterns.
        boolean isFirst = true;
        sb.append(" (");

        for (Iterator iterator = myCriteriaDataValueList.iterator();
                iterator.hasNext();) {
            ComparisonDataModel sc = (ComparisonDataModel)iterator.next();

            int option = sc.getSelectedDataMode();
            // Exclude modes are the odd counterparts of the include modes: 9 with 8, 3 with 2, 5
            // with 4 and 7 with 6.
            if (option == 3 || option == 5 || option == 7 || option == 9) {
                if (!isFirst) {
                    sb.append(" AND ");
                }
                isFirst = false;
            }
            String okText = quoteLiteralText(fixUnderscoreWildcarding(sc.getDBInputText()));

            switch (option) {
            case 9:
                //Not Equals, ignoring case
                sb.append("( lower(DB_DeviceInfoEx.OSName) NOT LIKE lower(");
                sb.append("'");
                sb.append(okText);
                sb.append("'))");

                break;

            case 3:
                //Does Not Contain, ignoring case
                sb.append("( lower(DB_DeviceInfoEx.OSName) NOT LIKE lower('%");
                sb.append(okText);
                sb.append("%'))");

                break;

            case 5:

                //Does Not Begin With, ignoring case
                sb.append("( lower(DB_DeviceInfoEx.OSName) NOT LIKE lower('");
                sb.append(okText);
                sb.append("%'))");

                break;

            case 7:

                //Does Not End With, ignoring case
                sb.append("( lower(DB_DeviceInfoEx.OSName) NOT LIKE lower('%");
                sb.append(okText);
                sb.append("'))");

                break;

            // Only modes 9, 3, 5 and 7 write anything; any other mode gets no " AND " separator.
            default:
                break;
            }
        }

        sb.append(" )");

        return sb.toString();
    }

    public void setCriteriaDataValues(Object criteriaData) {
        // The argument must be a Vector; anything else fails the cast with a ClassCastException.
        addNewCriteria((Vector)criteriaData);
    }

    public void addData(ComparisonModel scm) {
        scmData = scm;
        myCriteriaDataValueList = scm.getSCList();
    }

    public void addNewCriteria(Vector osVect) {
        // The Vector is stored as given, so changes the caller makes to it later show up in the
        // generated clauses.
        myCriteriaDataValueList = osVect;
        this.toString();

        scmData = new ComparisonModel();
        scmData.setSCList(osVect);
    }

    public Class getSibling() {
        // The first call resolves the class and stores it in the static field; later calls return
        // the cached value.
        return (operatingSystemCriteriaClass == null)
        ? (operatingSystemCriteriaClass = classForName(
                "com.hp.mx.core.querymanager.criteria.OperatingSystemCriteria"))
        : operatingSystemCriteriaClass;
    }

    public CriteriaWrapper getWrapper() {
        // A new wrapper is created around this instance on each call.
        return new OperatingSystemCriteriaWrapper(this);
    }

    /**
     * Doubles each single quote, so O'S becomes O''S; null input returns null.
     */
    private static String quoteLiteralText(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(c);
            if (c == '\'') {
                out.append('\'');
            }
        }
        return out.toString();
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError,
            // with the original kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class operatingSystemCriteriaClass;
}

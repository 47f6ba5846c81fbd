package com.hp.mx.core.querymanager;

import java.io.Serializable;

/**
 * One table join that a criteria needs in the FROM clause of a query, such as
 * "LEFT OUTER JOIN DB_DeviceInfoEx ON devices.deviceKey = DB_DeviceInfoEx.deviceKey".
 */
public class JoinDataObject implements Serializable {
    static final long serialVersionUID = -7413062787014127690L;

    private String myJoinType;
    private String myTableName;
    private String myCondition;

    public JoinDataObject(String joinType, String tableName, String condition) {
        myJoinType = joinType;
        myTableName = tableName;
        myCondition = condition;
    }

    public String getTableName() {
        return myTableName;
    }

    public String toString() {
        // The leading space lets joins be appended straight after a table name in a FROM clause.
        return " " + myJoinType + " " + myTableName + " ON " + myCondition;
    }

    public boolean equals(Object o) {
        // Only the table name counts, ignoring case. A second join to the same table is therefore
        // dropped from a set even if its type or condition differ.
        return (o instanceof JoinDataObject) && ((JoinDataObject) o).myTableName.equalsIgnoreCase(myTableName);
    }

    public int hashCode() {
        return myTableName.toLowerCase().hashCode();
    }
}

package com.hp.mx.portal.applet.browsersidedatabase;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The rows of a query, read off the connection, so they can be walked (and sent to the browser)
 * after the connection is released. Columns are numbered from 1 as in java.sql.ResultSet.
 */
public class BrowserResultSet implements Serializable
{
    static final long serialVersionUID = -6530918712630212389L;

    private final Vector myColumnNames;
    private final Vector myRows;
    private int myRow = -1;

    public BrowserResultSet(Vector columnNames, Vector rows)
    {
        myColumnNames = columnNames;
        myRows = rows;
    }

    public boolean next()
    {
        // The cursor stops one past the last row, so calls after the end keep returning false. An
        // empty set never has a current row.
        if (myRow < myRows.size()) myRow++;
        return myRow < myRows.size();
    }

    public Object getObject(int column) throws SQLException
    {
        // Before the first next and after the end there is no row to read.
        if (myRow < 0 || myRow >= myRows.size()) {
            throw new SQLException("No current row");
        }
        Vector row = (Vector) myRows.elementAt(myRow);
        if (column < 1 || column > row.size()) {
            throw new SQLException("Invalid column index " + column);
        }
        // Column 1 is element 0 of the row.
        return row.elementAt(column - 1);
    }

    public Vector getColumnNames() { return myColumnNames; }
}

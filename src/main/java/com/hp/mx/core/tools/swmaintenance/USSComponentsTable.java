/*
 * Holds the chosen components as rows behind a four-column Swing table model and tracks the
 * selected row. populateUSSComponentTable replaces the rows and notifies the model's listeners,
 * and the model reads the shared rows vector on each call.
 */
package com.hp.mx.core.tools.swmaintenance;

import com.hp.mx.core.querymanager.criteria.SWComponentObject;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The components chosen for a software update, in install order, with the selected row.
 */
public class USSComponentsTable {
    private static final String[] COLUMNS = {"Name", "Operating System", "Category", "Description"};
    private final Vector rows = new Vector();
    private int currentRow = 0;
    private final AbstractTableModel model = new AbstractTableModel() {
        public int getRowCount() { return rows.size(); }
        public int getColumnCount() { return COLUMNS.length; }
        public String getColumnName(int c) { return COLUMNS[c]; }
        public Object getValueAt(int r, int c) {
            SWComponentObject o = (SWComponentObject) rows.get(r);
            switch (c) {
            case 0: return o.getSWName();
            case 1: return o.getOSName();
            case 2: return o.getSWCategory();
            // Column 3 and any higher index both give the description.
            default: return o.getDescription();
            }
        }
    };

    public AbstractTableModel getUSSComponentsTableModel() {
        return model;
    }

    /** Shows the components (SWComponentObject) in this order. */
    public void populateUSSComponentTable(Vector components) {
        rows.clear();
        rows.addAll(components);
        // Keeps the selection in range: with 5 as the current row and 3 new rows it becomes 2, and
        // with no rows it becomes 0.
        if (currentRow >= rows.size())
            currentRow = Math.max(0, rows.size() - 1);
        model.fireTableDataChanged();
    }

    public int getCurrentRowIndex() {
        return currentRow;
    }

    public void setCurrentRow(int index) {
        // Any value is stored unchecked.
        currentRow = index;
    }
}

/*
 * Sorts a wrapped table model by one column, keeping model row numbers in display order and
 * rebuilding them on each sortTable call and each change the model reports. Reads go through that
 * order, and model changes are passed on to this model's listeners as a whole-table change.
 */
package com.hp.mx.html.table;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A sorted view of a table model: view row i shows model row getModelRow(i). Columns compare as
 * numbers when both values are numbers, else as text ignoring case.
 */
public class MxTableSortingModel extends AbstractTableModel implements TableModelListener
{
    private final TableModel myModel;
    private int mySortCol = 0;
    private boolean mySortUp = true;
    /**
     * Index is the view row and value the model row; resort replaces the whole array.
     */
    private Integer[] myRows = new Integer[0];

    public MxTableSortingModel(TableModel model)
    {
        myModel = model;
        model.addTableModelListener(this);
        resort();
    }

    public TableModel getModel() { return myModel; }

    public int getTableSortCol() { return mySortCol; }

    public boolean getTableSortUp() { return mySortUp; }

    public synchronized void sortTable(int col, boolean up)
    {
        mySortCol = col;
        mySortUp = up;
        resort();
        fireTableDataChanged();
    }

    public void tableChanged(TableModelEvent e)
    {
        resort();
        fireTableChanged(new TableModelEvent(this));
    }

    private synchronized void resort()
    {
        Integer[] rows = new Integer[myModel.getRowCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = new Integer(i);
        // A column out of range, such as -1, leaves the identity order, so view row i shows model
        // row i.
        if (mySortCol >= 0 && mySortCol < myModel.getColumnCount()) {
            // Arrays.sort on objects is stable, so rows with equal values keep their model order
            // in either direction.
            Arrays.sort(rows, new Comparator() {
                public int compare(Object a, Object b)
                {
                    int c = compareValues(myModel.getValueAt(((Integer) a).intValue(), mySortCol),
                                          myModel.getValueAt(((Integer) b).intValue(), mySortCol));
                    return mySortUp ? c : -c;
                }
            });
        }
        myRows = rows;
    }

    static int compareValues(Object a, Object b)
    {
        // Nulls sort before any value: compare(null, "x") is -1, compare("x", null) is 1, and two
        // nulls give 0.
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            // Mixed number types compare by double value, so Integer 2 sorts before Double 2.5.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass() && !(a instanceof String)) {
            return ((Comparable) a).compareTo(b);
        }
        // Remaining values, Strings included, compare by text ignoring case, so "apple" comes
        // before "Banana"; a number against text also compares as text.
        return a.toString().compareToIgnoreCase(b.toString());
    }

    /** @return the model row shown at the view row, or -1 */
    public synchronized int getModelRow(int viewRow)
    {
        return (viewRow < 0 || viewRow >= myRows.length) ? -1 : myRows[viewRow].intValue();
    }

    /** @return the view row that shows the model row, or -1 */
    public synchronized int getViewRow(int modelRow)
    {
        // Linear search over all rows; a model row that is not shown, such as one out of range,
        // gives -1.
        for (int i = 0; i < myRows.length; i++) if (myRows[i].intValue() == modelRow) return i;
        return -1;
    }

    public int getRowCount() { return myModel.getRowCount(); }

    public int getColumnCount() { return myModel.getColumnCount(); }

    public String getColumnName(int col) { return myModel.getColumnName(col); }

    public Object getValueAt(int row, int col) { return myModel.getValueAt(getModelRow(row), col); }
}

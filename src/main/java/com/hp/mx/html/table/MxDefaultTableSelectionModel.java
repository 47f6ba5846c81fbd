package com.hp.mx.html.table;

import javax.swing.DefaultListSelectionModel;

/**
 * The selected rows of an HTML table, as model rows. The "Shim" calls take and give the rows as
 * shown (sorted); they map through the sorting model the controller sets.
 */
public class MxDefaultTableSelectionModel extends DefaultListSelectionModel
{
    private MxTableSortingModel mySorting;

    /**
     * Set by MxTableController whenever it replaces its sorting model. Null means view rows are
     * model rows.
     */
    void setSortingModel(MxTableSortingModel sorting) { mySorting = sorting; }

    private int toModel(int viewRow) { return mySorting == null ? viewRow : mySorting.getModelRow(viewRow); }

    private int toView(int modelRow) { return mySorting == null ? modelRow : mySorting.getViewRow(modelRow); }

    /** @return the selected model rows, in order; {-1} when none is selected */
    public int[] getSelectedIndices()
    {
        // An empty selection gives {-1}, not an empty array. getSelectedIndicesShim keeps that -1.
        if (isSelectionEmpty()) return new int[] { -1 };
        int n = 0;
        // Sized for the whole span from min to max, then trimmed. For example, rows 2 and 5
        // selected use a 4-slot buffer and give {2, 5}.
        int[] all = new int[getMaxSelectionIndex() - getMinSelectionIndex() + 1];
        for (int i = getMinSelectionIndex(); i <= getMaxSelectionIndex(); i++) {
            if (isSelectedIndex(i)) all[n++] = i;
        }
        int[] result = new int[n];
        System.arraycopy(all, 0, result, 0, n);
        return result;
    }

    /** @return the selected rows as shown */
    public int[] getSelectedIndicesShim()
    {
        int[] rows = getSelectedIndices();
        // Maps each row in place. -1 stays -1, and a model row the sorting does not show also
        // becomes -1.
        for (int i = 0; i < rows.length; i++) rows[i] = rows[i] < 0 ? -1 : toView(rows[i]);
        return rows;
    }

    public void setSelectedIndex(int modelRow, boolean selected)
    {
        if (modelRow < 0) return;
        // In single-selection mode, selecting replaces the old row; in other modes it adds to the
        // selection.
        if (!selected) removeSelectionInterval(modelRow, modelRow);
        else if (getSelectionMode() == SINGLE_SELECTION) setSelectionInterval(modelRow, modelRow);
        else addSelectionInterval(modelRow, modelRow);
    }

    public void setSelectedIndexShim(int viewRow, boolean selected)
    {
        // A view row outside the sorted rows maps to -1, which setSelectedIndex ignores.
        int row = toModel(viewRow);
        if (row < 0 && mySorting == null) row = viewRow;
        setSelectedIndex(row, selected);
    }

    public void setAllIndicesSelected(boolean selected)
    {
        // Selecting all needs the sorting model's row count. Without a sorting model this clears
        // the selection, just as deselecting does.
        if (!selected || mySorting == null) {
            clearSelection();
            return;
        }
        if (mySorting.getRowCount() > 0) setSelectionInterval(0, mySorting.getRowCount() - 1);
    }
}

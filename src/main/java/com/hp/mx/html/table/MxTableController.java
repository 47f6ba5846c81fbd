package com.hp.mx.html.table;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

/**
 * Joins a table's model, its sorting, its selection and its view, and applies the sort and select
 * requests of the view's links.
 */
public class MxTableController
{
    private TableModel myModel;
    private MxTableSortingModel mySorting;
    private MxDefaultTableSelectionModel mySelection = new MxDefaultTableSelectionModel();
    private MxTableView myView = new MxTableView();

    public synchronized void setSelectionModel(MxDefaultTableSelectionModel selection)
    {
        mySelection = selection;
        // The new selection maps rows through the current sorting, which may be null.
        selection.setSortingModel(mySorting);
    }

    public MxDefaultTableSelectionModel getSelectionModel() { return mySelection; }

    public void setTableView(MxTableView view) { myView = view; }

    public MxTableView getTableView() { return myView; }

    /** Shows the model sorted, keeping the current sort column and order. */
    public synchronized void setTableModelWithSorting(TableModel model)
    {
        MxTableSortingModel old = mySorting;
        myModel = model;
        mySorting = new MxTableSortingModel(model);
        // Carries over the old column and direction. A first sorting model keeps the default of
        // column 0, ascending.
        if (old != null) mySorting.sortTable(old.getTableSortCol(), old.getTableSortUp());
        // The selection is not cleared, so its model row numbers carry over to the new model.
        mySelection.setSortingModel(mySorting);
    }

    public synchronized void setTableModel(TableModel model)
    {
        myModel = model;
        // Without sorting, view rows equal model rows and sort requests are ignored.
        mySorting = null;
        mySelection.setSortingModel(null);
    }

    public MxTableSortingModel getSortingModelOrNull() { return mySorting; }

    /**
     * Applies a "sort=<col>[&up=<bool>]" or "select=<row as shown>" request.
     * @return whether the request asked for something
     */
    public synchronized boolean checkUrlForControllerMessages(HttpServletRequest request)
    {
        String sort = request.getParameter("sort");
        String select = request.getParameter("select");
        try {
            // When both parameters are given, sort wins. A sort without a sorting model falls
            // through to select.
            if (sort != null && mySorting != null) {
                // Any up value other than "false" sorts ascending, including a missing one.
                mySorting.sortTable(Integer.parseInt(sort), !"false".equals(request.getParameter("up")));
                return true;
            }
            if (select != null) {
                mySelection.setSelectedIndexShim(Integer.parseInt(select), true);
                return true;
            }
        }
        catch (NumberFormatException e) {
        }
        // Also reached when neither parameter is present or either one is not a number.
        return false;
    }

    public synchronized void dumpHtml(Writer out) throws IOException
    {
        // Nothing is written until a model is set.
        if (myModel != null) myView.dumpHtml(myModel, mySorting, mySelection, out);
    }
}

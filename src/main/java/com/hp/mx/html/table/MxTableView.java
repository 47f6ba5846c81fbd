/*
 * Streams one HTML table for a TableModel to a Writer. Header links ask the url handler to sort by
 * a column. Each shown row, in the order of the optional sorting model, gets a first-column link
 * that selects it and a class that marks whether the selection model holds its model row. Sorting
 * and selection may be null, which gives model order and no marked rows.
 */
package com.hp.mx.html.table;

import com.hp.mx.html.core.MxHtmlUtil;
import com.hp.mx.utilities.InvalidCharCheck;

import java.io.IOException;
import java.io.Writer;

import javax.swing.table.TableModel;

/**
 * Writes a table as HTML: a header row whose cells re-sort the table, and the rows as shown,
 * the selected ones marked. Clicks go to the url handler with "sort=<col>" or "select=<row>"
 * (rows as shown); the page's onSelectionChange function is named in the markup.
 */
public class MxTableView
{
    private String myId = "ID_MXTABLE_" + MxHtmlUtil.getRandom();
    private String myOnSelectionChange = "";
    private String myUrlHandler = "";

    public void setId(String id) { myId = id; }

    public String getId() { return myId; }

    public void setOnSelectionChange(String fn) { myOnSelectionChange = fn; }

    public void setUrlHandler(String url) { myUrlHandler = url; }

    public String getUrlHandler() { return myUrlHandler; }

    public void dumpHtml(TableModel model, MxTableSortingModel sorting, MxDefaultTableSelectionModel selection,
                         Writer out) throws IOException
    {
        // Parameters join the handler with '?' unless it already has a query: "list.jsp" gives
        // "list.jsp?sort=2", and "list.jsp?v=1" gives "list.jsp?v=1&sort=2".
        String sep = myUrlHandler.indexOf('?') < 0 ? "?" : "&";
        out.write("<table id='" + myId + "' class='mxtable' data-onchange='" + myOnSelectionChange + "'>\n<tr>");
        for (int c = 0; c < model.getColumnCount(); c++) {
            // up is true only for the column already sorted descending, so clicking the sorted
            // column flips its direction; every other column, and the ascending sorted one, links
            // with up=false.
            boolean up = sorting != null && sorting.getTableSortCol() == c && !sorting.getTableSortUp();
            out.write("<th><a href='" + myUrlHandler + sep + "sort=" + c + "&up=" + up + "'>"
                + InvalidCharCheck.transformHTML(String.valueOf(model.getColumnName(c))) + "</a></th>");
        }
        out.write("</tr>\n");
        // Rows come from the sorting model when there is one, which must also be a TableModel for
        // this cast to succeed.
        TableModel shown = sorting != null ? (TableModel) sorting : model;
        for (int r = 0; r < shown.getRowCount(); r++) {
            int modelRow = sorting != null ? sorting.getModelRow(r) : r;
            // Selection is looked up by model row, so the mark follows the row through a re-sort,
            // while the select link below carries the shown index r.
            boolean sel = selection != null && selection.isSelectedIndex(modelRow);
            out.write("<tr class='" + (sel ? "mxtable-selected" : "mxtable-row") + "'>");
            for (int c = 0; c < shown.getColumnCount(); c++) {
                Object v = shown.getValueAt(r, c);
                String text = v == null ? "" : v.toString();
                out.write("<td>" + (c == 0 ? "<a href='" + myUrlHandler + sep + "select=" + r + "'>" : ""));
                // Text beginning with "<html>" is written as it stands; all other text is escaped
                // by transformHTML.
                out.write(text.startsWith("<html>") ? text : InvalidCharCheck.transformHTML(text));
                out.write((c == 0 ? "</a>" : "") + "</td>");
            }
            out.write("</tr>\n");
        }
        out.write("</table>\n");
    }
}

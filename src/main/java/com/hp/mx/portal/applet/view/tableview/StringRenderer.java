package com.hp.mx.portal.applet.view.tableview;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer of the applet views for plain text columns.
 */
public class StringRenderer extends DefaultTableCellRenderer
{
    protected void setValue(Object value)
    {
        // A null shows as an empty cell, and leading and trailing blanks are dropped.
        setText(value == null ? "" : value.toString().trim());
    }
}

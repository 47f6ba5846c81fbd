package com.hp.mx.core.querymanager;

import java.io.Serializable;

/**
 * One column that a criteria adds to the result of a query: the SQL column, how the table view
 * renders it, where it goes, its width and visibility and the label it gets in the result.
 */
public class ColumnDataObject implements Serializable {
    static final long serialVersionUID = 1618120446375541313L;

    /** Position meaning "after every other column". */
    public static final int COL_POSITION_LAST = -1;

    private String myColumnName;
    private String myRendererClassName;
    private int myPosition;
    private int myWidth;
    private boolean myVisible;
    private String myEditorClassName;
    private String myLabel;

    public ColumnDataObject(String columnName, String rendererClassName, int position, int width,
                            boolean visible, String editorClassName, String label) {
        myColumnName = columnName;
        myRendererClassName = rendererClassName;
        myPosition = position;
        myWidth = width;
        myVisible = visible;
        myEditorClassName = editorClassName;
        myLabel = label;
    }

    public String getColumnName() { return myColumnName; }
    public String getRendererClassName() { return myRendererClassName; }
    public int getPosition() { return myPosition; }
    public int getWidth() { return myWidth; }
    public boolean isVisible() { return myVisible; }
    public String getLabel() { return myLabel; }

    /** The column as it appears in a select list: "table.column AS label". */
    public String getSelectString() {
        // With no label the bare column name is selected and the database chooses the result
        // label. Otherwise the label is double-quoted so its case and any spaces are kept.
        return (myLabel == null) ? myColumnName : myColumnName + " AS \"" + myLabel + "\"";
    }

    public boolean equals(Object o) {
        // Only the column name is compared, ignoring case. Renderer, position, width, visibility,
        // editor and label play no part.
        return (o instanceof ColumnDataObject) && ((ColumnDataObject) o).myColumnName.equalsIgnoreCase(myColumnName);
    }

    public int hashCode() {
        // Lower-cased so that names equal under equalsIgnoreCase give the same hash.
        return myColumnName.toLowerCase().hashCode();
    }
}

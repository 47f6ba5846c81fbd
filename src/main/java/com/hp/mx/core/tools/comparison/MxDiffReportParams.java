package com.hp.mx.core.tools.comparison;

import java.util.Locale;
import java.util.Vector;

/**
 * What a difference report compares: the snapshots (MxNodeSnapshot, the first is the baseline),
 * the categories (data bean table names) and how the report is written.
 */
public class MxDiffReportParams {
    /**
     * Snapshots are kept in order. Index 0 is the baseline that the others are compared with.
     */
    private Vector snapshots = new Vector();
    /**
     * Each entry is a data bean class name, loaded with Class.forName by MxDiffReport.
     */
    private Vector categories = new Vector();
    /**
     * The locale selects the message bundle of the report.
     */
    private Locale locale = Locale.getDefault();
    private String outputType = "text";

    public Vector getSnapshots() { return snapshots; }
    /**
     * The vector is stored as given, not copied.
     */
    public void setSnapshots(Vector v) { snapshots = v; }
    public Vector getCategories() { return categories; }
    public void setCategories(Vector v) { categories = v; }
    public Locale getLocale() { return locale; }
    public void setLocale(Locale l) { locale = l; }
    public String getOutputType() { return outputType; }
    public void setOutputType(String s) { outputType = s; }
}

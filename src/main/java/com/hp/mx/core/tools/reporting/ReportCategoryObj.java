/*
 * Plain holder of one report category's number, name, database view name and display name with its
 * locale; every getter returns the field as last set, with no checks or derived values.
 */
package com.hp.mx.core.tools.reporting;

import java.util.Locale;

/**
 * A report category: a group of report items read from one database view.
 */
public class ReportCategoryObj {
    private int categoryId = 0;
    private String categoryName;
    private String dbViewName;
    private String categoryDisplayName;
    /**
     * Taken from the JVM's default locale when the object is built, so a later change of the
     * default does not reach existing objects.
     */
    private Locale categoryDisplayNameLocale = Locale.getDefault();

    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int id) { categoryId = id; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String s) { categoryName = s; }
    public String getDbViewName() { return dbViewName; }
    public void setDbViewName(String s) { dbViewName = s; }
    public String getCategoryDisplayName() { return categoryDisplayName; }
    public void setCategoryDisplayName(String s) { categoryDisplayName = s; }
    public Locale getCategoryDisplayNameLocale() { return categoryDisplayNameLocale; }
    public void setCategoryDisplayNameLocale(Locale l) { categoryDisplayNameLocale = l; }
}

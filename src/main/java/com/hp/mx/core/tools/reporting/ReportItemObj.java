/*
 * Holds one report item: its id, name and display name with locale, its category id and name, the
 * view and column it reads, and the privilege it needs. Each field has its own setter, so changing
 * categoryId here does not update categoryName or dbViewName.
 */
package com.hp.mx.core.tools.reporting;

import java.util.Locale;

/**
 * A report item: one column of a category's database view that reports can show.
 */
public class ReportItemObj {
    private int itemId = 0;
    private int categoryId = 0;
    private String categoryName;
    private String itemName;
    private String dbViewName;
    private String dbViewColumnName;
    private String itemDisplayName;
    /**
     * Taken from the JVM's default locale when the object is built; the setter stores null as
     * given, which ReportUtil.localeToString would render as "".
     */
    private Locale itemDisplayNameLocale = Locale.getDefault();
    private int accessPrivilege = 0;

    public int getItemId() { return itemId; }
    public void setItemId(int id) { itemId = id; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int id) { categoryId = id; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String s) { categoryName = s; }
    public String getItemName() { return itemName; }
    public void setItemName(String s) { itemName = s; }
    public String getDbViewName() { return dbViewName; }
    public void setDbViewName(String s) { dbViewName = s; }
    public String getDbViewColumnName() { return dbViewColumnName; }
    public void setDbViewColumnName(String s) { dbViewColumnName = s; }
    public String getItemDisplayName() { return itemDisplayName; }
    public void setItemDisplayName(String s) { itemDisplayName = s; }
    public Locale getItemDisplayNameLocale() { return itemDisplayNameLocale; }
    public void setItemDisplayNameLocale(Locale l) { itemDisplayNameLocale = l; }
    /** 0, or the privilege code needed to see the item (secured data). */
    public int getAccessPrivilege() { return accessPrivilege; }
    public void setAccessPrivilege(int p) { accessPrivilege = p; }
}

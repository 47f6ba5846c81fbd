package com.hp.mx.core.tools.datacollection.collectors.dmi.platformux;

/**
 * The rows of a DMI group; tableData[row][attribute id - 1].
 */
public class DmiTable {
    /**
     * Index 0 of a row holds attribute id 1; InsertDefault skips null cells.
     */
    public String[][] tableData;

    public DmiTable(String[][] data) {
        tableData = data;
    }
}

package com.hp.mx.core.tools.reporting;

import java.util.Locale;

/**
 * Database initialization of the reports: registers the default report categories, items and
 * reports of the CONSTRUCTION report files.
 */
public class InitReport {

    public void Initialize() {
        // Only the constructor's work matters; the instance is not kept.
        new ReportInit(Locale.getDefault());
    }
}

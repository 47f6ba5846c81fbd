package com.hp.mx.core.tools.reporting;

import com.hp.mx.utilities.DebugOutput;

import java.util.Locale;

/**
 * Start of the reporting base at server start: the default reports are registered when the report
 * catalog of the database is still empty.
 */
public class SQLBase {

    public static void init() {
        try {
            // Registers only when the catalog holds no category, so restarts leave existing
            // reports as they are.
            if (new ReportAPIs().getReportCategoryCount() <= 0) {
                DebugOutput.log(ReportInit.Reports, 5, "Report catalog empty, registering the default reports");
                new ReportInit(Locale.getDefault());
            }
        } catch (MxReportException e) {
            // A failed count is logged and registration is skipped; server start goes on.
            DebugOutput.log(ReportInit.Reports, 2, "Report catalog not available: " + e.getMessage());
        }
    }
}

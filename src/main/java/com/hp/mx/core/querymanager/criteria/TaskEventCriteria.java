package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Events of the tasks with the given ids, as recorded in taskQueryContents.
 */
public class TaskEventCriteria extends CriteriaDataObject {
    static final long serialVersionUID = -1951779389855798522L;

    public String getIncludeWhereString(Locale localeToUse) {
        // Events match through taskQueryContents by TaskId; exclude differs only in the fourth
        // argument.
        return inWhereString("notices.NoticeId", "select NoticeId from taskQueryContents", "TaskId", true, false);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return inWhereString("notices.NoticeId", "select NoticeId from taskQueryContents", "TaskId", false, false);
    }
}

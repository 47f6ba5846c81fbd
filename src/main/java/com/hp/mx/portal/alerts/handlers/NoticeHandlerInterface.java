package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.client.TaskClient;
import com.hp.mx.core.subjects.usermanager.MxUser;

import java.io.Writer;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * How an alert type shows and handles its alerts (the handler class an alert type names): as
 * HTML, e-mail or pager text, as raw tuples, its extra data, and forwarding as a trap.
 */
public interface NoticeHandlerInterface
{
    void getHTML(AlertObject notice, Writer output, Locale locale, TimeZone tz, MxUser user, int msgType);

    void getEmailText(AlertObject notice, Writer output, String language, MxUser user);

    void getPagingText(AlertObject notice, Writer output, int maxLength, String language, MxUser user);

    /**
     * Fills the given table with the alert's values instead of returning one.
     */
    void getRaw(AlertObject notice, Hashtable raw);

    String getSource(AlertObject notice, String language);

    boolean canAlertBeRemoved(AlertObject notice);

    /**
     * Takes only the id, so an alert need not be loaded to be deleted.
     */
    void deleteNotices(int noticeId);

    void insertAlertExtraData(AlertObject alert);

    void loadAlertExtraData(AlertObject alert);

    void modifyAlertExtraData(AlertObject alert);

    /**
     * The alert goes to every destination in the list, in the given locale and for the given user.
     */
    boolean forwardAlertAsTrap(AlertObject alert, List destinationList, Locale locale, MxUser user);

    void setTaskClient(TaskClient taskClient);
}

package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.database.GlobalSettings;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the handlers of SNMP trap alerts: reads the alert's trap (TrapDisplayObject) and adds
 * its details (trap, varbinds) to the notice's HTML, e-mail and pager text.
 */
public class GenericTrapNoticeHandler extends GenericNoticeHandler
{
    /** The trap of the alert being written, and the e-mail keywords setting, as the subclasses use them. */
    protected TrapDisplayObject displayObj;
    protected String globalEmailKeywords;
    private TrapDisplayObject myServiceInfo;

    /**
     * Fills the display object with the alert's trap.
     * @return whether the alert has a trap that could be read
     */
    protected boolean initializeTrapDisplayObject(TrapDisplayObject displayObj, AlertObject notice, String language)
    {
        // A null alert counts as having no trap.
        return notice != null && displayObj.load(notice.getAlertId());
    }

    /** Writes the part every alert page has: the event's identification and details. */
    protected void buildNoticeBase(AlertObject notice, Writer output, Locale locale, TimeZone tz, MxUser user, int msgType)
    {
        super.getHTML(notice, output, locale, tz, user, msgType);
    }

    /** Writes the notice, then its trap and varbinds, as ContainerTrapNoticeHandler does. */
    public void getHTML(AlertObject notice, Writer output, Locale locale, TimeZone tz, MxUser user, int msgType)
    {
        // The order matters: the base notice first, then reading the trap, then appending the trap
        // block.
        buildNoticeBase(notice, output, locale, tz, user, msgType);
        setServiceInfo(notice);
        try {
            // A write failure is printed, not thrown; whatever was already written stays.
            output.write(addTrapServiceInfo(notice, locale).toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads the alert's trap for addTrapServiceInfo. */
    protected void setServiceInfo(AlertObject notice)
    {
        myServiceInfo = new TrapDisplayObject();
        // Reads the trap in "en". A trap that cannot be read leaves the field null, and
        // addTrapServiceInfo then writes nothing.
        if (!initializeTrapDisplayObject(myServiceInfo, notice, "en")) myServiceInfo = null;
    }

    private static String html(String s)
    {
        // & is replaced first, so the entities the later replacements add are not escaped again.
        // For example, "a<b" becomes "a&lt;b". Null becomes "".
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** @return the trap's details as HTML: its name and description, then a row a varbind */
    protected StringBuffer addTrapServiceInfo(AlertObject notice, Locale locale)
    {
        StringBuffer sb = new StringBuffer();
        TrapDisplayObject t = myServiceInfo;
        // With no trap, the buffer comes back empty.
        if (t == null) return sb;
        sb.append("<BR><BR><table width=\"100%\" border=0 cellspacing=0 cellpadding=6>");
        sb.append("<tr class=groupBoxHeader><td><SPAN class=groupBoxHeader>").append(html(t.getTrapName()))
          .append("</SPAN></td></tr>");
        sb.append("<tr><td class=groupBoxData>").append(html(t.getTrapDescription())).append("</td></tr>");
        sb.append("<tr><td><table border=1 cellspacing=0 cellpadding=4 width=\"100%\">");
        // inst counts across all varbinds, because the instance objects form one flat list. For
        // example, instance counts 2, 0, 3 use objects 0-1 for varbind 0 and 2-4 for varbind 2.
        int inst = 0;
        for (int i = 0; i < t.getTrapVbCount(); i++) {
            int n = t.getVbInstanceCount(i);
            // A varbind with no instances shows its own name and value.
            if (n == 0) {
                sb.append("<tr><td class=groupBoxData nowrap><b>").append(html(t.getTrapVbName(i))).append("</b></td><td>")
                  .append(html(t.getTrapVbValue(i))).append("&nbsp;</td></tr>");
            }
            for (int j = 0; j < n; j++, inst++) {
                TrapDisplayObject.TrapInstanceObject o = t.getVbInstanceObject(inst);
                sb.append("<tr><td class=groupBoxData nowrap><b>").append(html(o.getVarbindOid())).append("</b></td><td>")
                  .append(html(o.getValue())).append("&nbsp;</td></tr>");
            }
        }
        sb.append("</table></td></tr></table>");
        return sb;
    }

    /** @return the e-mail text: the global e-mail keywords and the type's keywords, expanded, a line each */
    protected String getEmailTrapText(AlertObject notice, String typeKeywords, Writer output, String language, MxUser user)
    {
        TrapDisplayObject t = new TrapDisplayObject();
        // Unlike getHTML, this reads the trap in the caller's language. When no trap can be read,
        // the parser gets null.
        if (!initializeTrapDisplayObject(t, notice, language)) t = null;
        // The global keywords are empty when unset and are expanded together with the type's own
        // keywords.
        MsgTokenizer tokens = new MsgTokenizer(GlobalSettings.getProperty("EmailKeywords", ""), typeKeywords);
        StringBuffer sb = new StringBuffer();
        while (tokens.hasMoreTokens()) {
            // A new parser for each token. Tokens that expand to nothing add no line.
            String s = new MsgParser().parseToken(tokens.nextToken(), notice, t, language);
            if (s != null && s.length() > 0) sb.append(s).append('\n');
        }
        return sb.toString();
    }

    /** The pager text of a trap alert; the operation name is not part of it. */
    public void getPagingText(AlertObject notice, String operationName, Writer output, int maxLength, String language, MxUser user)
    {
        // operationName is dropped, and the overload without it writes the text.
        getPagingText(notice, output, maxLength, language, user);
    }
}

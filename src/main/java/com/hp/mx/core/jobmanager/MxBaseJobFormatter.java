package com.hp.mx.core.jobmanager;

import com.hp.mx.core.subjects.usermanager.MxUser;

import java.io.Writer;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the job result formatters a tool names as its display handler (loaded by class
 * name). A formatter writes a job's results as HTML, as command line text or as paging
 * text; these base methods are the hooks each subclass extends and add nothing themselves.
 */
public abstract class MxBaseJobFormatter {

    /**
     * Each hook writes nothing and neither flushes nor closes out. A subclass that overrides only
     * some hooks gives no output for the others.
     */
    public void getHTML(MxJob job, Writer out, Locale locale, TimeZone tz, MxUser user, int msgType) {
    }

    public void getFormattedText(MxJob job, Writer out, Locale locale, TimeZone tz, MxUser user) {
    }

    public void getPagingText(MxJob job, Writer out, int maxLength, Locale locale, TimeZone tz, MxUser user) {
    }
}

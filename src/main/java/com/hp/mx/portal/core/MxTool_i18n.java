package com.hp.mx.portal.core;

import com.hp.mx.core.toolmanager.MxParameter;
import com.hp.mx.core.toolmanager.MxTool;

import java.util.Locale;

/**
 * The texts of a tool as a page shows them in the user's locale: its name, description, comment
 * and parameter prompts. Tools carry their texts in one language, so they are shown as stored.
 */
public class MxTool_i18n
{
    private final MxTool myTool;
    /**
     * Kept but not used to look up texts: tools are shown with their stored texts.
     */
    private final Locale myLocale;

    public MxTool_i18n(MxTool tool, Locale locale)
    {
        myTool = tool;
        myLocale = locale;
    }

    public String getName() { return myTool.getNameString(); }

    public String getDescription() { return myTool.getDescription() == null ? "" : myTool.getDescription(); }

    /** @return the first line of the description */
    public String getComment()
    {
        String d = getDescription();
        // Example: "Reboot\nRestarts it" gives "Reboot". A description without a newline is
        // returned whole.
        int nl = d.indexOf('\n');
        return nl < 0 ? d : d.substring(0, nl);
    }

    /** @return the prompt of the tool's parameter at the index (from 0), or "" when it has none */
    public String getPrompt(int index)
    {
        MxParameter[] p = myTool.getParameters();
        // An index outside 0 to length-1, or a parameter without a name, gives "" instead of an
        // exception.
        return (index < 0 || index >= p.length || p[index].getName() == null) ? "" : p[index].getName();
    }
}

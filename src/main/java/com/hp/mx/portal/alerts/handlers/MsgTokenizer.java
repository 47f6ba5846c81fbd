package com.hp.mx.portal.alerts.handlers;

import java.util.ArrayList;
import java.util.List;

/**
 * The keywords of a paging or e-mail message: the comma-separated global keywords (settings
 * PagingKeywords or EmailKeywords) followed by those of the alert type's formatting string. Each
 * keyword is a MsgParser token ("designator#label").
 */
public class MsgTokenizer
{
    private final List myTokens = new ArrayList();
    private int myPos = 0;

    /**
     * Global keywords are added first, so they are always read before the alert type's own.
     */
    public MsgTokenizer(String globalKeywords, String typeKeywords)
    {
        add(globalKeywords);
        add(typeKeywords);
    }

    private void add(String keywords)
    {
        if (keywords == null) return;
        String[] parts = keywords.split(",");
        for (int i = 0; i < parts.length; i++) {
            // Blank entries, as from ",," or a trailing comma, are dropped, and each kept keyword
            // is trimmed.
            if (parts[i].trim().length() > 0) myTokens.add(parts[i].trim());
        }
    }

    public boolean hasMoreTokens() { return myPos < myTokens.size(); }

    /**
     * Past the last token the list lookup throws, so check hasMoreTokens first.
     */
    public String nextToken() { return (String) myTokens.get(myPos++); }
}

package com.hp.mx.portal.applet.view.tableview;

import java.io.Serializable;

/**
 * A link cell of a table view: the alert whose device the link is for, the kind of link
 * (2 software status, 3 performance, 4 lockdown status, else the status page), and the URL and
 * display mode (1 plain text, 2 link) the server fills in.
 */
public class UrlObject implements Serializable
{
    static final long serialVersionUID = 3385329013618290712L;

    public int associatedNoticeId;
    public int linkType;
    public String url;
    public int displayMode;

    public String toString()
    {
        // String.valueOf gives "null" for an unset URL instead of throwing.
        return String.valueOf(url);
    }
}

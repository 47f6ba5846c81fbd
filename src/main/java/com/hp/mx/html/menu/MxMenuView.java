/*
 * Collects menu items in the order added and writes them as an HTML unordered list, each item a
 * link built from its url, optional target and label attributes, with every value passed through
 * the entity encoder.
 */
package com.hp.mx.html.menu;

import com.hp.mx.html.core.MxHtmlUtil;
import com.hp.mx.html.core.MxTag;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu of a page: its items (MxTag: id, label, url, target) written as a list of links.
 */
public class MxMenuView
{
    private final List myItems = new ArrayList();

    public void addItem(MxTag item) { myItems.add(item); }

    public List getItems() { return myItems; }

    public void dumpHtml(Writer out) throws IOException
    {
        out.write("<ul class='mxmenu'>");
        for (int i = 0; i < myItems.size(); i++) {
            MxTag t = (MxTag) myItems.get(i);
            String target = t.getAttr("target");
            // The target attribute is left out of the anchor when the item has none.
            out.write("<li><a href='" + MxHtmlUtil.encodeHtmlEntities(t.getAttr("url")) + "'"
                + (target == null ? "" : " target='" + MxHtmlUtil.encodeHtmlEntities(target) + "'") + ">"
                + MxHtmlUtil.encodeHtmlEntities(t.getAttr("label")) + "</a></li>");
        }
        out.write("</ul>\n");
    }
}

/*
 * Writes the model's tags as one HTML table row, one cell per tag, marking the cell whose id
 * equals the model's selection id; nothing is written when no model is set.
 */
package com.hp.mx.html.core;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Draws a tab bar from a tag model: one link a tab (its url), the selected one marked.
 */
public class MxTabs
{
    private MxTagModel myModel;

    public void setTagModel(MxTagModel model) { myModel = model; }

    public MxTagModel getTagModel() { return myModel; }

    public void dumpHtml(Writer out) throws IOException
    {
        if (myModel == null) return;
        List tags = myModel.getMxTags();
        out.write("<table class='mxtabs' cellspacing='0'><tr>");
        for (int i = 0; i < tags.size(); i++) {
            MxTag tag = (MxTag) tags.get(i);
            // A tag with no id turns into the text "null" here, so it is marked only when the
            // selection id is that text.
            boolean sel = String.valueOf(tag.getAttr("id")).equals(myModel.getMxTagSelectionId());
            out.write("<td class='" + (sel ? "mxtab-selected" : "mxtab") + "'>");
            String url = tag.getAttr("url");
            String label = MxHtmlUtil.encodeHtmlEntities(tag.getAttr("label"));
            // A tag without a url shows its label as plain text rather than a link.
            out.write(url == null ? label : "<a href='" + MxHtmlUtil.encodeHtmlEntities(url) + "'>" + label + "</a>");
            out.write("</td>");
        }
        out.write("</tr></table>\n");
    }
}

package com.hp.mx.portal.taskandjob;

import com.hp.mx.html.core.MxTagModel;

import java.util.List;

/**
 * The tabs of a job target's results (standard output, files copied, standard error) and which
 * one is shown.
 */
public class MxTaskAndJobTabsModel implements MxTagModel
{
    private final List myTabs;
    private String mySelectionId;

    public MxTaskAndJobTabsModel(List tabs)
    {
        // The list is kept, not copied, so the caller's later changes show in the tabs.
        myTabs = tabs;
    }

    public List getMxTags() { return myTabs; }

    public String getMxTagSelectionId() { return mySelectionId; }

    public void setMxTagSelectionId(String id) { mySelectionId = id; }
}

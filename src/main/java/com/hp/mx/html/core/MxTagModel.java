package com.hp.mx.html.core;

import java.util.List;

/**
 * The tags (MxTag) of a tab bar or menu, and which one is selected.
 */
public interface MxTagModel
{
    List getMxTags();

    /**
     * The id of the selected tag, the counterpart of setMxTagSelectionId.
     */
    String getMxTagSelectionId();

    void setMxTagSelectionId(String id);
}

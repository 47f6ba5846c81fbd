package com.hp.mx.portal.help;

import com.hp.mx.portal.taskandjob.MxTaskAndJobTableModel;

import java.util.List;

/**
 * The table of the about box: one row a tool product (name, version).
 */
public class MxAboutBoxModel extends MxTaskAndJobTableModel
{
    /**
     * Adds nothing to MxTaskAndJobTableModel. The columns are passed on unchanged.
     */
    public MxAboutBoxModel(List columns)
    {
        super(columns);
    }
}

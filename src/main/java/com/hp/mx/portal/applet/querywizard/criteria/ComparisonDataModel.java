package com.hp.mx.portal.applet.querywizard.criteria;

import com.hp.mx.core.querymanager.criteria.OperationMode;

import java.io.Serializable;

/**
 * One value of a comparison criterion: the text the user entered and how it is compared
 * (an OperationMode id: even ids include, odd ids exclude).
 */
public class ComparisonDataModel implements Serializable
{
    static final long serialVersionUID = 2590611733071904585L;

    private final String myText;
    private final int myDataMode;

    public ComparisonDataModel(String text, int dataMode)
    {
        myText = text;
        myDataMode = dataMode;
    }

    public int getSelectedDataMode() { return myDataMode; }

    /** @return the text as the user entered it */
    public String getDBInputText() { return myText; }

    public String toString()
    {
        // The mode is shown first, then the text in quotes. Quotes inside the text are left as
        // they are.
        return OperationMode.getByID(myDataMode) + " \"" + myText + "\"";
    }
}

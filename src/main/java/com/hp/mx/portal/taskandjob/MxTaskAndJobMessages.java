package com.hp.mx.portal.taskandjob;

/**
 * The message the tasks and jobs pages show next: its text and its type (0 none, 1 information,
 * 2 warning, 3 error).
 */
public class MxTaskAndJobMessages
{
    private int myType = 0;
    private String myMessage = "";

    public int getMessageType() { return myType; }

    public void setMessageType(int type) { myType = type; }

    public String getMessage() { return myMessage; }

    /**
     * null is stored as "", so the length test in hasMessage needs no null check.
     */
    public void setMessage(String message) { myMessage = message == null ? "" : message; }

    /** @return whether a message is waiting */
    public boolean hasMessage() { return myType != 0 && myMessage.length() > 0; }

    /** Drops the message once the page has shown it. */
    public void clear()
    {
        myType = 0;
        myMessage = "";
    }
}

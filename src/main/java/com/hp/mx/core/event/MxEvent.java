package com.hp.mx.core.event;

import java.io.Serializable;

/**
 * An event of a manager or device: its source (often the source's class name), its type and a
 * payload such as the GUID or the object concerned.
 */
public class MxEvent implements Serializable
{
    static final long serialVersionUID = 1L;

    /**
     * The source is not final, so setSource can replace it after construction. The type and the
     * payload stay fixed.
     */
    private Object mySource;
    private final MxEventType_t myEventType;
    private final Object myPayload;

    public MxEvent(Object source, MxEventType_t eventType, Object payload)
    {
        mySource = source;
        myEventType = eventType;
        myPayload = payload;
    }

    public Object getSource() { return mySource; }

    public void setSource(Object source) { mySource = source; }

    public MxEventType_t getEventType() { return myEventType; }

    public Object getPayload() { return myPayload; }

    public String toString()
    {
        // The source and the payload are shown through their own toString.
        return "MxEvent[" + myEventType + ", " + mySource + ", " + myPayload + "]";
    }
}

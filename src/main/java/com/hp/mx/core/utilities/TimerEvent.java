package com.hp.mx.core.utilities;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.Message;

/**
 * A timer went off; to the automation engine it is the Timer message.
 */
public class TimerEvent extends AutomationEvent
{
    static final long serialVersionUID = 1L;

    public TimerEvent(Object source)
    {
        super(source, Message.TIMER_ID);
    }
}

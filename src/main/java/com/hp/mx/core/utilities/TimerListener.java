package com.hp.mx.core.utilities;

import java.util.EventListener;

/**
 * Is told when a timer goes off, every getInterval() seconds (none when 0 or less).
 */
public interface TimerListener extends EventListener
{
    /**
     * Seconds between calls; 0 or less means none.
     */
    int getInterval();

    void timerTriggered(TimerEvent e);
}

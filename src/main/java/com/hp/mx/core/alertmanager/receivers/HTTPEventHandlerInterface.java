package com.hp.mx.core.alertmanager.receivers;

/**
 * A handler of the events managed systems post over HTTP to /cpqevent; CpqEvent fires
 * each post as the automation message of its event type, which the handler registers for.
 */
public interface HTTPEventHandlerInterface {
    /**
     * CpqEvent.init calls it once on each handler when the servlet starts.
     */
    void start();
    void stop();
}

/*
 * Exercises the automation engine on a temporary base directory. The @BeforeAll method writes a
 * construction list naming Probe and Missing, plus a Probe.xml that wires a message listener's
 * true path to the Probe component. It then points mx.base.dir there before the test first asks
 * for the default engine. The test fires events and waits on Probe's static latch. Probe's static
 * list records each decision, and the test clears that list and replaces the latch before the
 * second run.
 */
package com.hp.mx.core.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The automation step of the server start: the engine loads the constructions of the list
 * in CONSTRUCTION and runs one on each event it registered for, feeding the inputs and
 * following the true and false paths.
 */
class ConstructionEngineTest {

    /** A component that takes the listener's event data and loops on its true path twice. */
    public static class Probe extends ManagementAutomatableAdapter implements ConstructionStateListener {
        /**
         * Static, because the engine creates the Probe instance and the test never holds it. It is
         * synchronized because the test reads it from its own thread after the latch opens.
         */
        static final List seen = Collections.synchronizedList(new ArrayList());
        /**
         * Not final, because the test installs a new latch before firing the second event.
         */
        static CountDownLatch done = new CountDownLatch(1);
        private Object data;
        private int limit;
        private int runs;

        public String ComponentName() { return "Probe"; }
        public void destroy() { }
        public void setLimit(int l) { limit = l; }
        public void setEventData(Object o) { data = o; }

        /**
         * Registers for the construction's start and end events before the adapter's own start
         * runs.
         */
        public void start() {
            getConstruction().addConstructionStart(this);
            getConstruction().addConstructionEnd(this);
            super.start();
        }

        /**
         * Records the event data and the path flag, then returns true until runs reaches limit.
         * With limit 2, the first call sets runs to 1 and returns true, so onTrue leads back to
         * probe. The second call sets runs to 2 and returns false, which ends the run with two
         * entries.
         */
        public boolean determineOutputState(boolean comingFromPath) {
            seen.add(data + ":" + comingFromPath);
            return ++runs < limit;
        }

        /**
         * Resetting runs at each construction start lets every event loop limit times again.
         */
        public void constructionStarting(ConstructionStateEvent e) { runs = 0; }
        public void constructionCompleted(ConstructionStateEvent e) { done.countDown(); }
    }

    /**
     * Holds the mx.base.dir value from before the tests, which is put back afterwards only when it
     * was set.
     */
    private static String ourPreviousBase;

    @AfterAll
    static void restoreBaseDir() {
        if (ourPreviousBase != null) {
            System.setProperty("mx.base.dir", ourPreviousBase);
        }
    }

    @BeforeAll
    static void baseDir() throws Exception {
        File base = Files.createTempDirectory("mxbase").toFile();
        File con = new File(base, "constructions");
        con.mkdirs();
        // "Missing" has no XML file, yet the test still expects getHaveConstructionsBeenLoaded to
        // report true.
        Files.write(new File(con, "construction.list").toPath(), "# test\nProbe\nMissing\n".getBytes());
        Files.write(new File(con, "Probe.xml").toPath(), (
            "<construction name='Probe'>"
            + "<component id='listener' class='com.hp.mx.core.automation.components.MessageAndTimerListener' onTrue='probe'>"
            + "<property name='messageId' value='test.probe'/></component>"
            + "<component id='probe' class='" + Probe.class.getName() + "' onTrue='probe'>"
            + "<property name='limit' value='2'/>"
            + "<input name='eventData' from='listener' property='eventData'/></component>"
            + "</construction>").getBytes());
        ourPreviousBase = System.getProperty("mx.base.dir");
        // Set here so that the directory is in place before the test first calls
        // getDefaultAutomationEngine.
        System.setProperty("mx.base.dir", base.getAbsolutePath());
    }

    @Test
    void eventRunsItsConstruction() throws Exception {
        InterconnectEngine engine = ConstructionStorage.getDefaultAutomationEngine();
        assertTrue(ConstructionStorage.getHaveConstructionsBeenLoaded());
        // The event id matches the listener's messageId property. "payload" reaches Probe through
        // the eventData input.
        engine.fireEvent(new GenericEvent(this, "test.probe", "payload"));
        assertTrue(Probe.done.await(20, TimeUnit.SECONDS));
        // first reached from the listener's true path, then again from its own true path
        assertEquals(List.of("payload:true", "payload:true"), new ArrayList(Probe.seen));

        Probe.seen.clear();
        Probe.done = new CountDownLatch(1);
        // No messageId matches test.other, so this event should not start Probe, and the first
        // recorded entry must come from "second".
        engine.fireEvent(new GenericEvent(this, "test.other", "ignored"));
        engine.fireEvent(new GenericEvent(this, "test.probe", "second"));
        assertTrue(Probe.done.await(20, TimeUnit.SECONDS));
        assertEquals("second:true", Probe.seen.get(0));
    }
}

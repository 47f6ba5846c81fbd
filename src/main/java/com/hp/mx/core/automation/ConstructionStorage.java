/*
 * Reads the list of construction names once per JVM and creates a ConstructionWrapper for each
 * non-blank, non-comment line, keeping them in wrappers. Every call returns the shared
 * InterconnectEngine.maEngine, whether or not loading succeeded.
 */
package com.hp.mx.core.automation;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxPathProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

/**
 * Loads the constructions named in CONSTRUCTION/construction.list (one name a line,
 * # starts a comment) once, each from CONSTRUCTION/&lt;name&gt;.xml.
 */
public final class ConstructionStorage {

    public static final DebugSubsystem automationEngine = DebugOutput.getDebugSubsystem("AutomationEngine",
        "The automation engine: constructions, events and timers");

    public static final String LIST_FILE = "construction.list";

    private static boolean loaded = false;
    private static boolean loading = false;
    private static final Vector wrappers = new Vector();

    private ConstructionStorage() {
    }

    public static InterconnectEngine getDefaultAutomationEngine() {
        // The check and the loading flag are set under the class lock, so only the first caller
        // reads the list; a caller arriving while it is being read returns at once without
        // waiting.
        synchronized (ConstructionStorage.class) {
            if (loaded || loading) {
                return InterconnectEngine.maEngine;
            }
            loading = true;
        }
        // An unreadable list or a failing wrapper is logged and stops reading, keeping the
        // wrappers made so far; loaded is still set afterwards, so the list is not read again.
        try {
            File list = MxPathProperty.getExpandedFilePath("CONSTRUCTION", LIST_FILE);
            BufferedReader in = new BufferedReader(new FileReader(list));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    // Blank lines and lines starting with # after trimming are skipped; the
                    // trimmed line is the construction name.
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    wrappers.addElement(new ConstructionWrapper(line, LIST_FILE));
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DebugOutput.log(automationEngine, 1, "Unable to read the construction list: " + e);
            automationEngine.exception(e);
        }
        synchronized (ConstructionStorage.class) {
            loaded = true;
        }
        DebugOutput.log(automationEngine, 5, "Loaded " + wrappers.size() + " constructions");
        return InterconnectEngine.maEngine;
    }

    public static boolean getHaveConstructionsBeenLoaded() {
        return loaded;
    }
}

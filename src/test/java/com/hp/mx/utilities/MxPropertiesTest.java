/*
 * Checks how keys become paths under the base directory named by the mx.base.dir system property,
 * and how MxServerProperty looks up a value in config/mx.properties, then system properties, then
 * built-in defaults. Each test points mx.base.dir at a fresh temporary directory and restores it
 * afterwards, so files written in one test never reach another. The last two tests cover the check
 * that refuses a store when the file changed on disk since the last read.
 */
package com.hp.mx.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Where the settings and directories are found: the base directory, the server property file
 * and its fallbacks.
 */
class MxPropertiesTest {

    @TempDir
    Path base;

    private String oldBase;

    @BeforeEach
    void setBase() {
        // setProperty returns the previous value, which is kept so restore can put it back or
        // clear it.
        oldBase = System.setProperty("mx.base.dir", base.toString());
    }

    @AfterEach
    void restore() {
        // Tests below set these as overrides, so they are cleared to keep them from reaching later
        // tests.
        System.clearProperty("LOG");
        System.clearProperty("MX_SSH_PORT");
        if (oldBase == null) System.clearProperty("mx.base.dir");
        else System.setProperty("mx.base.dir", oldBase);
    }

    @Test
    void keysResolveUnderTheBaseDirectory() throws Exception {
        assertEquals(base.resolve("config").toFile(), MxPathProperty.getExpandedPath("CONFIG"));
        assertEquals(base.toFile(), MxPathProperty.getExpandedPath("MX_BASE_DIR"));
        // directories the server writes into are made on demand, the others are not
        File log = MxPathProperty.getExpandedFilePath("LOG", "server.dbg");
        assertTrue(log.getParentFile().isDirectory());
        // SETUP resolves like any other key, but the following assertion shows the call creates no
        // directory.
        MxPathProperty.getExpandedPath("SETUP");
        assertFalse(base.resolve("setup").toFile().exists());
        // a path stands for itself, a system property overrides a key, an unknown key is refused
        assertEquals(new File(MxPathProperty.DEFAULT_MX_BASE_OPT_DIR),
                     MxPathProperty.getExpandedPath(MxPathProperty.DEFAULT_MX_BASE_OPT_DIR));
        // A system property with the key's name replaces the base-relative path.
        System.setProperty("LOG", base.resolve("elsewhere").toString());
        assertEquals(base.resolve("elsewhere").toFile(), MxPathProperty.getExpandedPath("LOG"));
        assertThrows(MxUndefinedPropertyException.class, () -> MxPathProperty.getExpandedPath("NOSUCHKEY"));
    }

    @Test
    void serverPropertiesComeFromTheFileThenSystemThenDefaults() throws Exception {
        MxServerProperty props = new MxServerProperty();
        assertEquals(base.resolve("config/mx.properties").toFile(), props.getFile());
        // With no file and no system property the built-in default of 22 applies.
        assertEquals(22, props.getIntProperty("MX_SSH_PORT"));
        System.setProperty("MX_SSH_PORT", "2222");
        assertEquals(2222, props.getIntProperty("MX_SSH_PORT"));
        // The default for this key is expanded against the base directory, giving
        // base/work/mxrepository.bak.
        assertEquals(base.resolve("work/mxrepository.bak").toString(),
                     props.getProperty("MX_REPO_BACKUP_FILESPEC"));
        // This key has no default, so the lookup fails instead of returning null.
        assertThrows(MxUndefinedPropertyException.class, () -> props.getProperty("MX_MAC_ADDRESS"));

        // MX_SSH_PORT is still 2222 as a system property, yet the reread below gives 2022, so a
        // value in the file beats the system property.
        props.setProperty("MX_SSH_PORT", "2022");
        props.setProperty("MX_MAC_ADDRESS", "0000864162DE");
        MxServerProperty reread = new MxServerProperty();
        assertEquals(2022, reread.getIntProperty("MX_SSH_PORT"));
        assertEquals("0000864162DE", reread.getProperty("MX_MAC_ADDRESS"));
        assertThrows(MxDefinedPropertyException.class, () -> reread.addProperty("MX_MAC_ADDRESS", "1"));
        reread.removeProperty("MX_MAC_ADDRESS");
        assertFalse(new MxServerProperty().hasProperty("MX_MAC_ADDRESS"));
        // the first instance rereads the file and does not write the removed key back
        props.setProperty("MX_SSH_PORT", "2023");
        assertFalse(new MxServerProperty().hasProperty("MX_MAC_ADDRESS"));

        // a write by another process since the last read is refused
        Files.writeString(props.getFile().toPath(), "MX_CMS=other\nMX_SSH_PORT=1\n");
        // Moves the modification time five seconds ahead so it cannot equal the time seen when
        // props last read the file.
        props.getFile().setLastModified(System.currentTimeMillis() + 5000);
        assertThrows(MxSynchronizationException.class, () -> props.store());
    }

    @Test
    void anEntryRefusedForAnotherProcessesWriteIsNotWrittenLater() throws Exception {
        Files.createDirectories(base.resolve("config"));
        Files.writeString(base.resolve("config/mx.properties"), "MX_CMS=local\n");
        // Overrides load so that only the first read is followed by a simulated foreign write;
        // later reads behave normally.
        MxServerProperty props = new MxServerProperty() {
            boolean written = false;
            public void load() {
                super.load();
                // another process writes the file between this read and the store that follows
                if (written) return;
                written = true;
                try {
                    Files.writeString(getFile().toPath(), "MX_CMS=other\n");
                } catch (java.io.IOException e) {
                    // An override cannot add a checked exception, so the IOException is wrapped in
                    // an unchecked one.
                    throw new SecurityException(e);
                }
                getFile().setLastModified(System.currentTimeMillis() + 5000);
            }
        };
        assertThrows(MxSynchronizationException.class, () -> props.addProperty("MX_MAC_ADDRESS", "0000864162DE"));
        // This store succeeds, and the reread shows that it neither restored MX_CMS=local nor
        // wrote the refused MX_MAC_ADDRESS.
        props.setProperty("MX_SSH_PORT", "2022");
        MxServerProperty reread = new MxServerProperty();
        assertEquals("other", reread.getProperty("MX_CMS"));
        assertFalse(reread.hasProperty("MX_MAC_ADDRESS"));
    }
}

package com.hp.mx.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.CimServer;

/**
 * C7: mxwbemsub creates, lists and removes this CMS's indication subscription on a system's CIM
 * server (the stand-in, on loopback ports set in the global settings).
 */
class MxWbemSubTest {

    static {
        MxWbemSubTest.class.getClassLoader().setClassAssertionStatus("com.hp.mx.cli.MxCommand", false);
    }

    @TempDir
    Path myBase;

    private CimServer myCimServer;
    private String myOut;

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @AfterEach
    void stopCimServer() {
        if (myCimServer != null) myCimServer.stop();
    }

    private int dispatch(String... args) {
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            return MxAuxillaryDispatcher.getInstance().dispatchCommand(args);
        } finally {
            System.setOut(oldOut);
            myOut = out.toString();
        }
    }

    @Test
    void subscriptionIsCreatedListedAndRemoved() throws Exception {
        Path config = Files.createDirectories(myBase.resolve("config"));
        int cimPort = freePort();
        Files.write(config.resolve("globalsettings.props"), ("WBEM_SSL_Port=" + freePort()
            + "\nWBEM_NonSSL_Port=" + cimPort + "\nWBEM_Indications_Listener_Port=50004\n").getBytes());
        Path data = myBase.resolve("cim.xml");
        Files.write(data, "<CIMDATA><NAMESPACEDATA NAME=\"root/interop\"></NAMESPACEDATA></CIMDATA>".getBytes(),
                    StandardOpenOption.CREATE);
        myCimServer = new CimServer(data.toFile());
        myCimServer.start(cimPort);
        System.setProperty("mx.base.dir", myBase.toString());

        assertEquals(0, dispatch("mxwbemsub", "-a", "-n", "127.0.0.1"), myOut);
        assertTrue(myOut.contains("Subscription created"), myOut);

        assertEquals(0, dispatch("mxwbemsub", "-l", "-n", "127.0.0.1"), myOut);
        assertTrue(myOut.contains("Query: SELECT * FROM CIM_AlertIndication"), myOut);
        assertTrue(myOut.contains(":50004"), myOut);

        assertEquals(0, dispatch("mxwbemsub", "-r", "-n", "127.0.0.1"), myOut);
        assertTrue(myOut.contains("Subscriptions deleted: 1"), myOut);
        assertEquals(0, dispatch("mxwbemsub", "-l", "-n", "127.0.0.1"), myOut);
        assertFalse(myOut.contains("Filter Name"), myOut);
    }
}

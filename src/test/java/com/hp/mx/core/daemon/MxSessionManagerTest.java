/*
 * Both tests copy objects through Java serialization, the way they would arrive over RMI, and then
 * hand the copies to the shared default manager. Each refusal must be an
 * MxInvalidTransactionException carrying a specific message key.
 */
package com.hp.mx.core.daemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The transaction rules every controller rests on: a core transaction is only trusted in the JVM
 * that made it, and a transaction of an unknown or removed session is refused.
 */
class MxSessionManagerTest {

    private final MxSessionManager myManager = MxSessionManager.getDefaultManager();

    /**
     * Writes the object out and reads it back in memory, so the result is a serialized copy and
     * not the instance the manager created.
     */
    private static Object throughRmi(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(o);
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    void coreTransactionFromAClientIsRefused() throws Exception {
        // The transaction is built in this JVM, but only its deserialized copy reaches
        // verifyTransaction, which must refuse it with REMOTE_CORE_TRANSACTION_MESSAGE.
        MxCoreTransaction forged = (MxCoreTransaction) throughRmi(
            new MxCoreTransaction(new MxObjectID(new MxUserName("mxadmin"))));
        MxInvalidTransactionException e = assertThrows(MxInvalidTransactionException.class,
            () -> myManager.verifyTransaction(forged));
        assertEquals("REMOTE_CORE_TRANSACTION_MESSAGE", e.getMessageKey());
    }

    @Test
    void transactionOfARemovedSessionIsRefused() throws Exception {
        MxClientSession session = (MxClientSession) throughRmi(
            myManager.createSession(new MxObjectID(new MxUserName("someone")), Locale.getDefault()));
        // Each call takes a fresh transaction from the copied session. This first renewal
        // succeeds, which shows the copy is valid before removal.
        myManager.renewLease(session.getNextTransaction());
        myManager.removeSession(session.getNextTransaction());
        MxInvalidTransactionException e = assertThrows(MxInvalidTransactionException.class,
            () -> myManager.renewLease(session.getNextTransaction()));
        assertEquals("INVALID_SESSION_MESSAGE", e.getMessageKey());
    }
}

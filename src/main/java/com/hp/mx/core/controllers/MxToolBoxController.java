/*
 * Reads toolboxes for remote sessions through the MxToolBoxManager held by a lazily created
 * singleton. getToolBox verifies the transaction, reads the toolbox, and refreshes the session
 * only after a successful read.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.toolboxmanager.MxToolBox;
import com.hp.mx.core.toolboxmanager.MxToolBoxManager;

/**
 * The controller of the toolboxes.
 */
public class MxToolBoxController extends MxController {
    private static MxToolBoxController ourController = null;
    private MxToolBoxManager myManager;

    private MxToolBoxController() {
        myManager = MxToolBoxManager.getDefaultManager();
    }

    public static synchronized MxToolBoxController getDefaultController()
        throws MxObjectPersistenceException {
        if (null == ourController) {
            ourController = new MxToolBoxController();
        }
        return ourController;
    }

    public MxToolBox getToolBox(MxTransaction transaction, MxObjectID toolBoxID)
        throws MxInvalidTransactionException, MxObjectPersistenceException {
        mySessionManager.verifyTransaction(transaction, null);
        MxToolBox toolBox;
        try {
            toolBox = myManager.read(toolBoxID);
        } catch (MxObjectPersistenceException e) {
            // A persistence failure is passed on as is. Any other exception, runtime ones
            // included, is wrapped, so callers only ever see MxObjectPersistenceException.
            throw e;
        } catch (Exception e) {
            throw new MxObjectPersistenceException(e);
        }
        mySessionManager.updateSession(transaction);
        return toolBox;
    }
}

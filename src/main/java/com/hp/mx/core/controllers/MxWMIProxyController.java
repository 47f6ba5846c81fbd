package com.hp.mx.core.controllers;

import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.wmiproxymanager.MxUndefinedWMIProxyException;
import com.hp.mx.core.wmiproxymanager.MxWMIProxy;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Iterator;
import java.util.List;

/**
 * The controller of the WMI proxies (the Windows systems that answer WBEM requests for other
 * Windows systems).
 */
public class MxWMIProxyController extends MxController {
    private static final MxTracer DEBUG = new MxTracer("MxWMIProxyController");

    private static MxWMIProxyController ourController = null;

    private MxWMIProxyController() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized MxWMIProxyController getDefaultController()
        throws MxObjectPersistenceException {
        if (null == ourController) {
            ourController = new MxWMIProxyController();
        }
        return ourController;
    }

    /** Every configured proxy. */
    public List getWMIProxyList() throws MxObjectPersistenceException {
        // Nothing is cached here; each call asks for the list again.
        return MxWMIProxy.getProxyList();
    }

    /** The proxy of the id; null when the proxies cannot be read. */
    public MxWMIProxy getWMIProxy(long id) throws MxUndefinedWMIProxyException {
        // The two failures differ: an unreadable proxy list gives null, while an id not in the
        // list throws.
        List proxies;
        try {
            proxies = getWMIProxyList();
        } catch (MxObjectPersistenceException e) {
            DEBUG.exception(e);
            return null;
        }
        // Linear scan over the list just read; the first proxy with the id wins.
        for (Iterator i = proxies.iterator(); i.hasNext(); ) {
            MxWMIProxy proxy = (MxWMIProxy) i.next();
            if (proxy.getId() == id) {
                return proxy;
            }
        }
        throw new MxUndefinedWMIProxyException(id);
    }
}

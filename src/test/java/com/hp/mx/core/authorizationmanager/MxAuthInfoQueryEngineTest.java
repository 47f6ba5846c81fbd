/*
 * Builds three node authorizations, hands them to the engine through an anonymous provider and
 * update, and then queries the engine. The assertions show that user names match regardless of
 * case: "joe", "JOE" and "Joe" are one user. A refused check throws MxUnauthorizedUserException
 * instead of returning false.
 */
package com.hp.mx.core.authorizationmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The authorization rule tasks and SSO rest on: a user may run a toolbox's tools on a list of
 * nodes only when every node of the list holds one of the toolboxes for that user.
 */
class MxAuthInfoQueryEngineTest {
    static {
        // This static block comes before the GUID fields in the source, so the property is set
        // before either MxGUID is constructed.
        System.setProperty("MX_MAC_ADDRESS", "0000000000A5");
    }

    private static final MxGUID TOOLS = new MxGUID("00000000000000A10000000100000001");
    private static final MxGUID OTHER = new MxGUID("00000000000000A10000000100000002");

    /**
     * Authorizes one user on one node for one toolbox. The second constructor argument is left
     * null.
     */
    private static MxNodeAuthorization auth(String user, String node, MxGUID toolbox) throws Exception {
        MxNodeAuthorization a = new MxNodeAuthorization(new MxUserName(user), null, new MxNodeName(node));
        a.setToolBoxID(new MxObjectID(toolbox));
        return a;
    }

    @Test
    void everyNodeMustHoldTheToolBox() throws Exception {
        final Vector auths = new Vector(Arrays.asList(
            auth("joe", "alpha", TOOLS), auth("JOE", "beta", OTHER), auth("ann", "beta", TOOLS)));
        MxNodeAuthorizationProvider provider = new MxNodeAuthorizationProvider() {
            public Vector getNodeAuthorizations() { return auths; }
        };
        MxAuthInfoQueryEngine engine = new MxAuthInfoQueryEngine();
        engine.update(provider, null);

        MxUserName joe = new MxUserName("Joe");
        assertTrue(engine.isUserAuthorized(joe, Arrays.asList(new MxNodeName("alpha")), Arrays.asList(TOOLS)));
        // For joe, alpha holds TOOLS and beta holds OTHER. With both toolboxes allowed, each node
        // holds one of them, so the check passes.
        assertTrue(engine.isUserAuthorized(joe, Arrays.asList(new MxNodeName("alpha"), new MxNodeName("beta")),
                                           Arrays.asList(TOOLS, OTHER)));
        // For joe, beta holds only OTHER, so limiting the check to TOOLS fails on beta.
        assertThrows(MxUnauthorizedUserException.class, () -> engine.isUserAuthorized(joe,
            Arrays.asList(new MxNodeName("alpha"), new MxNodeName("beta")), Arrays.asList(TOOLS)));
        // An empty node list is refused and is not treated as trivially allowed.
        assertThrows(MxUnauthorizedUserException.class, () -> engine.isUserAuthorized(joe,
            Collections.emptyList(), Arrays.asList(TOOLS)));
        // ann's only TOOLS authorization is on beta, so beta is the single node listed.
        assertEquals(Arrays.asList(new MxNodeName("beta")), engine.listNodeNamesForToolBox(new MxUserName("ann"), TOOLS));
    }
}

package com.hp.mx.core.authorizationmanager;

import java.util.Observable;
import java.util.Vector;

/**
 * A source of node authorizations; observers are told when its authorizations change.
 */
public abstract class MxNodeAuthorizationProvider extends Observable {
    /** The authorizations, each for one user, toolbox and node. */
    public abstract Vector getNodeAuthorizations();
}

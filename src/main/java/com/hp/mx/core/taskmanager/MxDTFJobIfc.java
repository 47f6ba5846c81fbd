/*
 * A remote interface to a command tool job. It exposes the job ID and each target's status, looked
 * up by host name or by node ID, or listed all at once. It also starts the job, cancels it with a
 * kill flag and reports whether permission is held. Every method may throw RemoteException.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.dtf.sshClient.MxInvalidJobIDException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;

import java.rmi.RemoteException;

/** A command tool job run by the DTF; target states arrive as events (processEvent). */
public interface MxDTFJobIfc extends MxJobIfc, MxRemoteEventListener {
    String getJobID() throws RemoteException;
    MxTargetStatus getTargetStatus(String hostname) throws com.hp.mx.dtf.MxInvalidTargetException, RemoteException;
    MxTargetStatus getTargetStatus(MxObjectID nodeID) throws com.hp.mx.dtf.MxInvalidTargetException, RemoteException;
    MxTargetStatus[] listTargetStatuses() throws RemoteException;
    void execute() throws RemoteException, MxFailedAuthenticationException;
    void cancel(boolean kill) throws MxInvalidJobIDException, MxFailedAuthenticationException, RemoteException;
    boolean hasPermission() throws RemoteException;
}

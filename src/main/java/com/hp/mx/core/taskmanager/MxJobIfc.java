package com.hp.mx.core.taskmanager;

import com.hp.mx.core.jobmanager.MxJob;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A running job as seen by its clients. */
public interface MxJobIfc extends Remote {
    /**
     * Remote interface, so every method must declare RemoteException.
     */
    MxJob getJob() throws RemoteException;
}

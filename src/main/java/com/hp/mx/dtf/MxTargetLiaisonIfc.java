/*
 * Remote callback interface for one target: the agent asks it for the output prefix and directory,
 * host, locale and OS, pulls the tool's files one at a time by index, and reports state changes, a
 * failure or the exit code, each report carrying a signature.
 */
package com.hp.mx.dtf;

import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.exceptions.MxFileIOException;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * The CMS side of one target of a running tool, called back by the agent that runs it.
 */
public interface MxTargetLiaisonIfc extends Remote {
    String getFilenamePrefix() throws RemoteException;
    String getHostName() throws RemoteException;
    Locale getLocale() throws RemoteException;
    MxFileInfo getNextFile(int index, byte[] sig) throws MxFileBlockException, MxTaskCancelledException,
        MxFailedAuthenticationException, MxFileIOException, RemoteException;
    String getOSName() throws RemoteException;
    File getOutputDir() throws RemoteException;
    void reportFailure(Exception e, byte[] sig) throws MxFailedAuthenticationException, RemoteException;
    void reportState(MxTargetState_t state, byte[] sig) throws MxFailedAuthenticationException, RemoteException;
    void returnResults(int exitCode, byte[] sig) throws MxFailedAuthenticationException, RemoteException;
}

/*
 * Runs one task on a managed node over SSH on its own thread and reports each stage back through
 * the target liaison. run() connects and authenticates the run-as user, copies the task's files
 * over SFTP, then writes a shell or batch script locally, uploads it and executes it. The script's
 * stdout and stderr flow through a PipedSession into append-mode files in the liaison's output
 * directory. Every state, failure or result is signed first when a signer exists, and the parent
 * is told the task is complete. killTask() runs from another thread: it sets a flag that run()
 * checks at fixed points and closes the open session channels.
 */
package com.hp.mx.dtf.sshClient;

import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.dtf.MxFileInfo;
import com.hp.mx.dtf.MxTargetLiaisonIfc;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.MxTargetLocale;
import com.hp.mx.utilities.authenticate.MxAuthenticate;
import com.hp.mx.utilities.debug.MxTracer;
import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.SshException;
import com.sshtools.j2ssh.connection.SshMsgChannelData;
import com.sshtools.j2ssh.connection.SshMsgChannelExtendedData;
import com.sshtools.j2ssh.io.IOStreamConnector;
import com.sshtools.j2ssh.session.SessionChannelClient;
import com.sshtools.j2ssh.sftp.SftpSubsystemClient;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Thread that handles the transfer of tool to a managed node.
 */
public class MxSshToolRunner
extends Thread
implements MxSshClient_t {

	private static final MxTracer DEBUG = 
		new MxTracer(MxSshToolRunner.class);
	
	private MxTaskDefinition    myTaskDefinition;
	private String              myTaskID;
	private String              myTaskUserName;
	private String              myTaskToolName;
	private MxTargetLiaisonIfc  myTargetLiaison;
	/**
	 * Set from the script's exit status by runCommandByScript; for app-launch tools each
	 * environment set's run overwrites it, so only the last run's code is returned. Stays 0 when
	 * there is no command line.
	 */
	private int                 myExitCode;
	/**
	 * The state sent by reportState and changed by run() as it moves from PENDING through COPYING
	 * and RUNNING to COMPLETE, FAILED or KILLED.
	 */
	private MxTargetState_t     myState;
	private int                 myPID;
	/**
	 * Set by killTask(); run() and executeSshCommand read it to tell a requested stop apart from a
	 * failure.
	 */
	private boolean             myKillRequested;
	private MxSshClientImpl     myParent;
	private String              myNodeHostname;
	private String              myNodeOS;
	/**
	 * If the liaison calls in the constructor throw, this and the prefix stay null, and redirectIO
	 * then ends in its catch block and discards the output.
	 */
	private File		        myOutputDir;
	private String		        myOutputFilePrefix;
	/**
	 * Null when authentication is disabled; every report is then sent with a null signature, and
	 * no later code sets it.
	 */
	private Signature		    mySigner;
	private boolean             mySaveOutputToLog;
	/**
	 * Null except while run() loops over an app-launch tool's environment sets; the script writers
	 * add its entries after the standard variables.
	 */
	private Map					myEnvVarMap;
	private SshClient           mySshClient;
	/**
	 * Opened on first use in runCommandByScript and reused by later script runs on the same
	 * connection.
	 */
	private SftpSubsystemClient mySftpSubsystemClient;
	/**
	 * Both connectors are created by redirectIO and closed by killTask to stop reading the pipes.
	 */
	private MxReaderWriterConnector myStdOutConnector;
	private MxReaderWriterConnector myStdErrConnector;
	/**
	 * Controls removal of both the local script and its remote copy after a run; nothing in this
	 * class assigns it.
	 */
	private static boolean      DELETE_TMPFILES=true;
	
	/**
	 * Constructor. 
	 * Creates a SshToolRunner
	 * 
	 * @param nodeHostname  host name of the managed node
	 * @param task          MxTaskDefinition
	 * @param liaison       MxTargetLiaisonIfc
	 * @param server        MxSshClientImpl this runner is associated with
	 */
	MxSshToolRunner(String nodeHostname,
			MxTaskDefinition task,
			MxTargetLiaisonIfc liaison,
			MxSshClientImpl server) {

		final String METHOD_NAME = "MxSshToolRunner()";
		DEBUG.enter(METHOD_NAME);

		myNodeHostname = nodeHostname;
		myTaskDefinition = task;
		myTargetLiaison = liaison;
		myParent = server;

		// The three liaison calls are remote; if any throws, myNodeOS becomes "UNKNOWN". That
		// value is not empty, so runCommandByScript skips OS discovery and fails with
		// MxExecFailedException.
		try {
			myNodeOS = liaison.getOSName();
			myOutputDir = liaison.getOutputDir();
			myOutputFilePrefix = liaison.getFilenamePrefix();
		} 
		catch (RemoteException e) {
			myNodeOS = "UNKNOWN";
		}

		myTaskID = task.getTaskID();
		myTaskUserName = task.getUserName();
		myTaskToolName = task.getToolName();
		
		mySaveOutputToLog = task.getSaveOutputToLog();

		myExitCode = 0;
		myPID = 0;
		myKillRequested = false;
		mySigner = null;
		myState = MxTargetState_t.PENDING;

		// initialize signature object
		if (MxAuthenticate.isAuthenticationEnabled()) {
			mySigner = MxAuthenticate.getSignCMS();
		}
		assert (mySigner != null);

		// Comes after the signer is set up, so the PENDING report is already signed when
		// authentication is on.
		reportState(); // reports the pending state

		DEBUG.exit(METHOD_NAME);

	}

	/**
	 * Get our task definition.
	 * 
	 * @return MxTaskDefinition
	 */
	MxTaskDefinition getTaskDefinition() {
		return myTaskDefinition;
	}

	/**
	 * Get our MxTargetLiaisonIfc.
	 * 
	 * @return MxTargetLiaisonIfc
	 */
	MxTargetLiaisonIfc getTargetLiaison() {
		return myTargetLiaison;
	}

	/**
	 * The guts of this object and the reason we are all here.
	 * Handles all the logistics of the execution, and returns the
	 * data to the CMS.
	 */
	public void run(){
	    final String METHOD_NAME = "run()";
	    // Reused for every signature in run(); stays null when there is no signer.
	    byte[] sig = null;
	    DEBUG.enter(METHOD_NAME);

	    String runAsUser = myTaskDefinition.getRunAsUser();
	    // authentication state: 2 = failed, 4 = complete
	    int authenticationState = 2;

	    //----- Attempt to open the SSH connection with the full username & domain
	    try {
	    	// The first attempt uses the run-as name exactly as given, which may include a domain.
	    	mySshClient = MxSshClientUtils.openSshConnection(myNodeHostname, true);
	    	authenticationState = MxSshClientUtils.authenticateUser(runAsUser, mySshClient);
	    	if (4 != authenticationState) {
	    		DEBUG.log("Unable to authentication user "+runAsUser+".  Trying without domain name.");
	    		if (mySshClient.isConnected()) {
	    			// The first client is disconnected before a new connection is opened for the
	    			// retry, so it is not left open.
	    			mySshClient.disconnect();
	    		}
	    		mySshClient = MxSshClientUtils.openSshConnection(myNodeHostname, true);
	    		// Parsing can throw MxInvalidObjectNameException, which is caught below and ends
	    		// the task as FAILED.
	    		MxUserName nameObj = new MxUserName(runAsUser);
	    		runAsUser = nameObj.getSimpleName();
	    		authenticationState = MxSshClientUtils.authenticateUser(runAsUser, mySshClient);
	    	}
	    }
	    catch (MxSshFailedConnectionException e1) {
	    	// Early failure returns like this one leave mySshClient connected; finalize()
	    	// disconnects it. reportFailure also notifies the parent.
	    	myState = MxTargetState_t.FAILED;
	    	DEBUG.log ("Got an Exception connecting to SSH server.");
	    	DEBUG.exception(e1);
	    	reportFailure(e1);
	    	DEBUG.exit(METHOD_NAME);
	    	return;
	    }
	    catch (MxInvalidObjectNameException e2) {
	    	myState = MxTargetState_t.FAILED;
	    	DEBUG.exception(e2);
	    	reportFailure(e2);
	    	DEBUG.exit(METHOD_NAME);
	    	return;
	    }

	    // Reached after both attempts. If the retry's connection fails, the catch above handles it
	    // instead.
	    if (4 != authenticationState) {
	    	myState = MxTargetState_t.FAILED;
	    	DEBUG.log("Unable to authenticate user "+runAsUser+" with SSH server.");
	    	MxFailedAuthenticationException e3 = new MxFailedAuthenticationException();
	    	DEBUG.exception(e3);
	    	reportFailure(e3);
	    	DEBUG.exit(METHOD_NAME);
	    	return;
	    }
	    
		// get the files (if there are any) and move them.
		int numFiles = myTaskDefinition.getNumFiles();

		// don't get the files if we don't need them
		try {
			// The SFTP client is opened even when there are no files, then quit straight away.
			SftpClient sftp = mySshClient.openSftpClient(); 
			if (numFiles > 0) {
				myState = MxTargetState_t.COPYING;
				reportState();

				for (int i = 0; i < numFiles; i++) {

					// sign what we're sending
					if (mySigner != null) {
						// sign() resets the Signature, so each file request is signed over just
						// the task ID and the index as text. For example, index 3 signs the task
						// ID's bytes followed by "3".
						mySigner.update(myTaskID.getBytes());				
						mySigner.update(String.valueOf(i).getBytes());				
						sig = mySigner.sign();
					}
					
					DEBUG.log("Requesting file #"+i);

					// The liaison hands out file descriptions by index; the signature lets it
					// check the request.
					MxFileInfo fileInfo = myTargetLiaison.getNextFile(i, sig);
					DEBUG.log("Source for file is "+fileInfo.getFileSource()+" and size is "+fileInfo.getSize());
					DEBUG.log("Destination for file is "+fileInfo.getFileDest()+" and size is "+fileInfo.getSize());

					MxSshClientUtils.copyFileEx(fileInfo.getFileSource(),
												fileInfo.getFileDest(),
												fileInfo.getMode(), sftp);

					DEBUG.log ("File "+i+" completed");

				} // for loop
			} // if numFiles > 0
			sftp.quit();
		}
		catch (Exception e1) {
			myState = MxTargetState_t.FAILED;
			DEBUG.log ("Got an Exception copying files.");
			DEBUG.exception(e1);
			reportFailure(e1);
			DEBUG.exit(METHOD_NAME);
			return;
		} 
		
		// our state is now Running
		myState = MxTargetState_t.RUNNING;
		// RUNNING is reported before the kill check, so a kill that arrives during copying shows
		// RUNNING and then KILLED.
		reportState();

		if (myKillRequested) {
			myState = MxTargetState_t.KILLED;
			DEBUG.log("The state of the task "+myTaskID+" is now KILLED.");
			reportFailure(new MxAgentTaskKilledException());
			DEBUG.exit("run");
			return;
		} // if myKillRequested

		// execute the command...or not
		String cmd = myTaskDefinition.getCmdLine();
		// A null or empty command skips execution and goes straight to COMPLETE with exit code 0.
		if ((null != cmd) && (cmd.length() > 0)) {
			DEBUG.log("Command : "+cmd);
			try {
				// A normal tool runs the script once with myEnvVarMap still null, so only the
				// standard variables are set. An app-launch tool runs once per map value, one
				// after another, and an exception stops the remaining sets.
				if (!myTaskDefinition.isAppLaunchTool()) {
					runCommandByScript();
				} else {
					Map targetMap = myTaskDefinition.getEnvironmentalVariableMap();
					Collection mapList = targetMap.values();
					Iterator mapIter = mapList.iterator();
					while (mapIter.hasNext()) {
						this.myEnvVarMap = (Map) mapIter.next();
						runCommandByScript();
					}
				}
			}
			catch (MxCannotForkException e) {
				myState = MxTargetState_t.FAILED;
				DEBUG.log("The state of the task "+myTaskID+" is now FAILED.");
				reportFailure(e);  
				DEBUG.exception(e);
				DEBUG.exit("run");
				return;
			} catch (MxExecFailedException e) {
				myState = MxTargetState_t.FAILED;
				DEBUG.log("The state of the task "+myTaskID+" is now FAILED.");
				DEBUG.exception(e);
				reportFailure(e);
				DEBUG.exit("run");
				return;
			} catch (MxKilledBySignalException e) {
				// A run ended by a signal counts as KILLED only when killTask asked for it;
				// otherwise it is a FAILED run.
				if (myKillRequested) {
					myState = MxTargetState_t.KILLED;
					DEBUG.log("The state of the task "+myTaskID+" is now KILLED.");
					DEBUG.exception(e);
					reportFailure(new MxAgentTaskKilledException());
				} else {
					myState = MxTargetState_t.FAILED;
					DEBUG.log("The state of the task "+myTaskID+" is now FAILED.");
					DEBUG.exception(e);
					reportFailure(e);
				}
				DEBUG.exit("run");
				return;
			} catch (MxUndefinedUserException e) {
				myState = MxTargetState_t.FAILED;
				DEBUG.log("The state of the task "+myTaskID+" is now FAILED.");
				DEBUG.exception(e);
				reportFailure(e);
				DEBUG.exit("run");
				return;
			} catch (IOException e) {
				myState = MxTargetState_t.FAILED;
				DEBUG.log("The state of the task "+myTaskID+" is now FAILED.");
				DEBUG.exception(e);
				reportFailure(e);
				DEBUG.exit("run");
				return;
			} catch (MxSshFailedConnectionException e) {
				myState = MxTargetState_t.FAILED;
				DEBUG.log("The state of the task "+myTaskID+" is now FAILED.");
				DEBUG.exception(e);
				reportFailure(e);
				DEBUG.exit("run");
				return;
			}      
		} // if exec tool/cmd


		// executeSshCommand returns -1 without throwing when killed, so a kill during execution is
		// caught here and reported as KILLED instead of COMPLETE.
		if (myKillRequested) {
			myState = MxTargetState_t.KILLED;
			DEBUG.log("The state of the task "+myTaskID+" is now KILLED.");
			reportFailure(new MxAgentTaskKilledException());
			DEBUG.exit("run");
			return;
		} // if we were requested to terminate the command

		// COMPLETE is not sent through reportState; returnResults below carries the outcome.
		myState = MxTargetState_t.COMPLETE;
		DEBUG.log("The state of the task "+myTaskID+" is now COMPLETE.");

		try {
			// Signs the task ID and the exit code as text; for example, exit code 0 signs "0".
			if (mySigner != null) {
				mySigner.update(myTaskID.getBytes());
				String tmpString = String.valueOf(myExitCode);
				mySigner.update (tmpString.getBytes());
				sig = mySigner.sign();
			}
			myTargetLiaison.returnResults(myExitCode, sig);
			// Reached only when the results were accepted; on the failure paths below,
			// reportFailure notifies the parent instead.
			myParent.taskComplete(this);
		} catch (SignatureException e) {
			DEBUG.log ("Got a SignatureException when signing results.");
			DEBUG.exception(e);
			reportFailure(e);
		} catch (MxFailedAuthenticationException e) {
			DEBUG.log ("Got a MxFailedAuthenticationException when returning results.");
			DEBUG.exception(e);
			reportFailure(e);
		} catch (RemoteException e) {
			DEBUG.log ("Got a RemoteException when returning results.");
			DEBUG.exception(e);
			reportFailure(e);
		}

		// cleanup
		if (mySshClient.isConnected()) {
			mySshClient.disconnect();
		}

		DEBUG.exit("run");
		return;
	} // run()

	/**
	 * Disconnects from the ssh server if we're still connected
	 */
	public void finalize() throws Throwable {
		super.finalize();
		if ((null != mySshClient) && mySshClient.isConnected()) {
			mySshClient.disconnect();
		}
	}

	/**
	 * Kills the tool running on the managed node by closing the
	 * active session channels and the output connectors.
	 */
	void killTask() {

		final String METHOD_NAME = "killTask()";
		DEBUG.enter(METHOD_NAME);

		// The flag is set before any channel is closed, so when executeSshCommand wakes on the
		// closed channel it sees a kill rather than a failure.
		myKillRequested = true;
		// For launch-only tasks nothing is closed, but the flag is still set, so run() reports
		// KILLED at its next check.
		if (!myTaskDefinition.isLaunchOnly()) {
			List activeList = mySshClient.getActiveChannels();
			Iterator it = activeList.iterator();
			
			
			while (it.hasNext()){
				Object obj = it.next();
				// Only session channels are closed; state 3 is forced first so that waiters
				// blocked in executeSshCommand wake up.
				if (obj instanceof com.sshtools.j2ssh.session.SessionChannelClient){
					DEBUG.log("Kill channel: "+obj.getClass().toString());
					try {
						// 3 = channel closed
						((com.sshtools.j2ssh.session.SessionChannelClient) obj).getState().setValue(3);
						((com.sshtools.j2ssh.session.SessionChannelClient) obj).close();
					}
					catch (IOException ex){
					}
				} 
			} // while hasNext
			// Once the connectors are closed, PipedSession.write hits IOExceptions on later output
			// and drops it.
			if (myStdOutConnector != null) {
				myStdOutConnector.close();
			}
			if (myStdErrConnector != null) {
				myStdErrConnector.close();
			}
		} else {
			DEBUG.log("Can't kill launch only task");
		}

		DEBUG.exit(METHOD_NAME);
		return;
	}

	/**
	 * Signs the task ID with the exception's toString(), sends the failure, then tells the parent
	 * the task is done. Every failure return in run() goes through here.
	 */
	private void reportFailure (Exception e) {
		final String METHOD_NAME = "reportFailure()";
		DEBUG.enter(METHOD_NAME);

		byte[] sig = null;

		// sign what we're sending
		if (mySigner != null) {
			try {
				// A new Signature is fetched before each signing. If signing fails, sig stays null
				// and the failure is still sent.
				mySigner = MxAuthenticate.getSignCMS();
				mySigner.update(myTaskID.getBytes());	
				mySigner.update(e.toString().getBytes());			
				sig = mySigner.sign();
			} catch (SignatureException x) {
				DEBUG.log ("Got a SignatureException when signing failure information.");
				DEBUG.exception(x);
				DEBUG.exit(METHOD_NAME);
			}
		}

		try {
			myTargetLiaison.reportFailure(e, sig);
			myParent.taskComplete(this);
		} catch (RemoteException x) {
			DEBUG.log ("Got a RemoteException when returning results.");
			DEBUG.exception(x);
		} catch (MxFailedAuthenticationException x) {
			DEBUG.log ("Got a MxFailedAuthenticationException when returning results.");
			DEBUG.exception(x);
		}

		DEBUG.exit(METHOD_NAME);
		return;
	}

	/**
	 * Sends myState, signed over the task ID and the state's toString(). Delivery errors are only
	 * logged, so the run carries on regardless.
	 */
	private void reportState () {
		final String METHOD_NAME = "reportState()";
		DEBUG.enter(METHOD_NAME);

		byte[] sig = null;

		// sign what we're sending
		if (mySigner != null) {
			try {
				mySigner = MxAuthenticate.getSignCMS();
				mySigner.update(myTaskID.getBytes());	
				mySigner.update(myState.toString().getBytes());			
				sig = mySigner.sign();
			} catch (SignatureException x) {
				DEBUG.log ("Got a SignatureException when signing failure information.");
				DEBUG.exception(x);
				DEBUG.exit(METHOD_NAME);
			}
		}

		try {
			DEBUG.log("The state of the task "+myTaskID+" is now: "+myState.toString());
			DEBUG.log("Getting ready to contact target liaison");
			myTargetLiaison.reportState(myState, sig);
			DEBUG.log("contacted.");
		} catch (RemoteException x) {
			DEBUG.log ("Got a RemoteException when returning target state.");
			DEBUG.exception(x);
		} catch (MxFailedAuthenticationException x) {
			DEBUG.log ("Got a MxFailedAuthenticationException when returning target state.");
			DEBUG.exception(x);
		}

		DEBUG.exit(METHOD_NAME);
		return;
	}
	
	/**
	 * Writes the command and its environment to a local temporary script, uploads it, runs it in a
	 * piped session, then removes both copies. The exit status goes into myExitCode.
	 */
	private void runCommandByScript()
	  throws IOException, MxCannotForkException, MxKilledBySignalException,
	         MxExecFailedException, MxUndefinedUserException, MxSshFailedConnectionException {

		final String METHOD_NAME = "runCommandByScript()";
		DEBUG.enter(METHOD_NAME);
		
		try {

			// The script always gets a .bat suffix and goes in the local WORKDIR, whatever the
			// node's OS.
			File cmdScriptFile = File.createTempFile("Acmd", ".bat", MxPathProperty.getExpandedPath("WORKDIR"));
			DEBUG.log ("Creating execution script " + cmdScriptFile.getCanonicalPath());
			PrintStream cmdScriptPrintStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(cmdScriptFile)));
			
			String destDir;
			String srcFilename;
			String deleteCmd;
			
			// Discovery runs only for null or empty; "UNKNOWN" from the constructor is passed on
			// to the OS check below unchanged.
			if (null == myNodeOS || myNodeOS.equals("")) {
				DEBUG.log("Node OS was null.  Identifying.");
				myNodeOS = discoverOSName(myNodeHostname);
			}
			
			// The remote copy keeps the local file name. For example, WORKDIR/Acmd123.bat becomes
			// /tmp/Acmd123.bat on an HPUX or LINUX node. The script writers close the stream, so
			// the file is complete before copying.
			if (myNodeOS.equals("HPUX") || myNodeOS.equals("LINUX")) {
				writeUxScript(cmdScriptPrintStream);
				destDir     = "/tmp/";
				srcFilename = destDir + cmdScriptFile.getName();
				deleteCmd   = "rm -f ";
				
			} else if (myNodeOS.equals("WINNT")) {
				writeWinScript(cmdScriptPrintStream);
				destDir     = "/cygdrive/c/temp/";
				srcFilename = destDir + cmdScriptFile.getName();
				deleteCmd   = "del ";
			}  else {
				String[] context = {myNodeOS};
				MxExecFailedException e = new MxExecFailedException(7, context);
				DEBUG.log("Error for OS (" + myNodeOS + ")");
				throw e;
			}

			// Despite the names, dstFilename holds the local path and srcFilename the remote one.
			String dstFilename = cmdScriptFile.getCanonicalPath();

			DEBUG.log("Copying from "+dstFilename+" to "+srcFilename);
			
			if (null == mySftpSubsystemClient) {
				mySftpSubsystemClient = mySshClient.openSftpChannel();
			}
			
			MxSshClientUtils.copyTextFile(dstFilename, destDir, srcFilename, true, mySftpSubsystemClient);
			// A piped session is used, so the script's output is appended to the task's out and
			// err files.
			SessionChannelClient session = openPipedSession();

			myExitCode = executeSshCommand(session,srcFilename);

			// After a kill, the remote script is left in place and the session is not closed here.
			if (!myKillRequested) {
				if (DELETE_TMPFILES){
					String removeCmd = deleteCmd + srcFilename;
					DEBUG.log ("Removing execution script from the managed system with the following command: " + removeCmd);
					// The removal runs in a plain session, so its output does not reach the task's
					// output files; retVal is only logged.
					session = mySshClient.openSessionChannel();
					int retVal = executeSshCommand(session, removeCmd);
					DEBUG.log ("Removal command returned " + retVal);
				}

				// session now refers to the removal session when removal ran, otherwise to the
				// script's own session.
				if (session.isOpen()){
					DEBUG.log("Session was still open.  closing...");
					session.close();
				}
			}
			// The local script is deleted even after a kill.
			if (DELETE_TMPFILES) {
				cmdScriptFile.delete();
			}

		} catch (MxExecFailedException e) {
			DEBUG.exception(e);
			DEBUG.exit(METHOD_NAME);
			throw (e);
		} catch (SshException e) {
			DEBUG.exception(e);
			DEBUG.exit(METHOD_NAME);
			throw new MxSshFailedConnectionException(myNodeHostname);
		} catch (IOException e) {
			DEBUG.exception(e);
			DEBUG.exit(METHOD_NAME);
			throw e;
		} catch (Exception e) {
			DEBUG.exception(e);
		}

		DEBUG.exit(METHOD_NAME);
		return;

	}

	/**
	 * Takes care of the mechanics of executing the command on the
	 * remote machine.
	 * @throws MxExecFailedException 
	 */
	private void runCommand()
	  throws IOException, MxCannotForkException, MxKilledBySignalException,
	         MxExecFailedException, MxUndefinedUserException {

		final String METHOD_NAME = "runCommand()";
		DEBUG.enter(METHOD_NAME);
		String cmd;

		try {

			if (null == myNodeOS || myNodeOS.equals("")) {
				DEBUG.log("Node OS was null.  Identifying.");
				myNodeOS = discoverOSName(myNodeHostname);
			}

			SessionChannelClient session = openPipedSession();

			if (myNodeOS.equals("HPUX") || myNodeOS.equals("LINUX")) {

				cmd = uxCommandString();

			} else if (myNodeOS.equals("WINNT")) {
				cmd = winCommandString();
			}  else {
				String[] context = {myNodeOS};
				MxExecFailedException e = new MxExecFailedException(7, context);
				DEBUG.log("Error for OS (" + myNodeOS + ")");
				throw e;
			}

			myExitCode = executeSshCommand(session,cmd);
			
			if (session.isOpen()){
				DEBUG.log("Session was still open.  closing...");
				session.close();
			}
		} catch (MxExecFailedException e) {
			DEBUG.exception(e);
			DEBUG.exit(METHOD_NAME);
			throw (e);
		} catch (Exception e) {
			DEBUG.log ("Bad things, man. Baaaad things.");
			DEBUG.exception(e);
		}

		DEBUG.exit(METHOD_NAME);
		return;

	}
	
	public void writeUxScript(PrintStream p) {
		final String METHOD_NAME = "writeUxScript()";
		DEBUG.enter(METHOD_NAME);

		// A null shell falls back to /bin/sh for the first line of the script.
		String shell = myTaskDefinition.getShell();
		String targetLang = null;
		
		if (null == shell) {
			shell = "/bin/sh";
		}

		// write the shell first
		p.println("#!" + shell);

		// LANG is written only when the locale lookup succeeds; on a RemoteException the line is
		// left out.
		try {
			targetLang = 
				MxTargetLocale.getMxLANG(myTargetLiaison.getLocale(),
										 myNodeOS);			
			p.println(buildUxEnvVarScriptLine("LANG", targetLang) );
		} catch (RemoteException e) {
			targetLang = null;
		}

		p.println (buildUxEnvVarScriptLine("DISPLAY", myTaskDefinition.getXDisplayVar()) );
		p.println (buildUxEnvVarScriptLine("MX_CMS", myParent.getCmsHostname()) ); 
		p.println (buildUxEnvVarScriptLine("MX_REPOSITORY", myParent.getCmsHostname()) );
		p.println (buildUxEnvVarScriptLine("MX_TARGETS", myTaskDefinition.getTargets()) );
		p.println (buildUxEnvVarScriptLine("MX_TASKID", myTaskDefinition.getTaskID()) ); 
		p.println (buildUxEnvVarScriptLine("MX_TOOL", myTaskDefinition.getToolName()) );
		p.println (buildUxEnvVarScriptLine("MX_USER", myTaskDefinition.getUserName()) );
		// add the environmental variable from this set
		if (myEnvVarMap != null) {
			// Entries are written after the standard exports, so an entry with the same name, such
			// as MX_USER, overrides them because the later export wins.
			Iterator iter = myEnvVarMap.keySet().iterator();
			while (iter.hasNext()) {
				String name = iter.next().toString();
				String value = (String) myEnvVarMap.get(name);
				String line = buildUxEnvVarScriptLine(name,value);
				p.println(line);
			}
		}
		
		// add the bin directory under the MX base directory to the PATH
		String newpath = (MxPathProperty.getExpandedPath(MxPathProperty.DEFAULT_MX_BASE_OPT_DIR)).toString() + "/bin";
		// Produces export PATH="$PATH:<base>/bin"; the shell expands $PATH inside the double
		// quotes at run time.
		p.println(buildUxEnvVarScriptLine("PATH", "$PATH:" + newpath));

		p.println(myTaskDefinition.getCmdLine());

		// Closes the caller's stream, so nothing more can be written to the script after this.
		p.close();

		DEBUG.exit(METHOD_NAME);
		return;
	}

	public void writeWinScript(PrintStream p) {
		final String METHOD_NAME = "writeWinScript()";
		DEBUG.enter(METHOD_NAME);
		
		p.println (buildWinEnvVarScriptLine("DISPLAY", myTaskDefinition.getXDisplayVar()) );
		p.println (buildWinEnvVarScriptLine("MX_CMS", myParent.getCmsHostname()) ); 
		p.println (buildWinEnvVarScriptLine("MX_REPOSITORY", myParent.getCmsHostname()) );
		p.println (buildWinEnvVarScriptLine("MX_TARGETS", myTaskDefinition.getTargets()) );
		p.println (buildWinEnvVarScriptLine("MX_TASKID", myTaskDefinition.getTaskID()) ); 
		p.println (buildWinEnvVarScriptLine("MX_TOOL", myTaskDefinition.getToolName()) );
		p.println (buildWinEnvVarScriptLine("MX_USER", myTaskDefinition.getUserName()) );
		// add the environmental variable from this set
		if (myEnvVarMap != null) {
			Iterator iter = myEnvVarMap.keySet().iterator();
			while (iter.hasNext()) {
				String name = iter.next().toString();
				String value = (String) myEnvVarMap.get(name);
				String line = buildWinEnvVarScriptLine(name,value);
				p.println(line);
			}
		}

		String codePage = null;
		try {
			codePage = MxTargetLocale.getMxTargetCodePage(myTargetLiaison.getLocale(), myNodeOS);
			// chcp's output is sent to a file in %temp%, so it stays out of the task's stdout; the
			// line is skipped if the lookup fails.
			p.println("@chcp " + codePage + ">%temp%\\codepage.txt");
		} catch (RemoteException e) {
			codePage = null;
		}		

		// Wrapping the command line in quotes after cmd /c keeps it as a single argument.
		p.println("@cmd /c \"" + myTaskDefinition.getCmdLine() + "\"");
		p.close();

		DEBUG.exit(METHOD_NAME);
		return;
	}
	
	public String winCommandString() {
		final String METHOD_NAME = "winCommandString()";
		DEBUG.enter(METHOD_NAME);

		// Chains every step with " & " inside one quoted %COMSPEC% /c argument, for example
		// %COMSPEC% /c "set DISPLAY=... & chcp <page> & <cmd>".
		String commandString = "%COMSPEC% /c \"";
		String codePage = null;

		// Get the code page to be used.
		try {
			codePage = 
				MxTargetLocale.getMxTargetCodePage(myTargetLiaison.getLocale(), myNodeOS);
		} catch (RemoteException e) {
			codePage = null;
		}
		commandString += "set DISPLAY=" + myTaskDefinition.getXDisplayVar();
		commandString += " & set MX_CMS=" + myParent.getCmsHostname();
		commandString += " & set MX_REPOSITORY=" + myParent.getCmsHostname();
		commandString += " & set MX_TARGETS=\"" + myTaskDefinition.getTargets() + "\"";
		commandString += " & set MX_TASKID=" + myTaskDefinition.getTaskID();
		commandString += " & set MX_TOOL=" + myTaskDefinition.getToolName();
		commandString += " & set MX_USER=" + myTaskDefinition.getUserName();
		commandString += " & chcp " + codePage;
		commandString += " & " + myTaskDefinition.getCmdLine() + "\"";
		
		DEBUG.exit(METHOD_NAME);
		return commandString;

	}

	public String uxCommandString() {
		final String METHOD_NAME = "uxCommandString()";
		DEBUG.enter(METHOD_NAME);

		String shell = myTaskDefinition.getShell();
		String commandString;
		String targetLang = null;
		
		if (null == shell) {
			commandString = "/bin/sh ";
		} else {
			commandString = shell;
		}

		try {
			targetLang = 
				MxTargetLocale.getMxLANG(myTargetLiaison.getLocale(),
										 myNodeOS);			
		} catch (RemoteException e) {
			targetLang = null;
		}

		// Each export is joined with ";" and the command line comes last. LANG is added only when
		// the locale lookup succeeded.
		commandString += "export DISPLAY=\"" + myTaskDefinition.getXDisplayVar() + "\"";
		commandString += ";export MX_CMS=\"" + myParent.getCmsHostname() + "\"";
		commandString += ";export MX_REPOSITORY=\"" + myParent.getCmsHostname() + "\"";
		commandString += ";export MX_TARGETS=\"" + myTaskDefinition.getTargets() + "\"";
		commandString += ";export MX_TASKID=\"" + myTaskDefinition.getTaskID() + "\"";
		commandString += ";export MX_TOOL=\"" + myTaskDefinition.getToolName() + "\"";
		commandString += ";export MX_USER=\"" + myTaskDefinition.getUserName() + "\"";
		if (targetLang != null) {
			commandString += ";export LANG=\"" + targetLang + "\"";
		}
		commandString += ";" + myTaskDefinition.getCmdLine(); 
		
		DEBUG.exit(METHOD_NAME);
		return commandString;

	}
	
	/** Opens a session whose output is redirected to the output files. */
	private SessionChannelClient openPipedSession() throws IOException {
		PipedSession session = new PipedSession();
		// openChannel returning false becomes an SshException, which runCommandByScript reports as
		// a failed connection.
		if (!mySshClient.openChannel(session)) {
			throw new SshException("The session channel could not be opened");
		}
		// Connectors must be attached before the command runs, or the pipe buffers would fill and
		// block the channel.
		redirectIO(session);
		return session;
	}

	/**
	 * Create output directory and redirect stdio/stderr to 
	 * files.
	 * 
	 * @param session
	 */
	public void redirectIO(PipedSession session) {

		final String METHOD_NAME = "redirectIO()";
		DEBUG.enter(METHOD_NAME);

		try {
			// The encoding decodes the node's output, while the files below are always written in
			// UTF-8.
			String encoding = MxTargetLocale.getMxTargetCharacterMapEncoding(myTargetLiaison.getLocale(),myNodeOS);

			if (!myOutputDir.exists()) {
				DEBUG.log("Creating output directory " + myOutputDir.getAbsolutePath());
				// mkdir creates only the last directory level. On failure the pipes are discarded
				// so incoming output cannot block.
				if (!myOutputDir.mkdir()) {
					DEBUG.log("Error creating directory " + myOutputDir.getAbsolutePath());
					session.discard();
					DEBUG.exit(METHOD_NAME);
					return;
				}
			}

			DEBUG.log("Redirecting stdio...");

			BufferedReader in = new BufferedReader(new InputStreamReader(session.myStdOut,encoding));
			File stdOut = new File(myOutputDir, myOutputFilePrefix + "out");
			// The file is opened in append mode with autoflush on, so repeated runs (one per
			// app-launch set) add to the same out and err files.
			PrintStream out = new PrintStream(new FileOutputStream(stdOut, true), true, "UTF-8");
			myStdOutConnector = new MxReaderWriterConnector(in, out);

			DEBUG.log("done.");

			BufferedReader err = new BufferedReader(new InputStreamReader(session.myStdErr,encoding));
			File stdErr = new File(myOutputDir, myOutputFilePrefix + "err");
			PrintStream errOut = new PrintStream(new FileOutputStream(stdErr, true), true, "UTF-8");
			myStdErrConnector = new MxReaderWriterConnector(err, errOut);

			DEBUG.log("done.");

		} catch (Exception e) {
			DEBUG.exception(e);
			session.discard();
			DEBUG.exit(METHOD_NAME);
			return;
		}

		DEBUG.exit(METHOD_NAME);
		return;

	}

	/**
	 * A session that hands its stdout and stderr data to pipes as they arrive and closes them
	 * when the channel closes: j2ssh's own channel streams end as soon as the channel reaches
	 * EOF or closes, dropping data that arrived but was not yet read.
	 */
	static class PipedSession extends SessionChannelClient {
		/**
		 * Each pipe holds 64 KiB. PipedOutputStream.write blocks once it is full, so a connector
		 * must be reading or discard() must be called.
		 */
		final PipedInputStream myStdOut = new PipedInputStream(65536);
		final PipedInputStream myStdErr = new PipedInputStream(65536);
		private final PipedOutputStream myOut;
		private final PipedOutputStream myErr;

		PipedSession() throws IOException {
			myOut = new PipedOutputStream(myStdOut);
			myErr = new PipedOutputStream(myStdErr);
		}

		protected void onChannelData(SshMsgChannelData msg) {
			write(myOut, msg.getChannelData());
		}

		/**
		 * All extended channel data, whatever its type code, goes to the stderr pipe.
		 */
		protected void onChannelExtData(SshMsgChannelExtendedData msg) {
			write(myErr, msg.getChannelData());
		}

		protected void onChannelClose() throws IOException {
			// The write ends are closed after the base close handling, so readers reach
			// end-of-stream only after the data already buffered.
			super.onChannelClose();
			myOut.close();
			myErr.close();
		}

		/** Drops the output when nothing reads it, so the connection never waits on the pipes. */
		void discard() {
			try {
				myStdOut.close();
				myStdErr.close();
			} catch (IOException e) {
				// closing pipes does not fail
			}
		}

		private static void write(OutputStream out, byte[] data) {
			try {
				out.write(data);
			} catch (IOException e) {
				// the reading connector was closed (task killed)
			}
		}
	}

	/**
	 * Runs cmd on the session and blocks until the channel closes. It returns the remote exit
	 * code, or -1 when a kill was requested. A rejected command or any other error becomes
	 * MxExecFailedException.
	 */
	public int executeSshCommand(SessionChannelClient session, String cmd) throws MxExecFailedException {
		
		final String METHOD_NAME = "executeSshCommand()";
		DEBUG.enter(METHOD_NAME);
		
		int exitCode = -1;
		try {
			DEBUG.log("About to execute ("+cmd+")");
			boolean success = session.executeCommand(cmd);
			// 3 = channel closed
			session.getState().waitForState(3);

			// check to see if we were requested to be killed
			if (myKillRequested) {
				DEBUG.log("Command was killed.");
			} else if (!success) {
				DEBUG.log("ERROR:  Command execution failed.");
				// A bare exception is thrown so the catch below turns it into the same
				// MxExecFailedException as any other error.
				throw new Exception();
			} else {
				exitCode = session.getExitCode();
				DEBUG.log ("Command execution successful, return value=" + exitCode);
			}    
		} catch (Exception e) {
			DEBUG.exception(e);
			MxExecFailedException ex =
				new MxExecFailedException(6);
			throw ex;
		} // try

		DEBUG.exit(METHOD_NAME);
		return exitCode;
	}
	
	/**
	 * Runs uname and matches its output, lowercased, against "linux" and then "hp-ux"; for example
	 * "Linux" gives LINUX. With no match it runs "cmd /c ver" and looks for "window". Errors leave
	 * "UNKNOWN".
	 */
	public String discoverOSName(String hostname) {
		final String METHOD_NAME = "discoverOSName()";
		DEBUG.enter(METHOD_NAME);
		
		String osName = "UNKNOWN";
		
		//check if we're linux or hp-ux
		try {
			SessionChannelClient session = mySshClient.openSessionChannel();
			// Create something to capture the output
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			// Output is read straight from the channel's own stream into memory, not through the
			// piped output files.
			IOStreamConnector stdoutIOStreamConnector = 
				new IOStreamConnector(session.getInputStream(), in);
			
			int retVal = executeSshCommand(session, "uname");
			DEBUG.log("retVal = "+retVal);
						
			// wait for all the output to be read before continuing
			try {
				// Waits for the connector before the buffer is parsed, so no output is missed.
				stdoutIOStreamConnector.getState().waitForState(4);
			} catch (InterruptedException e) {}
			
			BufferedReader br = new BufferedReader(new StringReader(in.toString()));
			String osString;
			while ((osString = br.readLine()) != null){
				DEBUG.log("Output from uname command: "+osString);
				if (osString.toLowerCase().matches(".*linux.*")){
					osName = "LINUX";
					DEBUG.log("Identified the OS as Linux");
					break;
				} else if (osString.toLowerCase().matches(".*hp-ux.*")) {
					osName = "HPUX";
					DEBUG.log("Identified the OS as HP-UX");
					break;
				}
			}
			if (session.isOpen()){
				session.close();
			}

			// osName only ever holds string literals, and the language interns them, so this
			// identity test is true exactly when nothing matched.
			if ("UNKNOWN" == osName){
				//we couldn't get the OS via the uname command.  Let's look for Windows
				session = mySshClient.openSessionChannel();

				// Create something to capture the output
				in = new ByteArrayOutputStream();
				stdoutIOStreamConnector = 
					new IOStreamConnector(session.getInputStream(), in);
				
				retVal = executeSshCommand(session, "cmd /c ver");
				DEBUG.log("retVal = "+retVal);
				
				// wait for all the output to be read before continuing
				try {
					stdoutIOStreamConnector.getState().waitForState(4);
				} catch (InterruptedException e) {}
				
				br = new BufferedReader(new StringReader(in.toString()));
				
				while ((osString = br.readLine()) != null){
					DEBUG.log("Output from ver command: "+osString);
					if (osString.toLowerCase().matches(".*window.*")){
						osName = "WINNT";
						DEBUG.log("Identified the OS as Windows");
						break;
					}
				}
				DEBUG.log("Done reading command output");
				if (session.isOpen()){
					session.close();
				}
			}
			
		} catch (IOException e) {
			DEBUG.log("Caught IOException");
		} catch (MxExecFailedException e) {
			DEBUG.log("Caught MxExecFailedException");
		}
		DEBUG.exit(METHOD_NAME);
		return osName;
	}
	
	/**
	 * Used only for the Windows script lines. A value containing newlines has them replaced by '|'
	 * and is wrapped in quotes, so "a\nb" becomes "a|b" with the quotes. Other values, including
	 * null, pass through unchanged.
	 */
	private String substChars(String value) {
		if ( (value != null) && (value.indexOf('\n') != -1) ) {
			value = "\"" + value.replace('\n', '|') + "\"";
		}
		return value;
	}
	
	public String buildWinEnvVarScriptLine(String name,
										   String value) {

		// Produces @set NAME=value; for example ("MX_TOOL", "ping") gives @set MX_TOOL=ping.
		StringBuffer buffer = new StringBuffer("@set ");
		buffer.append(name);
		buffer.append("=");
		buffer.append(substChars(value));
		String record = buffer.toString();
		return record;

	}
	
	public String buildUxEnvVarScriptLine(String name,
	 			  						  String value) {

		// Produces export NAME="value"; for example ("MX_TOOL", "ping") gives export
		// MX_TOOL="ping". A null value appends as the text "null".
		StringBuffer buffer = new StringBuffer("export ");
		buffer.append(name);
		buffer.append("=\"");
		buffer.append(value);
		buffer.append("\"");
		String record = buffer.toString();
		return record;

	}

}

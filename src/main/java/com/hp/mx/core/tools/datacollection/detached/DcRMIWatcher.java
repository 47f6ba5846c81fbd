package com.hp.mx.core.tools.datacollection.detached;

import com.hp.mx.utilities.debug.MxTracer;

import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.rmi.UnmarshalException;

/**
 * This class encapsulates the rebind, and timeout function usually done in
 * an RMI-bound object.  It runs in a separate thread.
 */
public class DcRMIWatcher
	extends Thread
{
		/**
		 * Wait and timeout values are in seconds and are multiplied by this to give milliseconds
		 * for sleep.
		 */
		private static long MILLISECONDS_PER_SECOND = 1000;

	private static String TRACER_NAME = "DcRMIWatcher";

	private static MxTracer DEBUG = new MxTracer(TRACER_NAME);


	/**
	 * Defaults are a 20-second check interval and a 15-minute total timeout.
	 */
	private long myWaitTime = 20;
	private long myTimeOut = (15 * 60);
	private DetachedDataCollectionProcessImpl myRMIObject;

	/**
	 * An int running total of seconds spent in consecutive failed bind checks; a check that finds
	 * the object bound, or binds it, resets it to zero.
	 */
	private int myElapsedTimeOut;

	/**
	 * Public noargs constructor
	 */
	public DcRMIWatcher()
	{

	} // end of constructor DcRMIWatcher()

	/**
	 * Public constructor that sets the watched RMI object
	 */
	public DcRMIWatcher(DetachedDataCollectionProcessImpl theRMIObject)
	{
		DEBUG.enter("MxWatchDogThread()");

		setServerObj(theRMIObject);
		// Daemon status has to be set before the thread starts, and it lets the JVM exit without
		// waiting for this watcher.
		setDaemon(true);
		DEBUG.exit("MxWatchDogThread()");
	} // end of constructor DcRMIWatcher()

	/**
	 * Public constructor that sets wait time, and timeout values
	 */
	public DcRMIWatcher(
			DetachedDataCollectionProcessImpl theRMIObject,
			long theWaitTime,
			long theTimeOut)
	{
		DEBUG.enter("DcWatchDogThread()");
		DEBUG.log("theWaitTime: " + theWaitTime + "theTimeOut:  " + theTimeOut);
		setWaitTime(theWaitTime);
		setTimeOut(theTimeOut);
		setServerObj(theRMIObject);
		setDaemon(true);

		DEBUG.exit("DcWatchDogThread()");
	} // end of constructor DcRMIWatcher()

	/**
	 * Method that sets the time, in seconds, that the thread
	 * waits between checks of the RMI binding.
	 */
	public void setWaitTime(long time)
	{
		myWaitTime = time;
	} // end of method setWaitTime()

	/**
	 * Method that sets the time after which this
	 * thread should stop trying to recreate
	 * the RMI binding.
	 */
	public void setTimeOut(long time)
	{
		myTimeOut = time;
	} // end of method setTimeOut()

	/**
	 * Method that sets the RMI server object
	 * whose binding is watched.
	 */
	public void setServerObj(
			DetachedDataCollectionProcessImpl theServerObj)
	{
		myRMIObject = theServerObj;
	} // end of method setServerObj()

	/**
	 * Main watch dog thread sleeps then checks that the
	 * server object is bound, rebinding it if not.
	 */
	public void run() throws ThreadDeath
	{
		DEBUG.log("Entering run");
		DEBUG.setLevel(0);
	
			while(!stopRequested)
			{
				try
				{
					// An interrupt, including the one sent by stopThread, ends the sleep early;
					// the loop then checks once more before testing the stop flag.
					sleep(myWaitTime * MILLISECONDS_PER_SECOND);
				}
				catch (InterruptedException e)
				{
					DEBUG.exception(e);
				}
	
				try
				{
					if (!myRMIObject.isBound())
					{
						myRMIObject.bind();
					}
					myElapsedTimeOut = 0;
				}
				catch (UnmarshalException e)
				{
					DEBUG.exception(e);
					checkTimeOut();
				}
				catch (UnknownHostException e)
				{
					DEBUG.exception(e);
					// An unknown host stops the thread at once instead of retrying.
					stopThread();
				}
				catch (RemoteException e)
				{
					DEBUG.exception(e);
					checkTimeOut();
				}
	
			}
	} // end of run()


	/**
	 * Set by stopThread, which may run on another thread, and read in the loop without
	 * synchronization.
	 */
	private boolean stopRequested = false;


	/**
	 * Method that controls how long this thread
	 * will continue. If an exception is thrown
	 * during attempts to rebind the RMI, this
	 * thread will eventually stop trying.
	 */
	private void checkTimeOut()
	{
		DEBUG.enter("checkTimeOut");
		
		// Each failed check counts as one full wait interval, even though a check can come early
		// after an interrupt.
		myElapsedTimeOut += myWaitTime;
		DEBUG.log("myElapsedTimeOut: " + myElapsedTimeOut);
		
		// The thread stops only once the total is strictly greater than the timeout. With the
		// defaults, that is the 46th failure in a row, at 920 seconds.
		if (myTimeOut < myElapsedTimeOut)
		{
			DEBUG.log("WatchDog thread has timed out!");
			DEBUG.exit("checkTimeOut");
			stopThread();
		}
		
		DEBUG.exit("checkTimeOut");
	} // end of checkTimeOut()


	/**
	 * Method that stops this thread
	 * running.
	 */
	public final void stopThread()
	{
		stopRequested = true;
		interrupt();

	} // end of stopThread()

} // end of class DcRMIWatcher

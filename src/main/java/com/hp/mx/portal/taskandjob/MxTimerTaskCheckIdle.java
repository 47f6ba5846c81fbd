/*
 * Timer task that, each time it fires, calls checkIdle on the task-and-job bean given to its
 * constructor.
 */
package com.hp.mx.portal.taskandjob;

import java.util.TimerTask;

public class MxTimerTaskCheckIdle extends TimerTask {

	private MxTaskAndJob myTaskAndJob = null;

	public MxTimerTaskCheckIdle(MxTaskAndJob taskAndJob) {
		myTaskAndJob = taskAndJob;
	}

	public void run()
	{
		myTaskAndJob.checkIdle();
	}
}

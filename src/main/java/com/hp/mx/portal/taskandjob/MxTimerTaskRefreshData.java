package com.hp.mx.portal.taskandjob;

import java.util.TimerTask;

// asks the task-and-job bean to refresh its data each time the timer fires

public class MxTimerTaskRefreshData extends TimerTask {

	private MxTaskAndJob myTaskAndJob = null;

	public MxTimerTaskRefreshData(MxTaskAndJob taskAndJob) {
		myTaskAndJob = taskAndJob;
	}

	public void run()
	{
		myTaskAndJob.refreshData();
	}
}

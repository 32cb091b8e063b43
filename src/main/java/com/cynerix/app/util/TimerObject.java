/*
 * Posts a task once on a Handler bound to the constructing thread's Looper. tryPostDelay ignores
 * later calls until disable() removes the pending post and clears the flag; running the task does
 * not clear it.
 */
package com.cynerix.app.util;

import android.os.Handler;
import android.util.Log;

public class TimerObject
{
	private Handler handler = new Handler();
	private Runnable task;
	private boolean inProgress;
	
	public TimerObject(Runnable task)
	{
		this.task = task;
		this.inProgress = false;
	}
	
	public void tryPostDelay(long delayMs)
	{
		if(!inProgress)
		{
			handler.postDelayed(task, delayMs);
			inProgress = true;
			Log.d("timerobject", "timer posting begin.");
		}
		else
		{
			Log.d("timerobject", "timer inprogress already. ignore.");
		}
	}
	
	public void disable()
	{
		handler.removeCallbacks(task);
		inProgress = false;
	}
	
	public boolean getIsInProgress()
	{
		return this.inProgress;
	}
}

package com.soltatec.service.internal;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Core for implementation job of all the conncted with the service works
 */
public abstract class ServiceCore implements Runnable 
{
	public static  String TAG = ServiceCore.class.getSimpleName();
	/**
	 * Pool shared by all cores for client work; it is never shut down here.
	 */
	private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(4);
	
	//Volatile -> check immediatly the changes of the property
	protected volatile boolean isRun;

	private Thread worker;

	/**
	 * Stop old core thread and start a new one
	 */
	public final void start() 
	{
		// Calling start while running replaces the old thread, so there is at most one worker per
		// core.
		synchronized (this) 
		{
			this.stop();
			
			Log.d(TAG, "start");
			this.isRun = true;
			this.worker = new Thread(this);
			this.worker.setPriority(Thread.MIN_PRIORITY);
			this.worker.start();
		}
	}

	/**
	 * Interrupt thread for stop cycle
	 * and call the interrupt hook for shutdown of sources
	 */
	public final void stop() 
	{
		synchronized (this) 
		{
			this.isRun = false;
			
			if (this.worker != null) 
			{
				Log.d(TAG, "stop");
				// Interrupting only sets the flag; run must check isRun or the interrupt to leave
				// its loop.
				this.worker.interrupt();
				this.worker = null;
				this.interrupt();
			}
		}
	}

	/**
	 * Hook for closing blocking resources, called only when a worker thread existed.
	 */
	protected void interrupt() {}

	public boolean isRun() 
	{
		return this.isRun;
	}
	
	public static void clientProcessingInPool(Runnable task)
	{
		EXECUTOR_SERVICE.submit(task);
	}
}

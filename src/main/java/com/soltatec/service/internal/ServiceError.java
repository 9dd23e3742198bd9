/*
 * Exception that carries a title and a flag for whether the service should stop. The wrapping
 * constructors use the cause's message as both message and title, and the shorter constructors set
 * stopService to false.
 */
package com.soltatec.service.internal;

/**
 * Error passed from the service thread to the front
 */
public class ServiceError extends Exception
{
	public String title;
	
	public boolean stopService;

	public ServiceError(String title, String message, boolean stopService)
	{
		super(message);
		this.title = title;
		this.stopService = stopService;
	}
	
	public ServiceError(String title, String message) 
	{
		this(title, message, false);
	}
	
	public ServiceError(Exception ex, boolean stopService)
	{
		super(ex.getMessage(), ex);
		this.title = ex.getMessage();
		this.stopService = stopService;
	}
	
	public ServiceError(Exception ex)
	{
		this(ex, false);
	}
}

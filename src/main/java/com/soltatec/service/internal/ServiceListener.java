package com.soltatec.service.internal;

/** 
 * Comunication between server and client
 */
public interface ServiceListener 
{
	/**
	 * Reports a message under a title such as "Error" or "Success".
	 */
	void message(String title, String msg);

	void onFailed(ServiceError error);
}

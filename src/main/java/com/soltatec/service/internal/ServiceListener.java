package com.soltatec.service.internal;

/** 
 * Comunication between server and client
 */
public interface ServiceListener 
{
	/**
	 * Reports a message tied to a client ip.
	 */
	void message(String ip, String msg);

	void onFaild(ServiceError error);
}

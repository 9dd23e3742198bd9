/*
 * Starts WebPrintService when the device finishes booting, but only if the webAutoRun preference
 * is set.
 */
package com.soltatec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltatec.App;
import com.soltatec.service.webprint.WebPrintService;
import com.soltatec.storage.AppPref;

public class StartBootReceiver extends BroadcastReceiver
{
	public static final String TAG =StartBootReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.e(TAG, "onStartUp");
		AppPref pref=AppPref.get();
		
		// Every other broadcast action is ignored.
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && pref.webAutoRun)
		{	
			App.startService(context, new Intent(context, WebPrintService.class));
		}
	}
}

/*
 * Hosts the web print server inside an Android service. The server starts when the service is
 * created and stops when it is destroyed. Each start command puts the service in the foreground
 * with a notification showing the listening port. stop() leaves the foreground and ends the
 * service.
 */
package com.soltatec.service.webprint;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.activity.DashboardActivity;

public class WebPrintService extends Service {
    private final static String TAG = WebPrintService.class.getSimpleName();
    /**
     * Null until onCreate runs, and onDestroy does not clear it.
     */
    private static WebPrintService instance;
    private final WebPrintServer webPrintServer;

    public WebPrintService() {
        this.webPrintServer = new WebPrintServer();
    }

    public static WebPrintService getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        instance = this;
        // Started here rather than in onStartCommand, which may run many times for one service.
        this.webPrintServer.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        this.notification();
        // After the system kills the service, it recreates it and calls onStartCommand again,
        // possibly with a null intent.
        return START_STICKY;
    }

    public void notification() {
        NotificationCompat.Builder mBuilder = App.crearNotificacion();
        Resources resources = App.getAppResources();
        mBuilder.setSmallIcon(R.drawable.ic_action_play_light);
        mBuilder.setContentTitle(resources.getString(R.string.lbl_webprint_service));
        // The port is read from preferences when the notification is built.
        mBuilder.setContentText(resources.getString(R.string.lbl_listening_port, String.valueOf(this.webPrintServer.port())));
        mBuilder.setPriority(Notification.PRIORITY_LOW);

        mBuilder.setContentIntent(App.actionActivity(DashboardActivity.class));
        // A fixed id means repeated start commands replace the same notification.
        int id = 125;
        startForeground(id, mBuilder.build());
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        this.webPrintServer.stop();
    }

    /**
     * Detiene el servicio WebPrint Service
     */
    public synchronized void stop() {
        // false keeps the notification posted; stopSelf then leads to onDestroy, which stops the
        // server.
        stopForeground(false);
        stopSelf();
    }
}

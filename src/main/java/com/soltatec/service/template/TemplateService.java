/*
 * Runs the template printing work as a foreground Android service. It loads every stored template
 * into one shared list, then starts a folder watcher that prints or unzips files dropped into each
 * template's folder, and a set of TCP ports that print raw jobs sent over the LAN. onCreate fills
 * the list before the watcher starts. onStartCommand stores the caller's PendingIntent and shows
 * the notification. Errors from both workers go through notificarError, which logs them, forwards
 * them to that PendingIntent and may stop the service.
 */
package com.soltatec.service.template;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.activity.DashboardActivity;
import com.soltatec.model.T2bLog;
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.internal.ServiceError;
import com.soltatec.service.template.autoprint.WatchFolders;
import com.soltatec.service.template.lanshare.TcpClient;
import com.soltatec.service.template.lanshare.TcpPort;
import com.soltatec.utils.KeyGen;
import com.soltatec.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TemplateService extends Service {
    public static final String TAG = TemplateService.class.getSimpleName();
    public static final String MSG_ERROR = "ERROR";
    public static final String IS_STOP = "STOP";
    public static final int RESULT_ERROR = 100;
    public static final String KEY_PENDING_INTENT = "PendingIntent";
    public final List<T2bTemplate> templates = new ArrayList<>();
    /**
     * The watcher is given this same list object, not a copy, so setPaths must refill it in place
     * for the watcher to see new templates.
     */
    public final WatchFolders watch = new WatchFilesCallback(templates);
    public final TcpPort lan = new LanShareCallback();
    private PendingIntent handlerAct;
    /**
     * Null until onCreate has run.
     */
    private static TemplateService instance;
    public static TemplateService getInstance() {
        return instance;
    }

    public TemplateService() {
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        instance = this;
        // Filled before watch.start so the first scan pass already sees the stored templates.
        setPaths(T2bTemplate .dao().queryForAll());
        watch.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        try {
            // On a sticky restart the intent can be null, which throws here; handlerAct is then
            // null, so errors are only logged and notified.
            handlerAct = intent.getParcelableExtra(KEY_PENDING_INTENT);
        } catch (Exception e) {
            handlerAct = null;
        }
        notification();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        watch.stop();
        lan.stop();
    }

    public void notification() {
        // The same id on every call means repeated start commands replace one notification instead
        // of adding more.
        int id = 145;
        NotificationCompat.Builder n = App.crearNotificacion();
        n.setSmallIcon(R.drawable.ic_action_play_light);
        n.setContentTitle(App.getAppResources().getString(R.string.lbl_template_service_started));
        n.setContentText(App.getAppResources().getString(R.string.lbl_scanning_folders));
        n.setPriority(NotificationCompat.PRIORITY_LOW);
        n.setContentIntent(App.actionActivity( DashboardActivity.class));

        startForeground(id, n.build());
    }


    public void setPaths(Collection<T2bTemplate> templates) {
        Log.d(TAG, "setPaths");
        // This locks the same monitor WatchFolders.run holds while it copies the list, so a scan
        // never sees a half-cleared list.
        synchronized (this.templates) {
            this.templates.clear();
            this.templates.addAll(templates);
        }
        // Receives the argument collection after the lock is released; TcpPort keeps only
        // lan-share templates, grouped by port.
        lan.startPorts(templates);
    }


    /**
     * Synchronized on the service, so errors coming from the watcher thread and from client
     * threads are reported one at a time.
     */
    public synchronized void notificarError(Exception e, boolean isStop) {
        T2bLog.create("Error", e.getMessage());
        App.notificaError(e);
        if (handlerAct != null) {
            Intent data = new Intent();
            // The exception travels as a Serializable extra, and RESULT_ERROR is the result code
            // the receiver sees.
            data.putExtra(MSG_ERROR, e);
            data.putExtra(IS_STOP, isStop);
            try {
                handlerAct.send(App.getAppContext(), RESULT_ERROR, data);
            } catch (PendingIntent.CanceledException e1) {
                e1.printStackTrace();
            }
        }

        // The one-second delay runs while this thread still holds the service lock, so other error
        // and success reports wait until it ends.
        if (isStop) {
            stop();
            Utils.delay(1000);
        }
    }


    public synchronized void displaySuccess(String typemsg, String msg) {
        T2bLog.create(typemsg, msg);
    }

    public  synchronized void stop() {
        // Passing false keeps the notification visible; stopSelf leads to onDestroy, which stops
        // the watcher and closes all ports.
        stopForeground(false);
        stopSelf();
    }

    private class LanShareCallback extends TcpPort {
        @Override
        public void onRequest(TcpClient client, InputStream in) throws Exception {
            // Same licence check as printFile, before any data is printed.
            if (!KeyGen.get().puedeProbar()) {
                // The exception ends TcpClient.run, which reports it through onFailed and closes
                // the connection before any job bytes are read.
                throw new ServiceError("Error", App.getAppResources().getString(R.string.your_license_is_a_trial_license), true);
            }
            super.onRequest(client, in);
        }

        @Override
        public void onFailed(ServiceError e) {
            // The error's stopService flag decides whether this failure also shuts the whole
            // service down.
            notificarError(e, e.stopService);
        }

        @Override
        public void message(String typemsg, String msg) {
            displaySuccess(typemsg, msg);
        }
    }

    private class WatchFilesCallback extends WatchFolders {

        public WatchFilesCallback(List<T2bTemplate> paths) {
            super(paths);
        }

        @Override
        public void onFailed(ServiceError e) {
            notificarError(e, e.stopService);
        }

        @Override
        public void printFile(File file, String ext, T2bTemplate template) throws Exception {
            // Throwing here makes processFile fail, so fileEvent renames the file with a ".faild"
            // suffix and reports the error.
            if (!KeyGen.get().puedeProbar()) {
                throw new ServiceError("Error", App.getAppResources().getString(R.string.your_license_is_a_trial_license), true);
            }
            super.printFile(file, ext, template);
        }

        @Override
        public void message(String typemsg, String msg) {
            displaySuccess(typemsg, msg);
        }
    }
}

/*
 * Holds the running Application in a static field set by onCreate, and exposes static helpers that
 * reach context, resources, services, preferences and strings through it, so every helper needs
 * onCreate to have run first. onCreate installs the Picasso singleton, initialises DB and then
 * asks KeyGen to generate the key from the stored device id, logging any failure of that last step
 * instead of rethrowing it. The notification helpers share one channel id and a counter.
 * crearNotificacion makes sure the channel exists on API 26+, and notificaError takes a fresh id
 * from the counter for both the notification and its PendingIntent.
 */
package com.soltatec;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.soltatec.activity.commons.ErrorActivity;
import com.squareup.picasso.Picasso;
import com.soltatec.db.DB;
import com.soltatec.storage.AppPref;
import com.soltatec.utils.KeyGen;

public class App extends Application {
    private static final String TAG = "App";
    public static final String CHANNEL_ID = "soltatec";

    private static App app;
    /**
     * Last id handed out. notificaError pre-increments it, so the first error notification gets
     * 1001 and the next 1002.
     */
    private static int notificationId = 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because every static helper below dereferences app and would
        // throw NullPointerException if called before this assignment.
        app = this;
        // Picasso.get() needs its context; its own provider isn't merged into this manifest.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // only where the process outlives the Application, as in Robolectric's reused sandbox
        }
        DB.init(this);
        try {
            // The key is recognised only once it has been generated from this device id.
            KeyGen.get().generarLlave(AppPref.get().deviceId());
        } catch (Exception e) {
            Log.e(TAG, "generarLlave", e);
        }
    }

    public static App getApp() {
        return app;
    }

    public static Context getAppContext() {
        return app.getApplicationContext();
    }

    public static Resources getAppResources() {
        return app.getResources();
    }

    public static Object getService(String name) {
        return app.getSystemService(name);
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String lang(@StringRes int resId, Object... args) {
        return app.getString(resId, args);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> cls) {
        ActivityManager manager = (ActivityManager) getService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name against every service the system reports.
        // getRunningServices is deprecated, and from API 26 it lists only the caller's own
        // services.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    public static void startService(Context context, Intent intent) {
        // On API 26+ the service is started as a foreground service, which obliges it to call
        // startForeground shortly after it starts. Older versions use a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static NotificationCompat.Builder crearNotificacion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getService(Context.NOTIFICATION_SERVICE);
            // The channel is created once, named after the app, at default importance. Later calls
            // find it and leave it as it is, so changing the name or importance here does not
            // affect devices that already have the channel.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        app.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // Below API 26, NotificationCompat ignores the channel id.
        return new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(R.mipmap.logo);
    }

    public static PendingIntent actionActivity(Class<?> cls) {
        Intent intent = new Intent(app, cls);
        // Request code 0 for every class. The system treats PendingIntents for the same component
        // and request code as one, and FLAG_UPDATE_CURRENT updates that one instead of creating
        // another.
        return PendingIntent.getActivity(app, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void notificaError(Exception e) {
        // getCanonicalName returns null for anonymous or local exception classes, and getMessage
        // may be null. The overload below passes both on.
        notificaError(e.getClass().getCanonicalName(), e.getMessage());
    }

    /**
     * Posts a notification whose tap opens ErrorActivity with the type and message.
     */
    public static void notificaError(String title, String msg) {
        // String.valueOf turns a null title or message into the text "null" for ErrorActivity's
        // extras, while the notification shows them as given. NEW_TASK is added because the intent
        // is launched from the application context, outside any activity task.
        Intent intent = ErrorActivity.newIntent(String.valueOf(title), String.valueOf(msg))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id;
        // The counter is static and errors can be reported from several threads, so the lock keeps
        // two calls from getting the same id.
        synchronized (App.class) {
            id = ++notificationId;
        }
        // Using the notification id as the request code gives each error its own PendingIntent.
        // Tapping an older notification therefore still opens with its own type and message,
        // instead of having its extras replaced by the latest ones.
        PendingIntent pi = PendingIntent.getActivity(app, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // BigTextStyle lets a long message expand past one line, and auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder n = crearNotificacion()
                .setContentTitle(title)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setAutoCancel(true)
                .setContentIntent(pi);
        try {
            NotificationManagerCompat.from(app).notify(id, n.build());
        } catch (SecurityException ex) {
            // POST_NOTIFICATIONS not granted (API 33+)
            Log.e(TAG, "notificaError", ex);
        }
    }
}

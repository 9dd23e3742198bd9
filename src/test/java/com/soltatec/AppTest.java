package com.soltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltatec.activity.commons.ErrorActivity;
import com.soltatec.db.DB;
import com.soltatec.model.T2bApp;
import com.soltatec.storage.AppPref;
import com.soltatec.utils.KeyGen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartOpensSeededDatabaseAndGeneratesTheDeviceKey() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), App.getApp());
        assertNotNull(DB.getInstance());
        assertEquals(3, T2bApp.dao().queryForAll().size());
        // generarLlave ran with this device's id: its key is the one KeyGen recognises
        KeyGen k = KeyGen.get();
        assertTrue(k.isKey(k.key(AppPref.get().deviceId())));
    }

    @Test
    public void notificaErrorOpensErrorActivityWithTypeAndMessage() {
        App.notificaError(new IOException("printer offline"));

        NotificationManager nm = (NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        Intent intent = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());

        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("java.io.IOException"));
        assertTrue(texts.toString(), texts.contains("printer offline"));
    }

    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }
}

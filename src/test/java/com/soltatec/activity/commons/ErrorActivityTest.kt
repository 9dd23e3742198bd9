/*
 * Checks that reporting an exception through App.notificaError posts a notification, and that
 * tapping it opens ErrorActivity. That screen should show the exception's class name and message,
 * and its cancel icon should close it.
 */
package com.soltatec.activity.commons

import android.Manifest
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import com.soltatec.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ErrorActivityTest {
    @Test
    fun errorNotificationOpensErrorScreen() {
        val app = RuntimeEnvironment.getApplication()
        // Granting POST_NOTIFICATIONS first lets the notification be posted, so allNotifications
        // has an entry to read.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        App.notificaError(IllegalStateException("printer offline"))
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        // The notification's PendingIntent is unwrapped to its saved Intent, which launches the
        // activity the way a tap would.
        Robolectric.buildActivity(ErrorActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup().use { c ->
            val a = c.get()
            assertEquals("java.lang.IllegalStateException", a.findViewById<TextView>(R.id.txtType).text.toString())
            assertEquals("printer offline", a.findViewById<TextView>(R.id.txtMsg).text.toString())
            a.findViewById<View>(R.id.iconCancel).performClick()
            assertTrue(a.isFinishing)
        }
    }
}

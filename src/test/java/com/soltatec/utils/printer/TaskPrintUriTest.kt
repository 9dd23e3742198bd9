package com.soltatec.utils.printer

import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.soltatec.R
import com.soltatec.activity.more.LicenciaActivity
import com.soltatec.model.T2bLog
import com.soltatec.model.T2bTemplate
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TaskPrintUriTest {
    @Test
    fun refusesWithTheLicenceMessageWhenThereIsNeitherKeyNorDemo() {
        Robolectric.buildActivity(LicenciaActivity::class.java).setup().use { c ->
            val a = c.get()
            val file = File(a.cacheDir, "job.txt").apply { writeText("HELLO") }
            // A printer no one listens on: printing would fail with another message.
            val template = T2bTemplate().apply { printerType = 1; printerIp = "127.0.0.1" }
            var err: Exception? = null
            var ok: String? = null
            TaskPrintUri(a, Uri.fromFile(file), "text/plain", template).then({ ok = it }, { err = it })
            for (i in 0 until 500) {
                if (err != null || ok != null) break
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
            val msg = a.getString(R.string.your_license_is_a_trial_license)
            assertNull(ok)
            assertEquals(msg, err?.message)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(msg, dialog.findViewById<TextView>(android.R.id.message).text.toString())
            val logs = T2bLog.list(setOf(T2bLog.ERROR, T2bLog.SUCCESS))
            assertEquals(listOf("Error: Print File Error: $msg"), logs.map { "${it.type}: ${it.message}" })
        }
    }
}

/*
 * Runs LicenciaActivity against a local payments server that PaymentsApi is pointed at for each
 * test. Trial, activation and deactivation should each end in a dialog carrying the server's
 * refusal message. The licence state, both preference stores and the buttons should stay as they
 * were.
 */
package com.soltatec.activity.more

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.soltatec.App
import com.soltatec.R
import com.soltatec.api.PaymentsApi
import com.soltatec.storage.Prueba
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.PaymentsServerStandIn

@RunWith(RobolectricTestRunner::class)
class LicenciaActivityTest {
    private lateinit var server: PaymentsServerStandIn
    private val oldUrl = PaymentsApi.BASE_URL

    @Before fun start() {
        // Port 0 lets the server take a free port, and baseUrl() reports where it listens.
        server = PaymentsServerStandIn(0)
        PaymentsApi.BASE_URL = server.baseUrl()
    }

    @After fun stop() {
        PaymentsApi.BASE_URL = oldUrl
        server.stop()
    }

    /** Waits (bounded) for a new dialog and returns its message. */
    private fun nextDialogMessage(previous: Dialog?): String {
        // Polls up to 500 times, 10 ms apart, for about 5 s. A dialog counts only if it is showing
        // and is not the same object as previous, and it is then dismissed so it cannot match
        // again.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            val d = ShadowDialog.getLatestDialog()
            if (d != null && d !== previous && d.isShowing) {
                val msg = d.findViewById<TextView>(android.R.id.message).text.toString()
                d.dismiss()
                return msg
            }
            Thread.sleep(10)
        }
        // fail throws, so the return only satisfies the String return type.
        fail("no dialog"); return ""
    }

    @Test
    fun showsNeitherAndEveryServerCallEndsInTheRefusalWithNothingStored() {
        Robolectric.buildActivity(LicenciaActivity::class.java).setup().use { c ->
            val a = c.get()
            val estado = a.findViewById<TextView>(R.id.txtEstado)
            assertEquals(a.getString(R.string.lic_state_none), estado.text.toString())
            assertEquals(View.GONE, a.findViewById<View>(R.id.btnDesactivar).visibility)
            // Snapshots of both preference stores, compared at the end to show that no call stored
            // anything.
            val appPref = App.getSharedPreferences("AppPref").all.toString()
            val prueba = Prueba.preferences().all.toString()

            a.findViewById<View>(R.id.btnProbar).performClick()
            // The latest dialog is captured before each click, so a dialog from an earlier step is
            // not mistaken for the new one.
            var last = ShadowDialog.getLatestDialog()
            assertTrue(nextDialogMessage(last).contains(PaymentsServerStandIn.MESSAGE))

            a.findViewById<EditText>(R.id.txtLicencia).setText("LIC-1")
            a.findViewById<EditText>(R.id.txtEmail).setText("a@b.c")
            a.findViewById<CheckBox>(R.id.chkPromos).isChecked = true
            last = ShadowDialog.getLatestDialog()
            a.findViewById<View>(R.id.btnActivar).performClick()
            assertTrue(nextDialogMessage(last).contains(PaymentsServerStandIn.MESSAGE))

            // The button shows only with an active key, which a test can't make: run its handler.
            last = ShadowDialog.getLatestDialog()
            a.desactivar()
            assertTrue(nextDialogMessage(last).contains(PaymentsServerStandIn.MESSAGE))

            assertEquals(appPref, App.getSharedPreferences("AppPref").all.toString())
            assertEquals(prueba, Prueba.preferences().all.toString())
            assertEquals(a.getString(R.string.lic_state_none), estado.text.toString())
            assertTrue(a.findViewById<View>(R.id.btnActivar).isEnabled)
        }
    }
}

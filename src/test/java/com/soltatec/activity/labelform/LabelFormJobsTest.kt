/*
 * Covers label forms on a network template. TemplateDetailActivity's form item opens
 * LabelFormDetailActivity, which saves the form text to the template and switches the item's icon.
 * A scanned code in PrintFileActivity opens LabelFormActivity with the code filled in. The trial
 * licence check blocks printing from the form, so the last step fills the form with
 * LabelFormActivity.fill and prints it through the template directly.
 */
package com.soltatec.activity.labelform

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.soltatec.R
import com.soltatec.activity.files.PrintFileActivity
import com.soltatec.activity.template.TemplateDetailActivity
import com.soltatec.model.T2bTemplate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.NetworkPrinterStandIn
import java.io.File

/** Issue 11: label forms, edited from the template's detail and filled from a scanned code. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LabelFormJobsTest {
    /**
     * The backslash stops Kotlin from interpolating, so the form holds the literal placeholder
     * ${VAR_CODE} that fill replaces.
     */
    val FORM = "^XA^FD\${VAR_CODE}^FS^XZ"
    lateinit var printer: NetworkPrinterStandIn
    lateinit var t: T2bTemplate

    @Before fun setUp() {
        printer = NetworkPrinterStandIn(9100)
        t = T2bTemplate().apply { name = "Net"; printerType = 1; printerIp = "127.0.0.1"; w = 40f; h = 30f }
        T2bTemplate.dao().insert(t)
    }

    @After fun tearDown() {
        printer.close()
        // App.onCreate sets Picasso's singleton, which outlives each test in this JVM.
        ReflectionHelpers.setStaticField(com.squareup.picasso.Picasso::class.java, "singleton", null)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test fun detailFormItemOpensEditorThatSavesAndIconFollows() {
        val d = Robolectric.buildActivity(TemplateDetailActivity::class.java, Intent().putExtra("template_id", t.template_id)).setup().get()
        fun icon(): Int { // the resource the detail's onPrepareOptionsMenu picks for the form item
            // A new MenuBuilder is inflated on every call, so the icon reflects the template's
            // current form. mIconResId is private, hence the reflection.
            val m = androidx.appcompat.view.menu.MenuBuilder(d).also { d.menuInflater.inflate(R.menu.menu_template_detail, it) }
            d.onPrepareOptionsMenu(m)
            return ReflectionHelpers.getField(m.findItem(R.id.action_form), "mIconResId")
        }
        // With no form saved yet, the item shows the post-add icon.
        assertEquals(R.drawable.ic_action_post_add_light, icon())
        shadowOf(d).clickMenuItem(R.id.action_form)
        val started = shadowOf(d).nextStartedActivityForResult
        val ed = Robolectric.buildActivity(LabelFormDetailActivity::class.java, started.intent).setup().get()
        ed.findViewById<EditText>(R.id.txtForm).setText(FORM)
        ed.findViewById<Button>(R.id.btnSave).performClick()
        // Save writes the form to the database before any result reaches the detail screen.
        assertEquals(FORM, T2bTemplate.dao().findById(t.template_id).label_form)
        // Once the editor's result is delivered and the looper idled, the detail's menu shows the
        // form icon.
        shadowOf(d).receiveResult(started.intent, shadowOf(ed).resultCode, shadowOf(ed).resultIntent)
        idle()
        assertEquals(R.drawable.ic_action_form_light, icon())
    }

    @Test fun scannedCodeOpensFilledFormWhichPrintsThroughTemplate() {
        t.label_form = FORM
        T2bTemplate.dao().update(t)
        val f = File(RuntimeEnvironment.getApplication().cacheDir, "a.txt").apply { writeText("x") }
        val a = Robolectric.buildActivity(PrintFileActivity::class.java,
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), "text/plain")).setup().get()
        idle()
        // With a label form on the template and a scanned code set, printLicensed opens
        // LabelFormActivity instead of printing.
        a.setQR(Result("HELLO", null, null, BarcodeFormat.QR_CODE))
        a.printLicensed() // what print() runs once the licence check passes
        val form = shadowOf(a).nextStartedActivity
        assertEquals(LabelFormActivity::class.java.name, form.component!!.className)

        val lf = Robolectric.buildActivity(LabelFormActivity::class.java, form).setup().get()
        // The form's one variable becomes the first EditText in the fields layout, pre-filled with
        // the scanned text.
        val field = lf.findViewById<LinearLayout>(R.id.fields).getChildAt(0) as EditText
        assertEquals("HELLO", field.text.toString())
        lf.findViewById<Button>(R.id.btnPrint).performClick()
        val end = System.currentTimeMillis() + 5000
        // Waits up to 5 s, idling every 20 ms, for the licence dialog to appear.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).findViewById<android.widget.TextView>(android.R.id.message)!!
            .text.contains("Your license is a trial license"))
        // Nothing is printed while the trial message shows, so awaitJobs(1, 200) must be false.
        assertFalse(printer.awaitJobs(1, 200))

        // Behind the check: the filled form goes to the template's printer as raw data.
        t.printRaw(LabelFormActivity.fill(t.label_form, mapOf("VAR_CODE" to field.text.toString())))
        // With VAR_CODE mapped to HELLO, fill turns ^XA^FD${VAR_CODE}^FS^XZ into
        // ^XA^FDHELLO^FS^XZ, the text checked below.
        assertTrue(printer.awaitJobs(1, 5000))
        assertTrue(printer.text().contains("^XA^FDHELLO^FS^XZ"))
    }
}

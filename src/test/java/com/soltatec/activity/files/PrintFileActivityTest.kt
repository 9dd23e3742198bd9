package com.soltatec.activity.files

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.soltatec.R
import com.soltatec.activity.commons.SelectFileActivity
import com.soltatec.activity.more.LicenciaActivity
import com.soltatec.model.T2bLog
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.Zxings
import com.soltatec.utils.printer.PrintUtils
import com.soltatec.utils.printer.TaskPrintUri
import com.sun.net.httpserver.HttpServer
import com.theartofdev.edmodo.cropper.CropImageActivity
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
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowDialog
import standin.NetworkPrinterStandIn
import java.io.File
import java.io.FileOutputStream
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Issue 11: files, images and shared links reaching a network printer through PrintFileActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrintFileActivityTest {
    lateinit var printer: NetworkPrinterStandIn
    lateinit var template: T2bTemplate
    val dir: File get() = RuntimeEnvironment.getApplication().cacheDir

    @Before fun setUp() {
        printer = NetworkPrinterStandIn(9100)
        template = newTemplate("Net")
    }

    @After fun tearDown() {
        printer.close()
        // App.onCreate sets Picasso's singleton, which outlives each test in this JVM.
        ReflectionHelpers.setStaticField(com.squareup.picasso.Picasso::class.java, "singleton", null)
    }

    fun newTemplate(name: String) = T2bTemplate().apply {
        // The w, h and dpi values size the previews; the QR test derives its expected width from w
        // and dpi.
        this.name = name; printerType = 1; printerIp = "127.0.0.1"; w = 40f; h = 30f; dpi = 203
        T2bTemplate.dao().insert(this)
    }

    /**
     * Idles the main looper every 20 ms until cond holds or 15 s pass, then asserts cond with what
     * as the message. A timeout therefore fails the test instead of hanging it.
     */
    fun idleUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        assertTrue(what, cond())
    }

    fun open(intent: Intent?): PrintFileActivity {
        val a = Robolectric.buildActivity(PrintFileActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return a
    }

    fun view(f: File, type: String) = open(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), type))
    /**
     * Returns null while the ImageView holds no bitmap drawable, for example before content has
     * loaded.
     */
    fun shown(a: PrintFileActivity) = (a.findViewById<ImageView>(R.id.imageView).drawable as? BitmapDrawable)?.bitmap
    fun text(a: PrintFileActivity) = a.findViewById<TextView>(R.id.textView).text.toString()
    fun dialogText() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
    fun menu(a: PrintFileActivity, id: Int) { shadowOf(a).clickMenuItem(id); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Defaults to a 60 x 40 all-black bitmap, so tests can recognise the preview by its width of
     * 60.
     */
    fun png(name: String, bmp: Bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }) =
        File(dir, name).apply { FileOutputStream(this).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    fun txt() = File(dir, "a.txt").apply { writeText("^XA^FDhola^FS^XZ") }
    /** Page 1: 144 x 108 pt, a black box from (20, 20) to (120, 80) pt; page 2: 72 x 72 pt. */
    fun pdf() = File(dir, "a.pdf").apply { writeBytes(PrintFileActivityTest::class.java.getResourceAsStream("two-pages.pdf")!!.readBytes()) }

    @Test fun opensTextImagePdf() {
        assertEquals("^XA^FDhola^FS^XZ", text(view(txt(), "text/plain")))
        val i = view(png("a.png"), "image/png")
        // The failure message carries any dialog text, so an error while loading the image shows
        // up in the report.
        assertEquals(ShadowDialog.getLatestDialog()?.let { dialogText() }, 60, shown(i)!!.width)
        // The first page at 203 dpi: inside the box black, outside white.
        val page = shown(view(pdf(), "application/pdf"))!!
        // A 144 pt page at 203 dpi is 144 * 203 / 72 = 406 px in integer division.
        assertEquals(144 * 203 / 72, page.width)
        // At about 2.82 px per pt, pixel (197, 164) sits near (70, 58) pt, inside the box. Pixel
        // (14, 14) sits near (5, 5) pt, outside it.
        assertEquals(listOf(Color.BLACK, Color.WHITE), listOf(page.getPixel(197, 164), page.getPixel(14, 14)))
    }

    @Test fun zipOpensPickerAndPreviewsPickedEntry() {
        val zip = File(dir, "a.zip")
        ZipOutputStream(FileOutputStream(zip)).use { it.putNextEntry(ZipEntry("in.txt")); it.write("zipped".toByteArray()) }
        val a = view(zip, "application/zip")
        lateinit var started: Intent
        // Viewing a zip starts SelectFileActivity for a result. The started intent is kept both to
        // build the picker and to route its result back.
        idleUntil("picker opened") { shadowOf(a).peekNextStartedActivityForResult()?.also { started = it.intent } != null }
        val picker = Robolectric.buildActivity(SelectFileActivity::class.java, started).setup().get()
        val list = picker.findViewById<android.widget.ListView>(R.id.listView)
        // The zip's entry is listed asynchronously, so this waits for the single entry to appear.
        idleUntil("zip listed") { list.adapter.count == 1 }
        shadowOf(list).performItemClick(0)
        // Feeding the picker's result back loads the chosen entry, whose text becomes the preview.
        shadowOf(a).receiveResult(started, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("zipped", text(a))
    }

    @Test fun sendStreamAndSendImageUrl() {
        val f = png("s.png")
        // An image shared as EXTRA_STREAM previews at the PNG's own width.
        assertEquals(60, shown(open(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f))))!!.width)
        // Port 0 binds a free port, read back from server.address, and the handler serves the
        // PNG's bytes.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/i.png") { ex -> val b = f.readBytes(); ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
        server.start()
        try {
            // Shared text holding a URL is downloaded off the main thread, hence the wait for the
            // 60 px preview. The finally block stops the server even if the wait fails.
            val a = open(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:${server.address.port}/i.png"))
            idleUntil("downloaded image shown") { shown(a)?.width == 60 }
        } finally { server.stop(0) }
    }

    @Test fun noIntentPickerCancelCloses_unknownTypeError_noTemplateDialog() {
        // With no intent, the activity asks for a file through a chooser, and cancelling that
        // chooser closes it.
        val a = open(null)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertTrue(a.isFinishing)

        view(File(dir, "v.mp4").apply { writeText("x") }, "video/mp4")
        assertEquals("The format video/mp4 is not valid", dialogText())

        // With the only template deleted, opening the activity shows the no-printer dialog, whose
        // positive button finishes it.
        T2bTemplate.dao().destroy(template)
        val b = open(null)
        assertEquals("No printer has been configured yet", dialogText())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(b.isFinishing)
    }

    @Test fun spinnerRemembersLastChoice() {
        newTemplate("Second")
        val a = view(txt(), "text/plain")
        // Choosing the second template is remembered, so the next activity opens on it.
        a.findViewById<Spinner>(R.id.spinner).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        val b = view(txt(), "text/plain")
        assertEquals("Second", b.mTemplate!!.name)
        // Once that template is deleted, the remembered position falls back to the last one left.
        T2bTemplate.dao().destroy(b.mTemplate!!)
        assertEquals("Net", view(txt(), "text/plain").mTemplate!!.name)
    }

    @Test fun printWithoutLicenceOpensLicenceScreen() {
        val a = view(txt(), "text/plain")
        a.findViewById<android.view.View>(R.id.btnPrint).performClick()
        assertEquals(LicenciaActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // No licence is set up, so the press goes to the licence screen and awaitJobs(1, 300) is
        // expected to return false.
        assertFalse(printer.awaitJobs(1, 300))
    }

    /** Behind the licence check: what TaskPrintUri runs once the gate passes. */
    fun printBehindGate(a: PrintFileActivity) {
        // printAsUri is private, so it is invoked by reflection. onResponse then receives the
        // message that the log assertion counts.
        val task = TaskPrintUri(a, a.mData, a.mType, a.mTemplate)
        TaskPrintUri::class.java.getDeclaredMethod("printAsUri").apply { isAccessible = true }.invoke(task)
        task.onResponse("Successful printing: ${template.printername()}")
    }

    @Test fun taskPrintUriPrintsTextRawAndImagesAsGraphics() {
        printBehindGate(view(txt(), "text/plain"))
        assertTrue(printer.awaitJobs(1, 5000))
        // Text is sent raw, so its field appears in what the printer received.
        assertTrue(printer.text().contains("^FDhola^FS"))
        printBehindGate(view(png("p.png"), "image/png"))
        printBehindGate(view(pdf(), "application/pdf"))
        assertTrue(printer.awaitJobs(3, 5000))
        // One graphic for the image, one a page for the PDF.
        assertEquals(3, printer.text().split("^GFA").size - 1)
        // Three printBehindGate calls should leave three logs with this message; the test expects
        // printername() to render this template as 127.0.0.1.
        assertEquals(3, T2bLog.dao().queryForEq("message", "Successful printing: 127.0.0.1").size)
    }

    @Test fun menuCropQrFileInfo() {
        // A 200 x 200 QR bitmap, so the crop step and the QR step each move the preview width to a
        // known value.
        val qr = png("qr.png", Zxings.createQR("HELLO", 200, 200))
        val a = view(qr, "image/png")
        menu(a, R.id.action_crop)
        val crop = shadowOf(a).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        // The crop screen's layout is read by position. Child 1 of the root is a row whose child 2
        // is an edit field set to 150, and clicking root child 2 ends the crop.
        val root = cropper.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        val row = root.getChildAt(1) as LinearLayout
        (row.getChildAt(2) as EditText).setText("150")
        root.getChildAt(2).performClick()
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        assertEquals(150, shown(a)!!.width)

        a.setFile(Uri.fromFile(qr), "image/png")
        menu(a, R.id.action_qr)
        // Once the code is read, the preview should be as wide as the template's 40 mm converted
        // to pixels at 203 dpi.
        val px = PrintUtils.mmToPx(template.w, template.dpi)
        idleUntil("QR read") { a.mScannedCode == "HELLO" }
        assertEquals(px, shown(a)!!.width)

        menu(a, R.id.action_file)
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, pick.action)
        // Cancelling this picker keeps the file that is shown.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null)
        assertFalse(a.isFinishing)
        menu(a, R.id.action_info)
        val info = dialogText()
        // The info dialog lists the URI, the MIME type and the image width.
        assertTrue(info, info.contains(a.mData.toString()) && info.contains("type: ${a.mType}") && info.contains("image width"))
    }
}

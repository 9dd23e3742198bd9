/*
 * Exercises the Templates tab and the screens it opens (template form, detail, replacement editor
 * and Tools) under Robolectric with native graphics. Before each test, a bonded Bluetooth printer
 * is set up whose socket writes into a pipe. Tests that need USB attach a device built by
 * reflection and read its bytes through the UsbSink shadow. Screens are chained by hand: each
 * started intent is taken from the shadow, the target activity is built from it, and its result is
 * passed back with receiveResult. Network jobs go to a NetworkPrinterStandIn on local port 9100,
 * and idleUntil waits for their outcome to reach the main thread.
 */
package com.soltatec.activity.template

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.hardware.usb.*
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import com.soltatec.R
import com.soltatec.activity.DashboardActivity
import com.soltatec.activity.commons.*
import com.soltatec.activity.replacement.ReplacementAddEditActivity
import com.soltatec.model.*
import com.soltatec.utils.printer.MBthPrinter
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import standin.NetworkPrinterStandIn
import java.io.*

/** Issue 10: the Templates tab, the template form and detail, replacements and Tools, started from the dashboard. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TemplateJobsTest {

    /** Keeps what a USB printer is sent (the stock shadow pipes it to a stream nobody can reach). */
    @Implements(UsbDeviceConnection::class)
    class UsbSink : ShadowUsbDeviceConnection() {
        /**
         * One buffer is shared by every shadow instance, so the test can read what was sent
         * without holding the connection object. Writes are synchronized because jobs run off the
         * main thread while the test reads under the same lock.
         */
        companion object { val data = ByteArrayOutputStream() }
        @Implementation
        override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
            synchronized(data) { data.write(buffer, offset, length) }
            // Returning length reports the whole chunk as transferred.
            return length
        }
    }

    val MAC = "00:11:22:AA:BB:CC"
    lateinit var btSink: PipedInputStream
    lateinit var dash: DashboardActivity
    lateinit var detailReq: Intent

    @Before
    fun bondedBluetoothPrinter() {
        // Both Bluetooth permissions are granted up front, so listing and connecting to the bonded
        // device is not held up by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val device = ShadowBluetoothDevice.newInstance(MAC)
        shadowOf(device).setName("Printer")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(device))
        val out = PipedOutputStream()
        // A 64 KiB pipe (1 shl 16) holds everything a job writes, so the writer does not block
        // waiting for a reader. The test reads the bytes afterwards using available().
        btSink = PipedInputStream(out, 1 shl 16)
        // The socket for the SPP UUID on this device writes into the pipe, so bytes sent over
        // Bluetooth end up in btSink.
        shadowOf(device.createRfcommSocketToServiceRecord(MBthPrinter.SPP_UUID)).setOutputStream(out)
    }

    fun attachUsbPrinter(vid: Int, pid: Int) {
        val intf = UsbInterface(0, 0, null, 7, 1, 2).apply { setEndpoints(arrayOf(UsbEndpoint(0x01, 2, 64, 0))) } // bulk OUT
        val conf = UsbConfiguration(1, null, 0, 0).apply { setInterfaces(arrayOf(intf)) }
        // UsbDevice.Builder is hidden: (name, vid, pid, class, subclass, protocol, maker, product, version, configs, serial, 5 flags)
        val args = listOf<Any?>("/dev/bus/usb/001/002", vid, pid, 7, 1, 2, "Maker", "Label", "1", arrayOf(conf), "SN") + List(5) { false }
        // Each argument is passed with its primitive class when it has one (Int to int, Boolean to
        // boolean), and with its own class otherwise, so the hidden constructor's signature is
        // matched exactly. Every value in args is non-null.
        val builder = ReflectionHelpers.callConstructor(Class.forName("android.hardware.usb.UsbDevice\$Builder") as Class<Any>,
            *args.map { v -> ReflectionHelpers.ClassParameter.from((v?.javaClass?.kotlin?.javaPrimitiveType ?: v!!.javaClass) as Class<Any?>, v) }.toTypedArray())
        val reader = Class.forName("android.hardware.usb.IUsbSerialReader")
        // The serial reader is a proxy that answers null to every call.
        val serial = java.lang.reflect.Proxy.newProxyInstance(reader.classLoader, arrayOf(reader)) { _, _, _ -> null }
        val device = builder.javaClass.getMethod("build", reader).invoke(builder, serial) as UsbDevice
        val usb = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
        // The second argument grants permission for the device, so the app can open it without
        // asking.
        shadowOf(usb).addOrUpdateUsbDevice(device, true)
    }

    fun idleUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        // idleFor moves the main looper's clock on by 20 ms each round, so delayed posts run. The
        // limit is still 20 seconds of real time.
        while (!cond() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        assertTrue(what, cond())
    }

    fun template(name: String, path: String = "", save: Boolean = true) = T2bTemplate().apply {
        this.name = name; printerType = 1; printerIp = "127.0.0.1"; printerMode = 1
        dpi = 203; w = 50f; h = 25f; isGap = true; gap = 3f; ditheringOpt = 1
        serviceInfo.path = path
        // save = false lets a caller set serviceInfo fields before the first save.
        if (save) T2bTemplate.dao().save(this)
    }

    /** The dashboard on its Templates tab; returns the list. */
    fun templatesTab(): ListView {
        dash = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // Removing the permission request from the queue means the next intent a test takes is the
        // one its own action started.
        shadowOf(dash).nextStartedActivity // the permission request
        dash.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // The list lives in the fragment shown in the container, not in the activity's own layout.
        return dash.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById(R.id.listView)
    }

    fun started(from: Activity, cls: Class<*>): Intent =
        shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    fun <T : AppCompatActivity> open(cls: Class<T>, i: Intent) = Robolectric.buildActivity(cls, i).setup()

    fun position(list: ListView, t: T2bTemplate) =
        (0 until list.adapter.count).first { (list.adapter.getItem(it) as T2bTemplate).template_id == t.template_id }

    /** The Bluetooth and USB fields open their pickers and take the bonded / attached printer. */
    fun pickPrinters(screen: Activity) {
        pick(screen, R.id.rbtnUsb, R.id.txtUsb, SelectDispositivoUsb::class.java, "VID:1208 PID:514")
        pick(screen, R.id.rbtnBth, R.id.txtBth, SelectDispositivoBT::class.java, "Printer ($MAC)")
    }

    fun pick(screen: Activity, kind: Int, field: Int, cls: Class<out AppCompatActivity>, expected: String) {
        // Selects the printer kind, then clicks its field, which must start the picker cls.
        click(screen, kind)
        click(screen, field)
        val req = started(screen, cls)
        val picker = open(cls, req).get()
        // Clicks the first device in the picker, then forwards the picker's result code and intent
        // to screen as if the picker had returned.
        picker.findViewById<ListView>(R.id.listDevices).apply { performItemClick(this, 0, 0) }
        shadowOf(screen).receiveResult(req, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(expected, text(screen, field))
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    @Test
    fun listShowsEachTemplateAndOpensDetailFormToolsAndImport() {
        val t = template("Shelf")
        val list = templatesTab()
        val at = position(list, t)
        // The row is built straight from the adapter, so its texts and icon can be read without a
        // layout pass.
        val row = list.adapter.getView(at, null, list)
        assertEquals(listOf("Shelf", "Label: 50 * 25 mm", "127.0.0.1"),
            listOf(R.id.txtName, R.id.txtSize, R.id.txtFooter).map { row.findViewById<TextView>(it).text.toString() })
        // createdFromResId tells which drawable resource the footer icon was made from.
        assertEquals(R.drawable.ic_action_eth_light,
            shadowOf(row.findViewById<ImageView>(R.id.iconFooter).drawable).createdFromResId)
        // A plain click must open the detail and a long click the form, each carrying the
        // template_id extra.
        list.performItemClick(row, at, 0)
        assertEquals(t.template_id, started(dash, TemplateDetailActivity::class.java).getLongExtra("template_id", 0))
        list.onItemLongClickListener.onItemLongClick(list, row, at, 0)
        assertEquals(t.template_id, started(dash, TemplateFormActivity::class.java).getLongExtra("template_id", 0))
        shadowOf(dash).clickMenuItem(R.id.action_tools)
        started(dash, ToolsActivity::class.java)
        shadowOf(dash).clickMenuItem(R.id.action_import)
        started(dash, ImportTemplateWebActivity::class.java)
    }

    @Test
    fun newTemplateFormChecksItsFieldsSavesAndOpensTheDetail() {
        val list = templatesTab()
        click(dash, R.id.btnAdd)
        val req = started(dash, TemplateFormActivity::class.java)
        val form = open(TemplateFormActivity::class.java, req).get()
        val required = form.getString(R.string.input_required_Field)
        // Save is pressed after each bad field to check validation in order: the empty name, then
        // the malformed IP 300.1.2, then the empty width. The form stays open while any error
        // remains.
        click(form, R.id.btnSave)
        assertEquals(required, form.findViewById<EditText>(R.id.txtName).error)
        type(form, R.id.txtName, "Counter")
        click(form, R.id.rbtnEth)
        type(form, R.id.txtIp, "300.1.2")
        click(form, R.id.btnSave)
        assertEquals(form.getString(R.string.input_it_is_not_a_valid_ip), form.findViewById<EditText>(R.id.txtIp).error)
        type(form, R.id.txtIp, "127.0.0.1")
        click(form, R.id.rbtnLabelMode)
        click(form, R.id.rbtnGap)
        type(form, R.id.txtDpi, "203")
        type(form, R.id.txtWidth, "")
        click(form, R.id.btnSave)
        assertEquals(required, form.findViewById<EditText>(R.id.txtWidth).error)
        assertFalse(form.isFinishing)
        type(form, R.id.txtWidth, "50")
        type(form, R.id.txtHeight, "25")
        click(form, R.id.btnSave)
        assertTrue(form.isFinishing)
        // The -1 and true defaults make these checks fail if the form left out either extra.
        val id = shadowOf(form).resultIntent.getLongExtra("id", -1)
        assertFalse(shadowOf(form).resultIntent.getBooleanExtra("isEdit", true)) // a new template
        val saved = T2bTemplate.dao().findById(id)!!
        assertEquals(listOf("Counter", "127.0.0.1", 50f, 25f), listOf(saved.name, saved.printerIp, saved.w, saved.h))
        // Handing the result to the dashboard must open the detail of the new template; position
        // then asserts it was added to the list.
        shadowOf(dash).receiveResult(req, Activity.RESULT_OK, shadowOf(form).resultIntent)
        assertEquals(id, started(dash, TemplateDetailActivity::class.java).getLongExtra("template_id", 0))
        position(list, saved)
    }

    @Test
    fun editShowsTheTemplatesOwnLanPortTakesPickedPrintersAndSavesChanges() {
        attachUsbPrinter(1208, 514)
        // The template is saved with LAN sharing on port 9300, so the port field in the form can
        // be checked against its own service row.
        val t = template("Old", save = false).apply { serviceInfo.isLanShare = true; serviceInfo.listenPort = 9300 }.also { T2bTemplate.dao().save(it) }
        val list = templatesTab()
        // The row view is not needed by the listener, so null is passed.
        list.onItemLongClickListener.onItemLongClick(list, null, position(list, t), 0)
        val form = open(TemplateFormActivity::class.java, started(dash, TemplateFormActivity::class.java)).get()
        assertEquals("9300", text(form, R.id.txtListenPort))
        assertEquals("Old", text(form, R.id.txtName))
        pickPrinters(form)
        type(form, R.id.txtName, "New name")
        click(form, R.id.btnSave)
        assertTrue(shadowOf(form).resultIntent.getBooleanExtra("isEdit", false))
        val saved = T2bTemplate.dao().findById(t.template_id)!!
        // Both picked printers are stored on the template, and the service row keeps port 9300.
        assertEquals(listOf("New name", 0, "Printer ($MAC)", "VID:1208 PID:514"),
            listOf(saved.name, saved.printerType, saved.printerBth, saved.printerUsb))
        assertEquals(9300, T2bServiceInfo.dao().findByField("template_id", t.template_id).listenPort)
    }

    fun detailOf(t: T2bTemplate): Pair<ListView, TemplateDetailActivity> {
        val list = templatesTab()
        list.performItemClick(null, position(list, t), 0)
        // Kept in a field so the delete test can hand the detail's result back with the same
        // intent.
        detailReq = started(dash, TemplateDetailActivity::class.java)
        return list to open(TemplateDetailActivity::class.java, detailReq).get()
    }

    @Test
    fun detailShowsFieldsAutoPrintCardAndManagesReplacements() {
        val (_, d) = detailOf(template("Shelf", path = "/sdcard/Download"))
        // The detail formats each field with its unit and shows the folder path.
        assertEquals(listOf(d.getString(R.string.pm_label), "203dpi", "50mm x 25mm", "3mm", d.getString(R.string.dithering), "/sdcard/Download"),
            listOf(R.id.txtPrinterMode, R.id.txtPrinterDpi, R.id.txtSize, R.id.txtGap, R.id.txtDitheringType, R.id.txtPath).map { text(d, it) })
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.cardViewPath).visibility)
        // Showing a template with no folder hides the path card.
        d.updateUI(template("No folder"))
        assertEquals(View.GONE, d.findViewById<View>(R.id.cardViewPath).visibility)
        d.updateUI()
        val replacements = d.findViewById<ListView>(R.id.replacementsListView)
        fun edit(req: Intent, body: (ActivityController<ReplacementAddEditActivity>) -> Unit) {
            // Opens the editor for req and lets body act on it. The editor must have finished, and
            // its result is passed back to the detail so the model and the list update.
            val c = open(ReplacementAddEditActivity::class.java, req)
            body(c)
            val r = c.get()
            assertTrue(r.isFinishing)
            shadowOf(d).receiveResult(req, shadowOf(r).resultCode, shadowOf(r).resultIntent)
        }
        click(d, R.id.btnAddReplacement)
        // Adds, then edits, then deletes one replacement, checking the model's replacements and
        // the list count after each step.
        edit(started(d, ReplacementAddEditActivity::class.java)) { type(it.get(), R.id.txt, "{N}"); type(it.get(), R.id.txtReplace, "Ana"); click(it.get(), R.id.btnSave) }
        assertEquals(listOf("{N}" to "Ana"), d.model.replacements().map { it.target to it.replacement })
        assertEquals(1, replacements.adapter.count)
        replacements.performItemClick(null, 0, 0)
        edit(started(d, ReplacementAddEditActivity::class.java)) { type(it.get(), R.id.txtReplace, "Bea"); it.recreate(); click(it.get(), R.id.btnSave) } // typed text outlives a rotation
        assertEquals(listOf("{N}" to "Bea"), d.model.replacements().map { it.target to it.replacement })
        replacements.performItemClick(null, 0, 0)
        edit(started(d, ReplacementAddEditActivity::class.java)) { shadowOf(it.get()).clickMenuItem(R.id.action_delete) }
        assertEquals(0, d.model.replacements().size)
        assertEquals(0, replacements.adapter.count)
    }

    // True if any stored log row has that type.
    fun logged(type: String) = T2bLog.dao().queryForAll().any { it.type == type }

    @Test
    fun testPrintsTheLogoAndLogsSuccessOrErrorWithADialog() {
        val (_, d) = detailOf(template("Shelf"))
        NetworkPrinterStandIn(9100).use { printer ->
            click(d, R.id.btnTest)
            // Waits up to 20 seconds for the printer to receive one job. The printed text must
            // start with the template's ZPL header and contain a ^GFA field.
            assertTrue(printer.awaitJobs(1, 20000))
            idleUntil("Success logged") { logged(T2bLog.SUCCESS) }
            assertTrue(printer.text(), printer.text().startsWith("^XA\n^PW399\n^LL199\n"))
            assertTrue(printer.text(), printer.text().contains("^GFA,"))
        }
        click(d, R.id.btnTest) // nobody listens now
        // Once use has closed the printer, the second job fails, which must log an error and leave
        // a dialog showing.
        idleUntil("Error logged") { logged(T2bLog.ERROR) }
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun deleteAsksThenRemovesTemplateServiceInfoAndReplacementsAndReturnsToTheList() {
        val t = template("Gone")
        T2bReplacement.dao().save(T2bReplacement("a", "b").apply { template_id = t.template_id })
        val (list, d) = detailOf(t)
        // Delete asks first, so the rows stay until the positive button is clicked.
        shadowOf(d).clickMenuItem(R.id.action_delete)
        assertTrue(T2bTemplate.dao().findById(t.template_id) != null) // it asks first
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the deletion and the finish run before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(T2bTemplate.dao().findById(t.template_id))
        assertNull(T2bServiceInfo.dao().findByField("template_id", t.template_id))
        // Deleting the template must also remove its service row and its replacements.
        assertEquals(0, T2bReplacement.dao().queryForEq("template_id", t.template_id).size)
        assertTrue(d.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(d).resultCode)
        // Given the detail's RESULT_OK, the dashboard must reload its list without the template.
        shadowOf(dash).receiveResult(detailReq, Activity.RESULT_OK, null)
        assertTrue((0 until list.adapter.count).none { (list.adapter.getItem(it) as T2bTemplate).template_id == t.template_id })
    }

    // Opens the Templates tab, clicks the Tools menu item, and returns the controller of the Tools
    // screen built from the started intent.
    fun tools() = templatesTab().let { shadowOf(dash).clickMenuItem(R.id.action_tools) }
        .let { open(ToolsActivity::class.java, started(dash, ToolsActivity::class.java)) }

    fun snackText(t: ToolsActivity) =
        t.snackbar?.view?.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString()

    @Test
    fun toolsCommandsAndTestPrintReachTheNetworkPrinterAndFieldsAreRemembered() {
        val c = tools()
        val t = c.get().also { click(it, R.id.rbtnEth) }
        type(t, R.id.txtIp, "127.0.0.1")
        type(t, R.id.txtTerminal, "~HS")
        NetworkPrinterStandIn(9100).use { printer ->
            var jobs = 0
            // Each job runs action and waits until the printer has received jobs jobs in total. It
            // then waits for the Success snackbar and blanks it, so the next wait cannot match the
            // old text.
            fun job(action: () -> Unit) {
                action()
                assertTrue(printer.awaitJobs(++jobs, 20000))
                idleUntil("Success") { snackText(t) == "Success" }
                t.snackbar!!.setText("")
            }
            // Four buttons, five menu items and the test print make ten jobs. The first nine send
            // the nine commands below, in this order, each ending in CR LF; btnSend sends the ~HS
            // typed in the terminal field. The test print follows with its own header.
            for (id in listOf(R.id.btnGapDetect, R.id.btnCalibrateZpl, R.id.btnInitZpl, R.id.btnSend)) job { click(t, id) }
            for (id in listOf(R.id.action_info_tspl, R.id.action_info_zpl, R.id.action_init_tspl, R.id.action_set_epl,
                    R.id.action_set_zpl)) job { shadowOf(t).clickMenuItem(id) }
            job { click(t, R.id.btnTest) }
            val sent = printer.text()
            val commands = listOf("GAPDETECT", "~JC^XA^JUS^XZ",
                "^XA ^LT0 ^LS0 ^LH0,0 ^PON ^PMN ^JMA ^BY2,3,10 ^MD0 ^PRA,D,A ^XZ", "~HS", "SELFTEST", "~WC",
                "INITIALPRINTER", "! U1 setvar \"device.languages\" \"line_print\"", "! U1 setvar \"device.languages\" \"zpl\"")
            assertTrue(sent, sent.startsWith(commands.joinToString("") { it + "\r\n" } + "^XA\n^PW407\n^LL199\n"))
            assertTrue(sent, sent.contains("^GFA,") && sent.trimEnd().endsWith("^XA ^PON ^XZ"))
        }
        // Destroying the screen and opening a fresh one checks that the Ethernet choice, the IP
        // and the terminal text are remembered.
        c.pause().stop().destroy()
        val again = open(ToolsActivity::class.java, Intent()).get()
        assertTrue(again.findViewById<RadioButton>(R.id.rbtnEth).isChecked)
        assertEquals("127.0.0.1", text(again, R.id.txtIp))
        assertEquals("~HS", text(again, R.id.txtTerminal))
    }

    @Test
    @Config(shadows = [UsbSink::class])
    fun toolsCommandsReachBluetoothAndUsbPrinters() {
        attachUsbPrinter(1208, 514)
        // pickPrinters fills both fields; after that, each radio button chooses which printer the
        // next command goes to.
        val t = tools().get()
        pickPrinters(t)
        click(t, R.id.rbtnBth)
        click(t, R.id.btnGapDetect)
        idleUntil("bluetooth job") { snackText(t) == "Success" }
        // Reads whatever the Bluetooth job wrote into the pipe. ISO-8859-1 maps each byte to one
        // char.
        val bt = ByteArray(btSink.available()).also { btSink.read(it) }
        assertEquals("GAPDETECT\r\n", String(bt, Charsets.ISO_8859_1))
        click(t, R.id.rbtnUsb)
        // Blanking the snackbar keeps the Bluetooth job's Success from satisfying the USB wait.
        t.snackbar!!.setText("")
        click(t, R.id.btnCalibrateZpl)
        idleUntil("usb job") { snackText(t) == "Success" }
        // Read under the same lock that the shadow writes under.
        assertEquals("~JC^XA^JUS^XZ\r\n", synchronized(UsbSink.data) { UsbSink.data.toString("ISO-8859-1") })
    }
}

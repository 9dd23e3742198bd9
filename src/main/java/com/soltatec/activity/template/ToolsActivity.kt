/*
 * An Android screen for setting up a printer connection over Bluetooth, Ethernet or USB and
 * sending it raw command strings or a test image. onCreate wires the radio groups and buttons,
 * onPostCreate restores the fields from shared preferences, and onPause writes them back, so
 * settings persist between visits. Device pickers return their choice through onActivityResult,
 * which fills the connection text fields. Every command goes through sendCommand: newSocket picks
 * the socket from the checked connection radio, and runTask runs the work and reports the outcome
 * in one reused snackbar.
 */
package com.soltatec.activity.template

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuCompat

import com.google.android.material.snackbar.Snackbar
import com.soltatec.App
import com.soltatec.R
import com.soltatec.activity.commons.SelectDispositivoBT
import com.soltatec.activity.commons.SelectDispositivoUsb
import com.soltatec.databinding.ActivityToolsBinding
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.ImageUtil
import com.soltatec.utils.graphics.SingleImage
import com.soltatec.utils.printer.MBthPrinter
import com.soltatec.utils.printer.MUsbPrinter

import juno.concurrent.AsyncTask
import juno.concurrent.Task
import juno.util.Convert
import juno.util.Strings

import zaldanor.connection.EthernetPrinter
import zaldanor.connection.PrinterSocket

class ToolsActivity : AppCompatActivity() {
    /**
     * Serves as both the log tag and the shared-preferences name in onPostCreate and onPause, so
     * changing its value orphans previously saved settings.
     */
    val TAG = "ToolsActivity"
    /**
     * Null until the first snack call creates it; later calls reuse the same instance and only
     * change its text and action.
     */
    var snackbar: Snackbar? = null

    // View Binding
    private lateinit var binding: ActivityToolsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityToolsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.txtBth.setOnClickListener { btnSelectBthOnClick(it) }
        binding.txtUsb.setOnClickListener { btnSelectUsbOnClick(it) }
        // Shows only the layout for the checked connection type; any unexpected id falls back to
        // the Bluetooth layout.
        binding.rgrupConn.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbtnBth -> enableRgrupConn(binding.layoutBth)
                R.id.rbtnEth -> enableRgrupConn(binding.layoutEth)
                R.id.rbtnUsb -> enableRgrupConn(binding.layoutUsb)
                else -> enableRgrupConn(binding.layoutBth)
            }
        }

        binding.btnGapDetect.setOnClickListener {
            val tag = getString(R.string.lbl_gap_detect)
            sendCommand(tag, "GAPDETECT")
        }

        binding.btnCalibrateZpl.setOnClickListener {
            val tag = getString(R.string.lbl_calibrate_zpl)
            sendCommand(tag, "~JC^XA^JUS^XZ")
        }

        binding.btnInitZpl.setOnClickListener {
            val tag = getString(R.string.lbl_init_zpl)
            sendCommand(tag, "^XA ^LT0 ^LS0 ^LH0,0 ^PON ^PMN ^JMA ^BY2,3,10 ^MD0 ^PRA,D,A ^XZ")
        }

        // Label mode shows dpi, width, height and gap; receipt mode shows dpi and width only; none
        // hides all four. Because the test button follows the dpi flag, it is hidden in none mode.
        binding.rgrupPrinterMode.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbtnLabelMode -> enableRgrupPrinterMode(true, true, true, true)
                R.id.rbtnNoneMode -> enableRgrupPrinterMode(false, false, false, false)
                R.id.rbtnReceiptMode -> enableRgrupPrinterMode(true, true, false, false)
            }
        }

        // The gap length field is shown only when the gap option is checked, though testPrinter
        // reads txtGap either way.
        binding.rgrupGap.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbtnGap) {
                binding.txtGapLayout.visibility = View.VISIBLE
            } else {
                binding.txtGapLayout.visibility = View.GONE
            }
        }

        binding.btnTest.setOnClickListener { testPrinter() }
        binding.btnSend.setOnClickListener {
            val tag = getString(R.string.lbl_command_tool)
            sendCommand(tag, binding.txtTerminal.text.toString())
        }

    }

    /**
     * Runs after onCreate has installed the listeners, so setting isChecked here fires the radio
     * group listeners and shows the matching connection layout. Defaults apply only when a key was
     * never saved: Bluetooth, 203 dpi, 51 by 25 size and gap 3. Printer mode radios are not
     * stored.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val sp = App.getSharedPreferences(TAG)
        // Within one radio group, checking a button unchecks the others, so if more than one saved
        // flag is true, the last one set wins.
        binding.rbtnBth.isChecked = sp.getBoolean("rbtnBth", true)
        binding.rbtnEth.isChecked = sp.getBoolean("rbtnEth", false)
        binding.rbtnUsb.isChecked = sp.getBoolean("rbtnUsb", false)
        binding.txtBth.setText(sp.getString("txtBth", null))
        binding.txtIp.setText(sp.getString("txtIp", null))
        binding.txtUsb.setText(sp.getString("txtUsb", null))
        binding.txtDpi.setText(sp.getString("txtDpi", "203"))
        binding.txtWidth.setText(sp.getString("txtWidth", "51"))
        binding.txtHeight.setText(sp.getString("txtHeight", "25"))
        binding.txtGap.setText(sp.getString("txtGap", "3"))
        binding.txtTerminal.setText(sp.getString("txtTerminal", null))
    }

    override fun onPause() {
        super.onPause()
        // Empty fields are saved as empty strings, not removed, so on the next visit they restore
        // as empty rather than falling back to the defaults above.
        val e = App.getSharedPreferences(TAG).edit()
        e.putBoolean("rbtnBth", binding.rbtnBth.isChecked)
        e.putBoolean("rbtnEth", binding.rbtnEth.isChecked)
        e.putBoolean("rbtnUsb", binding.rbtnUsb.isChecked)
        e.putString("txtBth", binding.txtBth.text.toString())
        e.putString("txtIp", binding.txtIp.text.toString())
        e.putString("txtUsb", binding.txtUsb.text.toString())
        e.putString("txtDpi", binding.txtDpi.text.toString())
        e.putString("txtWidth", binding.txtWidth.text.toString())
        e.putString("txtHeight", binding.txtHeight.text.toString())
        e.putString("txtGap", binding.txtGap.text.toString())
        e.putString("txtTerminal", binding.txtTerminal.text.toString())
        e.apply()
    }

    /**
     * Hides all three connection layouts before showing the requested one, so exactly one is
     * visible when it is one of them.
     */
    fun enableRgrupConn(layout: ViewGroup) {
        binding.layoutBth.visibility = View.GONE
        binding.layoutEth.visibility = View.GONE
        binding.layoutUsb.visibility = View.GONE
        layout.visibility = View.VISIBLE
    }

    fun enableRgrupPrinterMode(dpi: Boolean, w: Boolean, h: Boolean, gap: Boolean) {
        var visible = if (dpi) View.VISIBLE else View.GONE
        binding.txtDpiLayout.visibility = visible

        visible = if (w) View.VISIBLE else View.GONE
        binding.txtWidthLayout.visibility = visible

        visible = if (h) View.VISIBLE else View.GONE
        binding.txtHeightLayout.visibility = visible

        visible = if (gap) View.VISIBLE else View.GONE
        binding.layoutGap.visibility = visible

        visible = if (dpi) View.VISIBLE else View.GONE
        binding.btnTest.visibility = visible
    }

    /*
     * ACTIONS
     */
    fun btnSelectBthOnClick(v: View) {
        val intent = Intent(this, SelectDispositivoBT::class.java)
        // Request codes 910 and 920 must match the cases in onActivityResult.
        startActivityForResult(intent, 910)
    }

    fun btnSelectUsbOnClick(v: View) {
        val intent = Intent(this, SelectDispositivoUsb::class.java)
        startActivityForResult(intent, 920)
    }

    /**
     * The picker returns ADDR and NAME extras. The field shows them as "name (addr)", and
     * newSocket passes that whole text to MBthPrinter.of.
     */
    fun handleMacAddr(data: Intent) {
        val addr = data.getStringExtra("ADDR")
        val name = data.getStringExtra("NAME")

        binding.txtBth.setText(name + " (" + addr + ")")

        // Asks the platform to pair with the chosen device. Any exception, such as getRemoteDevice
        // rejecting an invalid address, is only printed, and the field keeps its new text.
        try {
            val manager = BluetoothAdapter.getDefaultAdapter()
            if (manager != null) {
                val device = manager.getRemoteDevice(addr)
                device?.createBond()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun handleUsb(data: Intent) {
        // Missing extras read as 0. For example, VID 1155 and PID 22336 display as "VID:1155
        // PID:22336", and newSocket passes that text to MUsbPrinter.of.
        val vid = data.getIntExtra("VID", 0)
        val pid = data.getIntExtra("PID", 0)
        binding.txtUsb.setText("VID:$vid PID:$pid")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results, and results without data, are ignored. Codes other than 910 and 920
        // go to the superclass.
        when (requestCode) {
            910 -> if (resultCode == RESULT_OK && data != null) {
                handleMacAddr(data)
            }
            920 -> if (resultCode == RESULT_OK && data != null) {
                handleUsb(data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /*
     * HELPERS
     */
    @Throws(Exception::class)
    fun newSocket(): PrinterSocket {
        // The radios are checked in Bluetooth, Ethernet, USB order. Only the Ethernet branch
        // rejects an empty field here. Exceptions from this method are raised inside the task and
        // show up as an ERROR snack.
        if (binding.rbtnBth.isChecked)
            return MBthPrinter.of(binding.txtBth.text.toString())
        else if (binding.rbtnEth.isChecked) {
            return if (Strings.isEmpty(binding.txtIp.text))
                throw IllegalArgumentException("Connection not defined")
            else
                EthernetPrinter(binding.txtIp.text.toString())
        } else if (binding.rbtnUsb.isChecked)
            return MUsbPrinter.of(binding.txtUsb.text.toString())
        else
            throw Exception("Printer socket option not found")
    }

    private fun testPrinter() {
        Log.d(TAG, "testPrinter")
        snack(getString(R.string.lbl_test_printer))
        // The connection and size settings are copied into the template, which prints the image
        // itself; newSocket is not used on this path.
        val t = T2bTemplate()
        // printerType: 0 = bluetooth, 1 = ethernet, 2 = usb
        if (binding.rbtnBth.isChecked) {
            t.printerType = 0
            t.printerBth = binding.txtBth.text.toString()
        } else if (binding.rbtnEth.isChecked) {
            t.printerType = 1
            t.printerIp = binding.txtIp.text.toString()
        } else if (binding.rbtnUsb.isChecked) {
            t.printerType = 2
            t.printerUsb = binding.txtUsb.text.toString()
        }

        // printerMode: 1 = label, 2 = receipt
        if (binding.rbtnLabelMode.isChecked) {
            t.printerMode = 1
        } else if (binding.rbtnReceiptMode.isChecked) {
            t.printerMode = 2
        }

        // These fields are parsed on the calling thread before the task starts. The gap value is
        // read even when the gap option is off.
        t.dpi = Convert.toInt(binding.txtDpi.text.toString())
        t.w = Convert.toFloat(binding.txtWidth.text.toString())
        t.h = Convert.toFloat(binding.txtHeight.text.toString())

        t.isGap = binding.rbtnGap.isChecked
        t.gap = Convert.toFloat(binding.txtGap.text.toString())

        runTask(object : Task<Boolean?> {
            override fun doInBackground(): Boolean? {
                // Only label mode gets this ZPL suffix appended after the image.
                if (t.printerMode == 1) {
                    t.suffix = "^XA ^PON ^XZ"
                }

                val image = ImageUtil.decodeResource(R.mipmap.logo)
                t.printImages(SingleImage(image))

                return true
            }
        })
    }

    /**
     * The command is followed by suffix, CRLF by default; passing an empty suffix sends the
     * command alone.
     */
    private fun sendCommand(tag: String, command: String, suffix: String = "\r\n") {
        Log.d(TAG, "sendCommand:$command")
        snack(tag)
        runTask(object : Task<Boolean?> {
            override fun doInBackground(): Boolean? {
                // The socket is built inside the task, so a bad selection is reported as an error
                // snack. Because it is created before the try, a failure here leaves nothing to
                // close.
                val socket = newSocket()
                try {
                    socket.open(4000)
                    socket.writeString(command)
                    if (Strings.isNotEmpty(suffix)) {
                        socket.writeString(suffix)
                    }
                    return true
                } finally {
                    socket.close(250)
                }
            }
        })
    }

    /*
     * TASK
     */
    fun runTask(task: Task<Boolean?>) {
        // On success the snack shows "Success" with an OK action. On failure the stack trace is
        // printed and the exception message is shown.
        AsyncTask<Boolean?> { task.doInBackground() }
            .then(
                { snack("Success", true) },
                {
                    it.printStackTrace()
                    snack("ERROR: ${it.message}", true)
                }
            )
    }

    /**
     * The snackbar stays up until it is replaced or dismissed. When ok is true, an OK action with
     * an empty listener is added; tapping it dismisses the bar. When ok is false, passing null
     * removes the action, so progress messages show no button.
     */
    fun snack(msg: String, ok: Boolean = false) {
        if (snackbar == null) {
            snackbar = Snackbar.make(binding.scrollView, msg, Snackbar.LENGTH_INDEFINITE)
        } else {
            snackbar?.setText(msg)
            snackbar?.setDuration(Snackbar.LENGTH_INDEFINITE)
        }

        if (ok) {
            snackbar?.setAction(R.string.action_ok) { }
        } else {
            snackbar?.setAction(R.string.action_ok, null)
        }
        snackbar?.show()
    }

    /*
     * MENU
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_tools, menu)
        // Sets the action bar title and enables the up arrow, which onOptionsItemSelected handles
        // as android.R.id.home.
        val ab = supportActionBar!!
        ab.setDisplayHomeAsUpEnabled(true)
        ab.setTitle(R.string.lbl_tools)
        MenuCompat.setGroupDividerEnabled(menu, true)
        return true
    }

    /**
     * Each menu item sends one fixed TSPL, ZPL or language-switch command through sendCommand, and
     * home closes the screen. Handled items return true; any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.action_info_tspl -> {
                sendCommand(getString(R.string.lbl_print_conf_tspl), "SELFTEST")
            }
            R.id.action_info_zpl -> {
                sendCommand(getString(R.string.lbl_print_conf_zpl), "~WC")
            }
            R.id.action_init_tspl -> {
                sendCommand(getString(R.string.lbl_init_tspl), "INITIALPRINTER")
            }
            R.id.action_set_epl -> {
                sendCommand(getString(R.string.lbl_set_epl_lang), "! U1 setvar \"device.languages\" \"line_print\"")
            }
            R.id.action_set_zpl -> {
                sendCommand(getString(R.string.lbl_set_zpl_lang), "! U1 setvar \"device.languages\" \"zpl\"")
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

}

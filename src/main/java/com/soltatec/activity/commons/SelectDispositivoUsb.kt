/*
 * Reads the attached USB devices once from MUsbPrinter and labels each one with its product name
 * and the printerUsb text for its vendor and product ids. It returns the ids of the tapped device.
 * The labels are mapped from the same list in the same order, so a list position indexes both.
 */
package com.soltatec.activity.commons

import android.content.Intent
import android.hardware.usb.UsbDevice
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.utils.printer.MUsbPrinter

/**
 * Lists the attached USB devices; a tap returns RESULT_OK with the Int extras "VID" and "PID".
 */
class SelectDispositivoUsb : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_dispositivo)
        setTitle(R.string.select_usb_device)

        // A null map from devices() gives an empty list, and the empty view then shows the
        // no-USB-devices text.
        val devices: List<UsbDevice> = MUsbPrinter.devices()?.values?.toList() ?: emptyList()
        val labels = devices.map {
            // productName may be null, and the system's deviceName is the fallback, so every row
            // has a first line.
            val name = it.productName ?: it.deviceName
            "$name\n" + MUsbPrinter.printerUsb(it.vendorId, it.productId)
        }

        val empty = findViewById<TextView>(R.id.txtEmpty)!!
        empty.setText(R.string.no_usb_devices)
        val list = findViewById<ListView>(R.id.listDevices)!!
        list.emptyView = empty
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, labels)
        // The list is read only once in onCreate, so devices attached or removed while this screen
        // is open do not appear or disappear.
        list.setOnItemClickListener { _, _, position, _ ->
            val device = devices[position]
            setResult(RESULT_OK, Intent()
                .putExtra("VID", device.vendorId)
                .putExtra("PID", device.productId))
            finish()
        }
    }
}

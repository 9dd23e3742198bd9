/*
 * Fills a BluetoothList adapter from MBthPrinter's bonded devices, sorts it, and returns the
 * tapped device to the caller before finishing. The empty view shows the no-devices text whenever
 * the adapter holds nothing, which includes the case of a refused Bluetooth permission.
 */
package com.soltatec.activity.commons

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.components.BluetoothList
import com.soltatec.utils.printer.MBthPrinter

/**
 * Lists the bonded Bluetooth devices; a tap returns RESULT_OK with the extras "ADDR" and "NAME".
 */
class SelectDispositivoBT : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_dispositivo)
        setTitle(R.string.select_bluetooth_device)

        val adapter = BluetoothList(this)
        val empty = findViewById<TextView>(R.id.txtEmpty)!!
        empty.setText(R.string.no_bonded_devices)
        val list = findViewById<ListView>(R.id.listDevices)!!
        list.emptyView = empty
        list.adapter = adapter
        // Both extras come from the adapter item at the tapped position. A device can report a
        // null name, in which case the "NAME" extra is null.
        list.setOnItemClickListener { _, _, position, _ ->
            val device = adapter.getItem(position)
            setResult(RESULT_OK, Intent()
                .putExtra("ADDR", device.address)
                .putExtra("NAME", device.name))
            finish()
        }

        try {
            adapter.setItems(MBthPrinter.getBondedDevices().toList())
            // Sorting runs after setItems, on the list just set; it is skipped if getBondedDevices
            // throws.
            adapter.sort()
        } catch (e: SecurityException) {
            // Without the Bluetooth permission the list stays empty.
            e.printStackTrace()
        }
    }
}

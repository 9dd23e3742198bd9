/*
 * Supplies list rows for Bluetooth devices, each showing the name, the address and an
 * accent-tinted icon picked from the device class. classToIcon first compares the full device
 * class against three fixed lists and a printer value. Only if none of those match does it fall
 * back to the major class, so an exact match always decides first. Devices without a name are
 * shown, and sorted, as "Unknown". Each row view carries a Holder in its tag for bindView to
 * reuse.
 */
package com.soltatec.components

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.soltatec.R

import juno.util.Strings

class BluetoothList : BaseList<BluetoothDevice> {

    /**
     * Exact device-class values matched by isDeviceClass. The three lists are checked in
     * declaration order, so the first list that holds a value decides the icon.
     */
    val CLASS_COMPUTER = arrayOf(0x0104, 0x010C, 0x0108)
    val CLASS_PHONE = arrayOf(0x0204, 0x020C, 0x0200)
    val CLASS_AUDIOVIDEO = arrayOf(0x0434, 0x0420, 0x0408, 0x0418, 0x0428, 0x0414, 0x0410, 0x041C, 0x0424, 0x042C,
            0x0430, 0x0440, 0x043C, 0x0448, 0x0438, 0x0404, 0x0400)

    constructor(context: Context?) : super(context) {

    }

    override fun newView(parent: ViewGroup?): View {
        val view = inflater.inflate(R.layout.list_item, parent, false)
        view.tag = Holder(view)
        return view
    }

    override fun bindView(position: Int, v: View, itemData: BluetoothDevice) {
        val holder = v.tag as Holder

        // The same fallback label that sort uses, so unnamed devices are shown and ordered under
        // one name.
        val name = if (Strings.isEmpty(itemData.name)) "Unknown" else itemData.name

        holder.title.text = name
        holder.dexcription.text = itemData.address
        // bluetoothClass may be null, and classToIcon maps that case to the generic Bluetooth
        // icon.
        val drawable = AppCompatResources.getDrawable(context, classToIcon(itemData.bluetoothClass))

        drawable?.let {
            DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.colorAccent))
            holder.icon.setImageDrawable(it)
        }
    }

    fun classToIcon(bluetoothClass: BluetoothClass?) : Int {
        // A null class skips every check and gets the generic Bluetooth icon.
        if (bluetoothClass == null)
            return R.drawable.ic_action_bluetooth_light
        val deviceClass = bluetoothClass.deviceClass
        if (isDeviceClass(CLASS_COMPUTER, deviceClass))
            return R.drawable.ic_action_pc_light
        if (isDeviceClass(CLASS_PHONE, deviceClass))
            return R.drawable.ic_action_phone_light
        if (isDeviceClass(CLASS_AUDIOVIDEO, deviceClass))
            return R.drawable.ic_action_audiovideo_light
        if (deviceClassIsPrinter(deviceClass))
            return R.drawable.ic_action_print_light
        // Reached only when no exact value matched. For example, an unlisted device class in the
        // NETWORKING major class gets the eth icon, and any unmapped major class gets the help
        // icon.
        when (bluetoothClass.majorDeviceClass) {
            BluetoothClass.Device.Major.MISC -> return R.drawable.ic_action_misc_light
            BluetoothClass.Device.Major.COMPUTER -> return R.drawable.ic_action_pc_light
            BluetoothClass.Device.Major.PHONE -> return R.drawable.ic_action_phone_light
            BluetoothClass.Device.Major.NETWORKING -> return R.drawable.ic_action_eth_light
            BluetoothClass.Device.Major.AUDIO_VIDEO -> return R.drawable.ic_action_audiovideo_light
            BluetoothClass.Device.Major.PERIPHERAL -> return R.drawable.ic_action_port_light
            BluetoothClass.Device.Major.IMAGING -> return R.drawable.ic_action_image_light
            BluetoothClass.Device.Major.TOY -> return R.drawable.ic_action_toy_light
            BluetoothClass.Device.Major.HEALTH -> return R.drawable.ic_action_favorite_light
            BluetoothClass.Device.Major.UNCATEGORIZED -> return R.drawable.ic_action_help_light
            else -> return R.drawable.ic_action_help_light
        }
    }

    /**
     * Scans the small array in order, returning true at the first equal entry and false if none
     * matches.
     */
    private fun isDeviceClass(deviceClassArray : Array<Int>,  deviceClass: Int) : Boolean {
        for (n in deviceClassArray) {
            if (n == deviceClass)
                return true
        }
        return false
    }

    fun sort() {
        // Orders by String.compareTo, so sorting is case-sensitive and follows character codes. A
        // null name is compared as "Unknown".
        this.sort(
                Comparator<BluetoothDevice>
                { d1, d2 -> (d1.name ?: "Unknown").compareTo(d2.name ?: "Unknown") })
    }

    // 0x0680: imaging device of the printer kind
    fun deviceClassIsPrinter(deviceClass: Int) : Boolean {
        // Checked after the three lists and before the major-class fallback.
        return deviceClass == 0x0680
    }

    class Holder(convertView: View) {
        val title = convertView.findViewById<TextView>(R.id.title)
        val dexcription = convertView.findViewById<TextView>(R.id.dexcription)
        val icon = convertView.findViewById<ImageView>(R.id.icon)
    }

}

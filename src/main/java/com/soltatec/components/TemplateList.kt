/*
 * Binds T2bTemplate items to template rows through BaseList, keeping the row's views in a Holder
 * stored as the tag. A row shows the name, a size line chosen by printerMode, and, when a path is
 * set, an HTML-styled summary of folder, file name, extension and post-processing action. A footer
 * shows the printer name with an icon for its connection type. isSelectList decides whether the
 * path text and its icon show, and setSelectListMode changes it and rebinds. The row switch is
 * kept hidden, and onClickListener forwards to an optional OnSwitchListener.
 */
package com.soltatec.components

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.soltatec.R
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.Format
import juno.util.Strings
import java.io.File

class TemplateList(context: Context) : BaseList<T2bTemplate>(context) {
    /**
     * Defaults to true and is read on every bind.
     */
    var isSelectList: Boolean = true
    var onSwitchListener: OnSwitchListener? = null

    override fun newView(parent: ViewGroup): View {
        val res = inflater.inflate(R.layout.list_item_template, parent, false)
        res.tag = Holder(res)

        return res
    }

    override fun bindView(position: Int, v: View, item: T2bTemplate) {
        val holder = v.tag as Holder

        holder.name.text = item.name

        val builder = StringBuilder()

        // Mode 1 gives "Label: " plus width, " * ", height and " mm"; mode 2 gives "Receipt: "
        // plus width and " mm"; 0 leaves the line empty; any other nonzero mode shows width and "
        // mm" with no prefix.
        if (item.printerMode != 0) {
            if (item.printerMode == 1) {
                builder.append("Label: ")
            }
            if (item.printerMode == 2) {
                builder.append("Receipt: ")
            }
            builder.append(Format.fmm(item.w))

            if (item.printerMode == 1) {
                builder.append(" * ")
                builder.append(Format.fmm(item.h))
            }
            builder.append(" mm")
        }

        // Set even when empty so a reused row loses the previous size text.
        holder.size.text = builder

        val si = item.serviceInfo

        if (Strings.isNotEmpty(si.path)) {
            val path = StringBuilder()

            // A whitespace-only path passes the emptiness check above but appends no folder or
            // separator.
            if (!Strings.isBlank(si.path)) {
                path.append(si.path).append(File.separatorChar)
            }
            if (Strings.isNotEmpty(si.lookFileName)) {
                // The file name is shown in grey code style with a leading '#'.
                path.append("<code><font color='gray'>#").append(si.lookFileName).append("</font></code>")
            }

            path.append(" <code><font color='blue'>")
            path.append(si.lookFileExt)
            path.append("</font></code>")

            // Action 0 appends a red "delete", action 1 appends the new extension in grey, and any
            // other value appends nothing after the extension.
            if (si.postProccesingFieAction == 0) {
                path.append(" > <code><font color='red'>")
                path.append("delete")
                path.append("</font></code>")
            } else if (si.postProccesingFieAction == 1) {
                path.append(" > <code><font color='gray'>")
                path.append(si.postChangeExt)
                path.append("</font></code>")
            }

            holder.center.text = Html.fromHtml(path.toString())

            // Both branches set visibility because rows are reused across modes.
            if (isSelectList) {
                holder.center.visibility = View.VISIBLE
                holder.iconCenter.visibility = View.VISIBLE
            } else {
                holder.center.visibility = View.GONE
                holder.iconCenter.visibility = View.GONE
            }

            holder.layoutPath.visibility = View.VISIBLE
        } else {
            holder.layoutPath.visibility = View.GONE
        }

        val printerName = item.printername()

        // Without a printer name the footer shows the error icon and the placeholder string.
        if (Strings.isEmpty(printerName)) {
            holder.iconFooter.setImageResource(R.drawable.ic_action_error_light)
            holder.footer.text = context.getString(R.string.undefined_printer)
        } else {
            holder.footer.text = printerName

            // Types 0, 1 and 2 choose the Bluetooth, Ethernet and USB icons.
            if (item.printerType == 0) {
                holder.iconFooter.setImageResource(R.drawable.ic_action_bluetooth_light)
            }
            if (item.printerType == 1) {
                holder.iconFooter.setImageResource(R.drawable.ic_action_eth_light)
            }
            if (item.printerType == 2) {
                holder.iconFooter.setImageResource(R.drawable.ic_action_usb_light)
            }

        }

        // Hidden on every bind, whatever the mode.
        holder.sw.visibility = View.GONE
    }

    fun setSelectListMode(enabled: Boolean) {
        isSelectList = enabled
        // Invalidating makes the list rebind its rows so the new visibility applies.
        notifyDataSetInvalidated()
    }

    fun onClickListener(obj: T2bTemplate, isChecked: Boolean) {
        // Does nothing when no listener is set.
        if (onSwitchListener != null) {
            onSwitchListener?.onClickListener(obj, isChecked)
        }
    }

    interface OnSwitchListener {
        fun onClickListener(obj: T2bTemplate, isChecked: Boolean)
    }

    class Holder(convertView: View) {
        val name: TextView = convertView.findViewById(R.id.txtName)
        val size: TextView = convertView.findViewById(R.id.txtSize)
        val center: TextView = convertView.findViewById(R.id.txtCenter)
        val iconCenter: ImageView = convertView.findViewById(R.id.iconCenter)
        val footer: TextView = convertView.findViewById(R.id.txtFooter)
        val iconFooter: ImageView = convertView.findViewById(R.id.iconFooter)
        val sw: Switch = convertView.findViewById(R.id.sw)
        val layoutPath = convertView.findViewById<LinearLayout>(R.id.layoutPath)
    }
}

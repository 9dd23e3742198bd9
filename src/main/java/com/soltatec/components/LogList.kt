/*
 * Binds T2bLog entries to log rows through BaseList's newView and bindView, keeping the row's text
 * views in a Holder stored as the view's tag. bindView shows a time label, the entry type and the
 * message, and colours the type by its exact value. fechaTag turns a timestamp into a relative
 * label for dates in the current month and falls back to a clock time or a short date.
 */
package com.soltatec.components

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.soltatec.R
import com.soltatec.model.T2bLog
import juno.util.Dates
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class LogList(context: Context) : BaseList<T2bLog>(context) {

    override fun newView(parent: ViewGroup?): View {
        val res = inflater.inflate(R.layout.list_item_log, parent, false)
        // bindView casts the tag back to Holder, so every row it binds must come from here.
        res.tag = Holder(res)

        return res
    }

    override fun bindView(position: Int, view: View, item: T2bLog) {
        val holder = view.tag as Holder

        // The Date constructor reads datetime as milliseconds since the epoch.
        holder.txtDateTime.text = fechaTag(Date(item.datetime))
        holder.txtType.text = item.type
        holder.txtMessage.text = item.message

        // Exact, case-sensitive comparison; any other type, null included, falls through to black.
        if (item.type == "Success") {
            holder.txtType.setTextColor(context.resources.getColor(R.color.verde))
        } else if (item.type == "Error") {
            holder.txtType.setTextColor(context.resources.getColor(R.color.rojo))
        } else if (item.type == "Log") {
            holder.txtType.setTextColor(context.resources.getColor(R.color.azul))
        } else {
            holder.txtType.setTextColor(context.resources.getColor(R.color.black))
        }
    }

    // Relative label for recent dates within the current month, short date otherwise
    fun fechaTag(date: Calendar): String {
        val ahora = Calendar.getInstance()

        val diffMs = ahora.timeInMillis - date.timeInMillis

        // A change of month or year always gives the short date, so an entry from the last day of
        // the previous month shows as dd/MM/yyyy rather than "Yesterday".
        if (ahora.get(Calendar.YEAR) != date.get(Calendar.YEAR) || ahora.get(Calendar.MONTH) != date.get(Calendar.MONTH)) {
            return fechaCorta(date)
        } else if (ahora.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
            // The conversions truncate: 2 h 40 min ago gives "2 Hr", and 45 s ago gives hours 0
            // and minutes 0, so "45 Sec".
            val hours = TimeUnit.MILLISECONDS.toHours(diffMs)
            if (hours == 0L) {
                val mins = TimeUnit.MILLISECONDS.toMinutes(diffMs)
                return if (mins == 0L) {
                    TimeUnit.MILLISECONDS.toSeconds(diffMs).toString() + " Sec"
                } else {
                    mins.toString() + " Min"
                }
            } else if (hours < 4L) {
                return hours.toString() + " Hr"
            } else {
                // Entries from the same day that are 4 or more hours old show their clock time.
                return horaLarga(date)
            }
        }

        // A plain day-of-month difference, which is valid because month and year already match:
        // today the 10th and the entry on the 3rd gives 7, so "7 Day(s)"; 8 or more gives the
        // short date.
        val days = ahora.get(Calendar.DAY_OF_MONTH) - date.get(Calendar.DAY_OF_MONTH)
        if (days == 1) {
            return "Yesterday"
        } else if (days < 8) {
            return days.toString() + " Day(s)"
        }

        return fechaCorta(date)
    }

    fun fechaTag(time: Date): String {
        // Wraps the Date in a Calendar in the default time zone so the Calendar overload can
        // compare its fields.
        val date = Calendar.getInstance()
        date.time = time
        return fechaTag(date)
    }

    fun fechaCorta(date: Calendar) = Dates.format("dd/MM/yyyy", date)
    fun horaLarga(date: Calendar) = Dates.format("hh:mm:ss aa", date)

    class Holder(convertView: View) {
        val txtDateTime = convertView.findViewById<TextView>(R.id.txtDateTime)
        val txtType = convertView.findViewById<TextView>(R.id.txtType)
        val txtMessage = convertView.findViewById<TextView>(R.id.txtMessage)
    }
}

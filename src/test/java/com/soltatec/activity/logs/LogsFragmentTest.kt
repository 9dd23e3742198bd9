/*
 * Checks the logs tab of DashboardActivity. Entries appear newest first, and error rows are
 * coloured red with a seconds-ago time. The Log, Error and Success checkboxes each toggle their
 * type in the list.
 */
package com.soltatec.activity.logs

import android.os.Looper
import android.widget.*
import com.google.android.material.tabs.TabLayout
import com.soltatec.R
import com.soltatec.activity.DashboardActivity
import com.soltatec.model.T2bLog
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogsFragmentTest {
    @Test
    fun showsNewestFirstAndFiltersByType() {
        T2bLog.create(T2bLog.SUCCESS, "printed")
        T2bLog.create(T2bLog.LOG, "watching")
        T2bLog.create(T2bLog.ERROR, "no printer")
        Robolectric.buildActivity(DashboardActivity::class.java).setup().use { c ->
            val a = c.get()
            // Tab index 2 holds the logs list; idling lets the fragment load it.
            a.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            val list = a.findViewById<ListView>(R.id.listView)
            fun msgs() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as T2bLog).message }
            // The logs were created as printed, watching, no printer, so newest first reverses
            // that order.
            assertEquals(listOf("no printer", "printed"), msgs()) // Log starts unchecked
            val row = list.adapter.getView(0, null, list)
            // Row 0 is the ERROR entry, whose type text uses the rojo colour.
            assertEquals(a.getColor(R.color.rojo), row.findViewById<TextView>(R.id.txtType).currentTextColor)
            assertTrue(row.findViewById<TextView>(R.id.txtDateTime).text.endsWith(" Sec"))

            a.findViewById<CheckBox>(R.id.chckbLog).performClick()
            assertEquals(listOf("no printer", "watching", "printed"), msgs())
            a.findViewById<CheckBox>(R.id.chckbError).performClick()
            a.findViewById<CheckBox>(R.id.chckbSuccess).performClick()
            // Unchecking Error and Success leaves only the LOG entry.
            assertEquals(listOf("watching"), msgs())
        }
    }
}

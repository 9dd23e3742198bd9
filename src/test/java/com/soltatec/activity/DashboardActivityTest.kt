/*
 * Runs the dashboard under Robolectric. On setup it must start PermissionsActivity for a result
 * and show four tabs, each swapping its matching fragment into the container. The templates tab
 * must also add its menu item. A second test checks that an empty permission result makes
 * PermissionsActivity finish as cancelled.
 */
package com.soltatec.activity

import android.app.Activity
import android.os.Looper
import com.google.android.material.tabs.TabLayout
import com.soltatec.R
import com.soltatec.activity.apps.AppsFragment
import com.soltatec.activity.commons.PermissionsActivity
import com.soltatec.activity.logs.LogsFragment
import com.soltatec.activity.more.MoreFragment
import com.soltatec.activity.template.TemplatesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    @Test
    fun startsAsksPermissionsAndOpensEachTab() {
        // setup takes the activity through create, start and resume; use closes the controller
        // afterwards.
        Robolectric.buildActivity(DashboardActivity::class.java).setup().use { controller ->
            val activity = controller.get()

            // The permission request goes through PermissionsActivity with request code 5.
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(PermissionsActivity::class.java.name, started.intent.component!!.className)
            assertEquals(5, started.requestCode)

            val tabs = activity.findViewById<TabLayout>(R.id.tabs)
            // Four tabs, in the same order as the expected list.
            assertEquals(4, tabs.tabCount)
            val expected = listOf(AppsFragment::class.java, TemplatesFragment::class.java,
                LogsFragment::class.java, MoreFragment::class.java)
            // Last to first, so the first tab is also opened by a click and not only at start.
            for (i in expected.indices.reversed()) {
                tabs.getTabAt(i)!!.select()
                // Fragment transactions are posted to the main looper; idle runs them before the
                // container is checked.
                shadowOf(Looper.getMainLooper()).idle()
                val fragment = activity.supportFragmentManager.findFragmentById(R.id.container)!!
                assertEquals(expected[i], fragment.javaClass)
                // Fails with the fragment's class name if its view is attached but not shown.
                assertTrue(expected[i].simpleName, fragment.requireView().isShown)
            }
            // The templates tab adds its menu to the action bar.
            tabs.getTabAt(1)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            // Rebuilds the options menu after the tab switch so that the fragment's items get
            // added.
            activity.invalidateOptionsMenu()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(shadowOf(activity).optionsMenu.findItem(R.id.action_import) != null)
        }
    }

    @Test
    fun interruptedPermissionRequestIsACancellation() {
        val a = Robolectric.buildActivity(PermissionsActivity::class.java).setup().get()
        // Empty permission and result arrays, as for an interrupted request, must finish the
        // activity with RESULT_CANCELED.
        a.onRequestPermissionsResult(7, arrayOf(), IntArray(0))
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
    }
}

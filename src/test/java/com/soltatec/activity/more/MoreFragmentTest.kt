/*
 * Checks the More tab of DashboardActivity. Its labels should start AboutActivity,
 * LicenciaActivity, WebPrintConfigActivity and the system app-details settings for this package.
 * The About screen should show the app name and version.
 */
package com.soltatec.activity.more

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.soltatec.R
import com.soltatec.activity.DashboardActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreFragmentTest {
    @Test
    fun opensAboutLicenceWebPrintAndPermissions() {
        Robolectric.buildActivity(DashboardActivity::class.java).setup().use { c ->
            val a = c.get()
            shadowOf(a).nextStartedActivity // the permission request
            // Tab index 3 is the More tab.
            a.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            // Clicks a view and pops the intent it started, so each call sees only its own launch.
            fun click(id: Int): Intent { a.findViewById<View>(id).performClick(); return shadowOf(a).nextStartedActivity }
            val about = click(R.id.lblAbout)
            assertEquals(LicenciaActivity::class.java.name, click(R.id.lblLicense).component!!.className)
            assertEquals(WebPrintConfigActivity::class.java.name, click(R.id.lblWebprint).component!!.className)
            val perms = click(R.id.lblPermissions)
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, perms.action)
            // The settings intent targets this app through a package: URI.
            assertEquals("package:com.soltatec", perms.dataString)

            // The captured About intent is launched to check the app name and the versionName from
            // the package manager, shown after a v: prefix.
            Robolectric.buildActivity(AboutActivity::class.java, about).setup().use { ac ->
                val ab = ac.get()
                assertEquals(ab.getString(R.string.app_name), ab.findViewById<TextView>(R.id.txtAppName).text.toString())
                val version = ab.packageManager.getPackageInfo(ab.packageName, 0).versionName
                assertEquals("v: $version", ab.findViewById<TextView>(R.id.txtAppVersion).text.toString())
            }
        }
    }
}

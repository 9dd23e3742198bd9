/*
 * Builds the tab strip in onCreate and swaps one new fragment into the container for each
 * selection. The selected index is saved under "tab" and read back after recreation. The
 * permission check runs only on a fresh start; its result comes back through onActivityResult,
 * which offers a retry snackbar when the request is refused. TemplateService is started on every
 * onCreate, recreations included.
 */
package com.soltatec.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.soltatec.App
import com.soltatec.R
import com.soltatec.activity.apps.AppsFragment
import com.soltatec.activity.commons.PermissionsActivity
import com.soltatec.activity.logs.LogsFragment
import com.soltatec.activity.more.MoreFragment
import com.soltatec.activity.template.TemplatesFragment
import com.soltatec.service.template.TemplateService

/**
 * Launcher: four tabs (apps, templates, logs, more) shown one at a time in the container, and the
 * runtime permission request through PermissionsActivity (request code 5).
 */
class DashboardActivity : AppCompatActivity() {

    val TAG = "DashboardActivity"

    private lateinit var tabs: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        tabs = findViewById<TabLayout>(R.id.tabs)!!
        tabs.addTab(tabs.newTab().setText(R.string.tab_apps))
        tabs.addTab(tabs.newTab().setText(R.string.tab_templates))
        tabs.addTab(tabs.newTab().setText(R.string.tab_logs))
        tabs.addTab(tabs.newTab().setText(R.string.tab_more))

        // After a recreation the fragment manager restores the shown fragment by itself.
        val selected = savedInstanceState?.getInt("tab", 0) ?: 0
        // Runs before the listener is attached, so restoring the tab index does not also replace
        // the fragment the fragment manager has already restored.
        tabs.getTabAt(selected)?.select()
        // On a fresh start nothing has been restored, so the fragment for the selected index (0,
        // AppsFragment) is shown explicitly.
        if (savedInstanceState == null) showTab(selected)

        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Each selection creates a new fragment instance that replaces whatever is in the
            // container.
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Only on a fresh start, so a rotation does not repeat the request.
        if (savedInstanceState == null) PermissionsActivity().check(this)
        // Folder auto-print and the LAN ports run in this service from the app's start.
        App.startService(this, Intent(this, TemplateService::class.java))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // If no tab is selected this stores -1. getTabAt(-1) then returns null in onCreate, and no
        // tab is re-selected.
        outState.putInt("tab", tabs.selectedTabPosition)
    }

    fun showTab(position: Int) {
        Log.d(TAG, "showTab($position)")
        // Any index outside 1..3, including 0 and -1, falls through to AppsFragment.
        val fragment: Fragment = when (position) {
            1 -> TemplatesFragment()
            2 -> LogsFragment()
            3 -> MoreFragment()
            else -> AppsFragment()
        }
        // commit schedules the replacement rather than running it at once. Committing after the
        // state has been saved throws IllegalStateException.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes go to the superclass, so requests made by fragments still get their
        // results.
        if (requestCode == 5) {
            Log.d(TAG, "permissions result: $resultCode")
            // A refused or cancelled request leaves an indefinite snackbar whose action runs the
            // same check again.
            if (resultCode != RESULT_OK) {
                Snackbar.make(findViewById<View>(R.id.container)!!, R.string.necessary_permissions, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.permissions_retry) { PermissionsActivity().check(this) }
                    .show()
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}

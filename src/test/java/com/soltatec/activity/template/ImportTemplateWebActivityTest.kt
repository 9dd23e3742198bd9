/*
 * Drives the template import screen end to end under Robolectric, against a local
 * TemplatesServerStandIn that serves a temporary folder of .ttb files. The test opens the screen
 * from the Templates tab menu of the dashboard and waits for the folder groups to load. It then
 * checks rows by tapping, confirms with OK, and verifies the stored templates and the refreshed
 * dashboard list. Last, it reopens the screen against an unknown path and then a stopped server,
 * and expects an error dialog each time. TemplatesApi.BASE_URL is a shared static, so the test
 * saves it and puts it back afterwards.
 */
package com.soltatec.activity.template

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.soltatec.R
import com.soltatec.activity.DashboardActivity
import com.soltatec.api.TemplatesApi
import com.soltatec.api.ApiStandInTest
import com.soltatec.components.ExpandableList
import com.soltatec.model.T2bTemplate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.TemplatesServerStandIn
import java.io.File

/** Issue 15: Templates tab, menu Import, against the templates server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class ImportTemplateWebActivityTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Read when the test instance is built, before the test changes it, so stop can restore the
     * URL that other tests rely on.
     */
    val oldUrl = TemplatesApi.BASE_URL
    var server: TemplatesServerStandIn? = null

    /**
     * Runs after each test even when an assertion failed. server is null when the test already
     * stopped it, so stop is not called twice.
     */
    @After fun stop() { TemplatesApi.BASE_URL = oldUrl; server?.stop() }

    /**
     * Polls cond for up to 20 seconds. Between checks it drains the main looper and sleeps 20 ms,
     * so network work on other threads can finish and post back. The final assert reports what if
     * cond still fails.
     */
    fun idleUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what, cond())
    }

    /** A .ttb file: a JSON array of templates, each with its replacements. */
    fun ttb(dir: File, file: String, vararg names: String) = File(dir, file).apply {
        parentFile.mkdirs()
        // Each name n becomes a template with uuid u-n and two replacements, a-n to b-n and c to
        // d. The u- prefix lets the test pick out imported rows from any already in the database.
        writeText(names.joinToString(",", "[", "]") { """{"uuid":"u-$it","name":"$it","printerip":"127.0.0.1",
            "printerMode":1,"dpi":203,"w":50,"h":25,"isGap":true,"gap":3,"encoding":"UTF-8",
            "replacements":[{"target":"a-$it","replacement":"b-$it"},{"target":"c","replacement":"d"}]}""" })
    }

    @Test
    fun importsCheckedTemplatesFromTheTemplatesTab() {
        val folder = tmp.newFolder("pack")
        ttb(folder, "Etiquetas/labels.ttb", "Label A", "Label B")
        ttb(folder, "Tickets/tickets.ttb", "Ticket C")
        server = TemplatesServerStandIn(folder, 0)
        TemplatesApi.BASE_URL = server!!.baseUrl()
        // Deleting the session file forces a fresh login against this server instead of reusing a
        // token saved by an earlier test.
        ApiStandInTest.templatesSessionFile().delete()

        val dash = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        shadowOf(dash).nextStartedActivity // the permission request
        dash.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(dash).clickMenuItem(R.id.action_import))
        // Import is started for a result, so its intent comes from the for-result queue and is
        // later handed back through receiveResult.
        val started = shadowOf(dash).nextStartedActivityForResult
        assertEquals(ImportTemplateWebActivity::class.java.name, started.intent.component!!.className)

        // Only create runs at first, so the test can see the progress bar already visible before
        // the screen starts and loads.
        val controller = Robolectric.buildActivity(ImportTemplateWebActivity::class.java, started.intent).create()
        val screen = controller.get()
        val progress = screen.findViewById<View>(R.id.progressBar)
        assertEquals(View.VISIBLE, progress.visibility)
        controller.start().resume().visible()
        val (list, adapter) = screen.findViewById<ExpandableListView>(R.id.listView) to screen.listModelDirs
        // The two top-level folders of the pack become the two groups, so a count of 2 means
        // loading has finished.
        idleUntil("groups shown") { adapter.groupCount == 2 }
        assertEquals(View.GONE, progress.visibility)
        assertEquals(listOf("Etiquetas", "Tickets"), (0..1).map { (adapter.getGroup(it) as ExpandableList.Group).title })
        assertEquals(listOf("Label A", "Label B"), (adapter.getGroup(0) as ExpandableList.Group).childrens.map { it.title })
        list.expandGroup(0); list.expandGroup(1)
        shadowOf(Looper.getMainLooper()).idle()

        // Flat positions: 0 Etiquetas, 1 Label A, 2 Label B, 3 Tickets, 4 Ticket C.
        fun tap(pos: Int): Boolean {
            // getChildAt counts only visible rows, hence the shift by firstVisiblePosition. The
            // function returns the checkbox state after the click, so a second tap on the same row
            // unchecks it.
            val row = list.getChildAt(pos - list.firstVisiblePosition)
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos))
            return row.findViewById<CheckBox>(R.id.checkBox).isChecked
        }
        val btnOk = screen.findViewById<View>(R.id.btnOk).also { assertEquals(View.VISIBLE, it.visibility) }
        assertTrue(tap(1)); assertFalse(tap(1))
        btnOk.performClick(); assertFalse(screen.isFinishing) // nothing checked: the screen stays
        // Label A was toggled back off, so only Label B and Ticket C are checked and exactly these
        // two must be stored.
        assertTrue(tap(2)); assertTrue(tap(4))
        btnOk.performClick(); assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        val saved = T2bTemplate.dao().queryForAll().filter { it.uuid.startsWith("u-") }
        assertEquals(listOf("Label B", "Ticket C"), saved.map { it.name }.sorted())
        val t = saved.first { it.name == "Ticket C" }
        // The replacements travel with the template and keep their order from the file.
        assertEquals(listOf("a-Ticket C" to "b-Ticket C", "c" to "d"), t.replacements().map { it.target to it.replacement })

        // Handing the result back makes the dashboard reload its list. The list must now show both
        // imported names and not the unchecked one.
        shadowOf(dash).receiveResult(started.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        val names = dash.findViewById<ListView>(R.id.listView).let { l -> (0 until l.adapter.count).map { (l.adapter.getItem(it) as T2bTemplate).name } }
        assertTrue(names.toString(), names.containsAll(listOf("Label B", "Ticket C")) && "Label A" !in names)

        // A server that refuses (no such path) or can't be reached (stopped) shows the error dialog.
        val base = server!!.baseUrl()
        // On the first pass the server is up but the path is unknown. On the second pass the plain
        // base URL is used after the server is stopped. Each pass clears the session, so a login
        // is tried again.
        for (url in listOf(base + "nope/", base)) {
            if (url == base) server!!.stop()
            TemplatesApi.BASE_URL = url
            ApiStandInTest.templatesSessionFile().delete()
            val failing = Robolectric.buildActivity(ImportTemplateWebActivity::class.java).setup().get()
            // The progress bar hiding marks the end of loading; after that the latest dialog must
            // be the error, still showing.
            idleUntil("error dialog for $url") { failing.findViewById<View>(R.id.progressBar).visibility == View.GONE }
            (ShadowDialog.getLatestDialog() as AlertDialog).apply { assertTrue(isShowing); dismiss() }
        }
        // The server is already stopped, so clearing the field keeps the after-test step from
        // stopping it again.
        server = null
    }
}

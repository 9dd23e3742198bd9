/*
 * Drives SelectFileActivity on real files under external storage. It covers listing a folder,
 * entering and leaving subfolders, creating a folder through the menu dialog, browsing into a zip
 * and returning a picked file. It also checks that the app's own files directory is refused. Each
 * step acts on the live ListView, and the main looper is idled so queued work runs before the
 * asserts.
 */
package com.soltatec.activity.commons

import android.app.Activity
import android.content.*
import android.os.*
import android.view.ViewGroup
import android.widget.*
import androidx.appcompat.app.AlertDialog
import com.soltatec.R
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectFileActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Starts the picker at path in file-selection mode; setup() takes it through create, start and
     * resume.
     */
    private fun open(path: File) = Robolectric.buildActivity(SelectFileActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SelectFileActivity::class.java)
            .putExtra("EXTRA_DIRECTORY", path.toString()).putExtra("EXTRA_IS_SELECT_FILE", true)).setup()
    private fun names(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun newFolder(a: SelectFileActivity, name: String) {
        // Menu item 700 opens the new-folder dialog, and the dialog's name field is the first
        // child of its custom frame.
        shadowOf(a).clickMenuItem(700)
        (dialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(name)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun browsesCreatesFoldersOpensZipsAndPicksFiles() {
        val root = File(Environment.getExternalStorageDirectory(), "pick").apply { mkdirs() }
        File(root, "a.txt").writeText("a")
        File(root, "b").mkdir()
        ZipOutputStream(File(root, "c.zip").outputStream()).use { it.putNextEntry(ZipEntry("in.txt")); it.write(1) }
        open(root).use { c ->
            val a = c.get()
            val list = a.findViewById<ListView>(R.id.listView)
            // Folders are listed with a leading slash and ahead of files, so index 0 is the folder
            // b.
            assertEquals(listOf("/b", "a.txt", "c.zip"), names(list))
            list.performItemClick(null, 0, 0).also { assertEquals(File(root, "b"), a.mCurrentPath) }
            a.onBackPressed().also { assertEquals(root, a.mCurrentPath) }

            // An empty name creates no folder; a dialog asks for the required field instead.
            newFolder(a, "")
            assertEquals(a.getString(R.string.input_required_Field), dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
            newFolder(a, "new")
            assertTrue(File(root, "new") == a.mCurrentPath && a.mCurrentPath!!.isDirectory)
            a.onBackPressed()
            assertEquals(listOf("/b", "/new", "a.txt", "c.zip"), names(list))

            list.performItemClick(null, 3, 0) // the zip opens as a folder
            // Opening the zip finishes off the main thread. This polls up to 100 times, 20 ms
            // apart, until the current path leaves root.
            for (i in 0 until 100) { idle(); if (a.mCurrentPath != root) break; Thread.sleep(20) }
            assertNotEquals(root, a.mCurrentPath)
            assertEquals(listOf("in.txt"), names(list))
            list.performItemClick(null, 0, 0) // a file is returned
            assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
            // The chosen entry's full path comes back under EXTRA_DIRECTORY, together with
            // RESULT_OK.
            assertEquals(File(a.mCurrentPath, "in.txt").toString(), shadowOf(a).resultIntent.getStringExtra("EXTRA_DIRECTORY"))
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun refusesTheAppsPrivateFolders() {
        // The app's private filesDir lists nothing and shows a dialog whose positive button closes
        // the picker.
        open(RuntimeEnvironment.getApplication().filesDir).use { c ->
            val a = c.get()
            assertEquals(0, a.findViewById<ListView>(R.id.listView).adapter.count)
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertTrue(a.isFinishing)
        }
    }
}

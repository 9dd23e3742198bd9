/*
 * Drives the apps list inside the dashboard. It opens a seeded app, types an address, and adds the
 * browsed page as a favourite through WebViewActivity's result. It then copies that app's URL and
 * deletes the app along with its favicon. The second test feeds the list adapter directly. It
 * checks that a row recycled for an app without an image keeps the adapter's bMapScaled bitmap
 * after another row's image has loaded.
 */
package com.soltatec.activity.apps

import android.app.Activity
import android.content.*
import android.graphics.Bitmap
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.soltatec.R
import com.soltatec.activity.DashboardActivity
import com.soltatec.model.T2bApp
import org.robolectric.shadows.ShadowDialog
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppsFragmentTest {
    /**
     * Runs every task queued on the main looper, such as posted list updates and dialog clicks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Long-presses row pos, then clicks entry which in the dialog that opens: 0 copies the URL and
     * 1 asks to delete.
     */
    private fun longPressAndPick(list: ListView, pos: Int, which: Int) {
        list.onItemLongClickListener.onItemLongClick(list, null, pos, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, 0)
        idle()
    }

    @Test
    fun listsOpensAddsCopiesAndDeletesApps() {
        Robolectric.buildActivity(DashboardActivity::class.java).setup().use { c ->
            val act = c.get()
            // Takes the permission request off the queue so that the next nextStartedActivity is
            // one this test causes.
            shadowOf(act).nextStartedActivity // the permission request
            val list = act.findViewById<ListView>(R.id.listView)
            assertEquals(3, list.adapter.count) // the seeded apps
            // Position 1 is the seeded app with id 2; its URL must go out as the "url" extra.
            list.performItemClick(null, 1, 0)
            assertEquals(T2bApp.dao().findById(2).url, shadowOf(act).nextStartedActivity.getStringExtra("url"))

            // The empty field gets "https://"; Enter opens the address with "add to favourites".
            val search = act.findViewById<EditText>(R.id.txtSearch)
            search.performClick()
            assertEquals("https://", search.text.toString())
            val url = "http://127.0.0.1:8765/page.html"
            search.setText(url)
            // Enter is sent as a key-up event.
            search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
            // The browser must be started with the typed URL and the actionBar flag set to true.
            val open = shadowOf(act).nextStartedActivity
            assertEquals(listOf(WebViewActivity::class.java.name, url, true),
                listOf(open.component!!.className, open.getStringExtra("url"), open.getBooleanExtra("actionBar", false)))

            // "Add to favourites" in the browser returns the page; the list gets the new app.
            var title: String? = null
            // Builds the browser from the very intent the dashboard started; the fake favicon
            // gives the favourite an image to save.
            val result = Robolectric.buildActivity(WebViewActivity::class.java, open).setup().use { w ->
                val web = w.get()
                title = web.findViewById<WebView>(R.id.webView).apply { shadowOf(this).setFavicon(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)) }.title
                web.onOptionsItemSelected(web.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_add))
                // The browser's result intent is carried out of use and delivered below.
                shadowOf(web).resultIntent
            }
            // Hands the browser's result to the dashboard as if the browser had finished with
            // RESULT_OK.
            shadowOf(act).receiveResult(open, Activity.RESULT_OK, result)
            idle()
            // Position 3 comes right after the three seeded apps.
            val added = list.adapter.getItem(3) as T2bApp
            assertEquals(listOf(title ?: "127.0.0.1", url), listOf(added.name, added.url)) // title, else the host
            // The favicon was saved as a file; it is checked again after the delete.
            val favicon = File(added.imageFile).apply { assertTrue(isFile) }
            // Long press: copy the URL, or delete after confirming (the favicon goes too).
            longPressAndPick(list, 3, 0)
            // Entry 0 puts the app's URL on the clipboard.
            assertEquals(url, act.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
            longPressAndPick(list, 3, 1)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Confirming runs the delete, and idle lets the list refresh.
            idle()
            assertEquals(3, list.adapter.count)
            // Deleting the app also removes its favicon file.
            assertFalse(favicon.exists())
        }
    }

    @Test
    fun rowReboundToAnAppWithoutImageKeepsTheDefaultIcon() {
        val app = RuntimeEnvironment.getApplication()
        // An 8x8 PNG in the cache dir serves as the image of app "a".
        val png = File(app.cacheDir, "icon.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The adapter is used on its own, outside any activity.
        val adapter = com.soltatec.components.AppsList(app)
        adapter.setItems(T2bApp().apply { name = "a"; url = "u"; imageFile = png.path }, T2bApp().apply { name = "b"; url = "v" })
        val row = adapter.getView(0, null, null)
        val other = adapter.getView(0, null, null) // the same image, loaded to the end
        adapter.getView(1, row, null) // recycled before its image arrived
        val icon = other.findViewById<ImageView>(R.id.icon)
        // Image loading is asynchronous, so the loop waits up to 10 s for the second view's icon.
        val end = System.currentTimeMillis() + 10000
        while (icon.drawable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250)) // Picasso batches its results
            Thread.sleep(20)
        }
        assertNotNull(icon.drawable)
        // The recycled row, now bound to "b", must still show the adapter's bMapScaled bitmap and
        // not a's image, which arrived later.
        assertSame(adapter.bMapScaled, (row.findViewById<ImageView>(R.id.icon).drawable as android.graphics.drawable.BitmapDrawable).bitmap)
    }
}

/*
 * Tests WebViewActivity on a local URL under Robolectric. It covers page loading, progress and
 * subtitle updates, and hiding the action bar on swipes. It also covers clearing the cache, menu
 * toggles that persist through WebViewActivity.Pref across instances, and scan results typed into
 * the page. For downloads, blob URLs are read by injected script and posted back through the
 * JsBlob bridge to be saved in Downloads. Other URLs go to DownloadManager, and a failed
 * DownloadManager download must start nothing.
 */
package com.soltatec.activity.apps

import android.app.*
import android.content.*
import android.os.*
import android.util.Base64
import android.view.*
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.soltatec.R
import com.soltatec.activity.files.PrintFileActivity
import com.soltatec.utils.JsBlob
import org.robolectric.shadows.ShadowEnvironment
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.database.Cursor
import android.database.MatrixCursor

/** A download that failed: DownloadManager gives its status and no local file. */
@Implements(DownloadManager::class)
class FailedDownload {
    /**
     * Replaces DownloadManager.query with a single row: status STATUS_FAILED, no local URI and a
     * PDF media type.
     */
    @Implementation
    fun query(query: DownloadManager.Query): Cursor =
        MatrixCursor(arrayOf(DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_MEDIA_TYPE))
            .apply { addRow(arrayOf<Any?>(DownloadManager.STATUS_FAILED, null, "application/pdf")) }
}

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val url = "http://127.0.0.1:8765/index.html"
    /**
     * Starts the browser with the page in the "url" extra and runs it through to resumed.
     */
    private fun open() = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("url", url)).setup()
    /**
     * Menu items are looked up on the toolbar's menu.
     */
    private fun item(a: Activity, id: Int) = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)
    /**
     * Selects an item as a user would, then runs whatever it posted to the main looper.
     */
    private fun select(a: WebViewActivity, id: Int) { a.onOptionsItemSelected(item(a, id)); shadowOf(Looper.getMainLooper()).idle() }
    private fun scanVisible(a: Activity) = a.findViewById<View>(R.id.btnScan).visibility == View.VISIBLE
    /**
     * Makes one gesture: down at y0, four moves at fifths of the way, then up at y1 50 ms after
     * the start. For 600 to 100, the moves land at 500, 400, 300 and 200.
     */
    private fun swipe(v: View, y0: Float, y1: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, y0, 0))
        for (i in 1..4) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100f, y0 + (y1 - y0) * i / 5, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100f, y1, 0))
    }

    @Before fun prefs() { // the Pref object outlives one test
        // Active QR on, open-on-download off and key-pressure input: the state each test starts
        // from.
        WebViewActivity.Pref.setActiveQr(true)
        WebViewActivity.Pref.setOpenOnDownload(false)
        WebViewActivity.Pref.setScanInputMode(WebViewActivity.Pref.INPUT_KEY_PRESSURE)
    }

    @Test
    fun loadsPageFollowsProgressSwipesAndClearsCache() {
        open().use { c ->
            val a = c.get()
            val web = a.findViewById<WebView>(R.id.webView)
            assertEquals(url, shadowOf(web).lastLoadedUrl)
            // Progress reported to the chrome client is mirrored on the progress bar.
            shadowOf(web).webChromeClient.onProgressChanged(web, 40)
            assertEquals(40, a.findViewById<ProgressBar>(R.id.progressBar).progress)
            // A started page's URL becomes the action bar subtitle.
            shadowOf(web).webViewClient.onPageStarted(web, "$url#next", null)
            assertEquals("$url#next", a.supportActionBar!!.subtitle)
            // An upward swipe hides the action bar, and a downward swipe shows it again.
            swipe(web, 600f, 100f).also { assertFalse(a.supportActionBar!!.isShowing) }
            swipe(web, 100f, 600f).also { assertTrue(a.supportActionBar!!.isShowing) }
            select(a, R.id.action_clear)
            // Clearing the cache also finishes the activity.
            assertTrue(shadowOf(web).wasClearCacheCalled() && a.isFinishing)
        }
    }

    @Test
    fun menuStateIsKeptAndScanGoesIntoThePage() {
        open().use { c ->
            val a = c.get()
            // The scan button is visible because active QR is on.
            assertTrue(scanVisible(a))
            // Toggles text injection, open-on-download and active QR in turn.
            listOf(R.id.action_text_injection, R.id.action_open_on_down, R.id.action_active_qr).forEach { select(a, it) }
            assertFalse(scanVisible(a))
        }
        // A fresh activity must read the toggles back from Pref.
        open().use { c ->
            val a = c.get()
            // Active QR stays off, so the scan button stays hidden, and the input-mode item is
            // disabled.
            assertFalse(scanVisible(a) || item(a, R.id.action_active_qr).isChecked || item(a, R.id.action_input_mode).isEnabled)
            assertTrue(item(a, R.id.action_open_on_down).isChecked && item(a, R.id.action_text_injection).isChecked)
            // Turns QR on again so that the scan button can be used.
            select(a, R.id.action_active_qr)
            a.findViewById<View>(R.id.btnScan).performClick()
            val scan = shadowOf(a).nextStartedActivityForResult
            // Returns a scanner result in the "SCAN_RESULT" extra to the request the button
            // started.
            shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "QR-42"))
            assertEquals("QR-42", a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
            val js = shadowOf(a.findViewById<WebView>(R.id.webView)).lastEvaluatedJavascript
            // The scan is also set on the page's focused element through evaluated JavaScript.
            assertTrue(js, js.contains("document.activeElement.value = \"QR-42\""))
        }
    }

    @Test
    fun blobDownloadIsSavedAndOpenedAndOthersGoToDownloadManager() {
        WebViewActivity.Pref.setOpenOnDownload(true)
        // Creates the public Downloads directory under the test storage.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath()) // one storage root, as on a device
        open().use { c ->
            val a = c.get()
            val web = shadowOf(a.findViewById<WebView>(R.id.webView))
            // A blob: URL is not handed to DownloadManager; instead, the activity evaluates script
            // that reads it with an XHR GET.
            web.downloadListener.onDownloadStart("blob:$url/1", "UA", "", "text/plain", 5)
            assertTrue(web.lastEvaluatedJavascript.contains("xhr.open('GET', 'blob:$url/1'"))
            // The page's script hands the blob back through the "JsBlob" bridge.
            val data = "data:text/plain;base64," + Base64.encodeToString("hello".toByteArray(), Base64.NO_WRAP)
            (web.getJavascriptInterface("JsBlob") as JsBlob).postMessage(data, "text/plain")
            // Exactly one .txt file must hold the decoded text.
            assertEquals("hello", downloads.listFiles()!!.single { it.name.endsWith(".txt") }.readText())
            val view = shadowOf(a).nextStartedActivity
            // With open-on-download set, the saved file opens in PrintFileActivity through a
            // content URI from the app's file provider.
            assertEquals(listOf(PrintFileActivity::class.java.name, "com.soltatec.provider"), listOf(view.component!!.className, view.data!!.authority))
            // A blob that can't be decoded, posted from the bridge's own thread, shows a toast.
            Thread { (web.getJavascriptInterface("JsBlob") as JsBlob).postMessage("data:image/png;base64,AA", "text/plain") }.apply { start(); join() }
            // The toast is posted to the main looper, so idle is needed before it can be read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("FAILED TO DOWNLOAD THE FILE!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

            // An ordinary URL with an attachment disposition goes to DownloadManager.
            web.downloadListener.onDownloadStart("$url/doc.pdf", "UA", "attachment; filename=doc.pdf", "application/pdf", 10)
            // Exactly one request is enqueued, for the PDF.
            assertEquals(1, shadowOf(a.getSystemService(DownloadManager::class.java)).requestCount)
        }
    }

    @Test @Config(shadows = [FailedDownload::class])
    fun failedDownloadOpensNothing() {
        WebViewActivity.Pref.setOpenOnDownload(true)
        open().use { c ->
            val a = c.get()
            // Announces that download 7 has finished; the shadowed query reports it as failed.
            a.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L))
            shadowOf(Looper.getMainLooper()).idle()
            // A failed download with no local file must start no viewer.
            assertNull(shadowOf(a).nextStartedActivity)
        }
    }
}

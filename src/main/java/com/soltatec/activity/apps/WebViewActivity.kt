/*
 * Hosts a WebView that opens the address passed in the launching intent and adds popups,
 * downloads, file uploads, QR scanning and an options menu around it. onCreate inflates the
 * binding and registers the download receiver. onPostCreate configures the view, then either
 * restores saved history or loads the address. Downloads go to DownloadManager, and its completion
 * broadcast can open the file in PrintFileActivity. File pickers and the scanner return through
 * onActivityResult, matched by request codes 813, 814 and 8. The Pref object stores the QR,
 * input-mode and open-on-download settings that the menu and scan button read.
 */
package com.soltatec.activity.apps

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuCompat

import com.google.zxing.integration.android.IntentIntegrator
import com.soltatec.App
import com.soltatec.R
import com.soltatec.activity.files.PrintFileActivity
import com.soltatec.components.HideActionBar
import com.soltatec.components.XDialog
import com.soltatec.databinding.ActivityWebViewBinding
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.JsBlob
import com.soltatec.utils.Utils

import java.util.Arrays

import juno.util.Convert
import juno.util.Strings

import org.json.JSONObject

/**
 * When the add action is used, the activity hands a favorite entry back to its caller with
 * setResult. The receiver registered in onCreate is unregistered in onDestroy, so those two calls
 * must stay paired.
 */
@Suppress("NAME_SHADOWING")
class WebViewActivity : AppCompatActivity() {

    val TAG = "WebViewAct"
    /**
     * setupWebSettings replaces the default user agent with this value for the main view and for
     * every popup child.
     */
    val USER_AGENT = "Dalvik/2.1.0"

    private lateinit var binding: ActivityWebViewBinding

    /**
     * Set only in onPostCreate. onPrepareOptionsMenu therefore resets the subtitle to this start
     * address, while onPageStarted shows the page currently loading.
     */
    var url = ""
    /**
     * Read from the "actionBar" extra, which defaults to false, so the favorite item is hidden
     * unless the caller asks for it. addToFavorites clears it, and it survives recreation through
     * the saved bundle.
     */
    var showAddFavorite = true
    /**
     * Holds the page's pending upload callback between the picker launch and onActivityResult. The
     * single-Uri field pairs with request 813 and the array field with 814.
     */
    var filePathCallback: ValueCallback<Uri>? = null
    var filePathsCallback: ValueCallback<Array<Uri>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")

        // binding must be assigned here, because onPostCreate, the clients and the menu all reach
        // the views through it.
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // The support action bar was set on the line above, so a non-null bar is passed along with
        // the touches.
        binding.webView.setOnTouchListener(HideActionBar(supportActionBar))
        binding.btnScan.setOnClickListener { scanqr() }

        // Receives completion for every DownloadManager download, not only this activity's. The
        // handler looks each one up by its id.
        registerReceiver(attachmentDownloadCompleteReceive, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        Log.d(TAG, "onPostCreate")

        // Settings, clients and cookies are applied before any load, so the first page already
        // uses the custom agent and the progress handling.
        url = Strings.trim(intent.getStringExtra("url"))
        showAddFavorite = intent.getBooleanExtra("actionBar", false)

        WebView.setWebContentsDebuggingEnabled(false)
        setupWebSettings(binding.webView)
        setupClientWebView(binding.webView)
        setupCacheWebView(binding.webView)

        // Only onSaveInstanceState writes the "saveInstanceState" flag, so it tells recreation
        // apart from a first launch. On recreation the WebView history is restored instead of
        // reloading url.
        if (savedInstanceState != null && savedInstanceState.getBoolean("saveInstanceState")) {
            binding.webView.restoreState(savedInstanceState.getBundle("webViewState")!!)
            Log.i(TAG, "restoreState: ${binding.webView.url}")
            // The intent value is only the fallback. A favorite already added before recreation
            // stays hidden.
            showAddFavorite = savedInstanceState.getBoolean("showAddFavorite", showAddFavorite)
        } else {
            Log.i(TAG, "loadUrl: $url")
            binding.webView.loadUrl(url)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState")
        val webViewState = Bundle()
        // The WebView state goes into a nested bundle, which onPostCreate reads back under the
        // same key.
        binding.webView.saveState(webViewState)
        outState.putBundle("webViewState", webViewState)
        outState.putBoolean("showAddFavorite", showAddFavorite)
        outState.putBoolean("saveInstanceState", true)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // The scan button and menu are refreshed on each resume, so Pref changes show up on
        // return.
        updateButtons()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(attachmentDownloadCompleteReceive)
    }

    /**
     * Serves page popups by placing one child WebView over the parent inside the container. The
     * child field marks whether a popup is open. The class is open so the activity can subclass it
     * to add progress updates.
     */
    open class UriChromeClient(val activity: WebViewActivity) : WebChromeClient() {

        var parent: WebView? = null
        var child: WebView? = null

        override fun onCreateWindow(view: WebView?, dialog: Boolean, userGesture: Boolean, resultMsg: Message?): Boolean {
            handleCreateWebWindowRequest(view, resultMsg)
            return true
        }

        @Suppress("LocalVariableName")
        fun handleCreateWebWindowRequest(webView: WebView?, resultMsg: Message?) {
            Log.d("UriChromeClient", "handleCreateWebWindowRequest")

            if (resultMsg == null) return

            // Without a WebViewTransport the message is never sent, so no popup window is created.
            if (resultMsg.obj == null || resultMsg.obj !is WebView.WebViewTransport) return
            val transport = resultMsg.obj as WebView.WebViewTransport

            // The parent is hidden while the child is shown. The child gets the same settings but
            // a plain UriViewClient, so it has no progress bar or subtitle updates.
            this.parent = webView
            val context = webView!!.context
            child = WebView(context)
            child!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            activity.setupWebSettings(child!!)
            child!!.webViewClient = UriViewClient()
            child!!.webChromeClient = object : UriChromeClient(activity) {
                override fun onCloseWindow(window: WebView?) {
                    super.onCloseWindow(window)
                    // this@UriChromeClient targets the instance that opened the child. Closing
                    // then restores that parent, not the anonymous client's own empty parent and
                    // child fields.
                    this@UriChromeClient.handleCloseWebWindowRequest()
                }
            }
            this.parent!!.visibility = View.GONE
            activity.binding.container.addView(child)
            // The child is handed to WebView only after it is configured and attached.
            // sendToTarget then lets the popup's content load into it.
            transport.webView = child
            resultMsg.sendToTarget()
        }

        private fun handleCloseWebWindowRequest() {
            Log.d("UriChromeClient", "handleCloseWebWindowRequest")

            // A close with no open child is ignored. Otherwise the child is removed, the parent is
            // shown again and child is reset so another popup can open.
            if (!isWebWindowOpened) return

            activity.binding.container.removeView(child)
            parent!!.visibility = View.VISIBLE
            child = null
        }

        private val isWebWindowOpened: Boolean
            get() = child != null

        override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
            val level = cm.messageLevel()
            Log.w("UriChromeClient", "onConsoleMessage [$level]: ${cm.message()} --> From line ${cm.lineNumber()} of ${cm.sourceId()}")
            // Every level is logged as a warning, and returning true marks the message as handled.
            return true
        }

        /**
         * Returning true means the app now owns the callback and must invoke it, which
         * onActivityResult does with the request 814 result.
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            Log.d("UriChromeClient", "onShowFileChooser")
            activity.filePathsCallback = filePathCallback
            pickFile(814)
            return true
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
            Log.d("UriChromeClient", "openFileChooser")
            activity.filePathCallback = uploadMsg
            pickFile(813)
        }

        private fun pickFile(requestFile: Int) {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            activity.startActivityForResult(i, requestFile)
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onPermissionRequest(request: PermissionRequest) {
            Log.d("UriChromeClient", "onPermissionRequest")
            // The dialog lists the origin and each requested resource on its own line. OK grants
            // every requested resource, while Cancel or dismissing denies them all.
            activity.runOnUiThread {
                AlertDialog.Builder(activity)
                    .setMessage("${request.origin}\n${request.resources.joinToString("\n")}")
                    .setPositiveButton(android.R.string.ok) { _, _ -> request.grant(request.resources) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
                    .setOnCancelListener { request.deny() }
                    .show()
            }
        }
    }

    /**
     * WebResourceError's code and description exist only from API 23, so older devices just pass
     * the error through without logging.
     */
    open class UriViewClient : WebViewClient() {

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val errorCode = error!!.errorCode
                val desc = error.description.toString()
                Log.e("UriViewClient", "onReceivedError: code=$errorCode, desc=$desc, url=${request!!.url}")
            }
            super.onReceivedError(view, request, error)
        }
    }

    private fun setupWebSettings(webView: WebView?) {
        Log.d(TAG, "setupWebSettings: $USER_AGENT")

        // These settings are shared by the main view and each popup child.
        with(webView!!.settings) {
            defaultTextEncodingName = "utf-8"

            setJavaScriptEnabled(true)
            setJavaScriptCanOpenWindowsAutomatically(true)
            userAgentString = USER_AGENT
            // JavaScript window opening and multiple-window support together are what route
            // window.open calls to onCreateWindow.
            setSupportMultipleWindows(true)
            setSavePassword(true)
            setSaveFormData(true)
            setDomStorageEnabled(true)
            setDatabaseEnabled(true)
            setAllowFileAccess(true)
            setAllowFileAccessFromFileURLs(true)
            setAllowUniversalAccessFromFileURLs(false)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupCacheWebView(webView: WebView) {
        // Cookies must be on for down() to forward the page's session cookies. The third-party
        // setting exists only from API 21.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupClientWebView(webView: WebView) {
        // Only the main view's chrome client drives the progress bar.
        webView.webChromeClient = object : UriChromeClient(this) {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                binding.progressBar.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }

        webView.webViewClient = object : UriViewClient() {
            // The bar is shown and the subtitle set when a page starts, and the bar is hidden when
            // it finishes.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                binding.progressBar.visibility = View.VISIBLE
                supportActionBar?.subtitle = url
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding.progressBar.visibility = View.GONE
            }
        }

        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            Log.d(TAG, "onDownloadListener url=$url userAgent=$userAgent contentDisposition=$contentDisposition mimetype=$mimetype contentLength=$contentLength")
            // A blob URL exists only inside the page, so DownloadManager cannot fetch it. Such
            // URLs go to JsBlob.request with their mimetype instead.
            if (url.startsWith("blob"))
                JsBlob.request(webView, url, mimetype)
            else
                down(url, userAgent, contentDisposition, mimetype)
        }

        // Page scripts can reach this object under the name "JsBlob".
        webView.addJavascriptInterface(JsBlob(this), "JsBlob")
    }

    /**
     * Sends the page's cookies and user agent with the request so the server sees the same
     * session. The file name is guessed twice with the same arguments, so the title matches the
     * saved file. For example, ".../report.pdf" with no disposition gives "report.pdf" in the
     * public Downloads directory.
     */
    fun down(url: String, userAgent: String, contentDisposition: String, mimetype: String) {
        val request = DownloadManager.Request(Uri.parse(url))

        request.setMimeType(mimetype)
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
        request.addRequestHeader("User-Agent", userAgent)
        request.setDescription("Downloading file...")
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype))
        val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        dm.enqueue(request)
    }

    val attachmentDownloadCompleteReceive: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                // If the id extra is missing, the lookup uses id 0.
                val attachmentId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                openDownloadedAttachment(context!!, attachmentId)
            }
        }
    }

    /**
     * Queries the single row for the id. Only a successful download leads to opening the file. The
     * cursor is closed in finally even if opening throws.
     */
    private fun openDownloadedAttachment(context: Context, downloadId: Long) {
        val downloadManager = context.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val cur = downloadManager.query(query)
        try {
            if (cur.moveToFirst()) {
                val columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val status = cur.getInt(columnIndex)
                val fileUriIdx = cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                val fileUri: String? = cur.getString(fileUriIdx)
                val fileTypeIdx = cur.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE)
                val fileType: String? = cur.getString(fileTypeIdx)
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    val uri = Uri.parse(fileUri)
                    openDownloadedAttachment(context, uri, fileType)
                }
            }
        } finally {
            cur.close()
        }
    }

    private fun openDownloadedAttachment(context: Context, attachmentUri: Uri, attachmentMimeType: String?) {
        // Nothing opens unless the open-on-download setting is on. The viewer gets read permission
        // for the content URI.
        if (Pref.isOpenOnDownload()) {
            val intent = Intent(this, PrintFileActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(attachmentUri, attachmentMimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        }
    }

    /**
     * onResume and every settings action in the menu call this. invalidateOptionsMenu makes
     * onPrepareOptionsMenu run again so the check marks follow Pref.
     */
    fun updateButtons() {
        Log.d(TAG, "updateButtons")
        binding.btnScan.visibility = if (Pref.isActiveQr()) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed")
        // Back steps through the main view's history before leaving the activity.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun scanqr() {
        val scanIntegrator = IntentIntegrator(this)
        val scanIntent: Intent = scanIntegrator.createScanIntent()
        // The scanner result comes back under request code 8.
        startActivityForResult(scanIntent, 8)
    }

    private fun handleEscanearConCamara(data: Intent) {
        // The scanned text is always copied to the clipboard. It is then delivered only if the
        // input mode is one of the two known values.
        val result: String = Convert.toString(data.getStringExtra("SCAN_RESULT"))
        AndroidUtils.copyToClipboard(result)

        if (Pref.scanInputMode() == Pref.INPUT_KEY_PRESSURE) {
            handleKeyPressure(result)

        } else if (Pref.scanInputMode() == Pref.INPUT_TEXT_INJECTION) {
            handleTextInjection(result)
        }

    }

    private fun handleTextInjection(result: String) {
        Log.d(TAG, "handleTextInjection $result")
        // The scanned text is written as an escaped JS string literal
        val script = "javascript:document.activeElement.value = ${JSONObject.quote(result)}"
        // Only the focused element's value is replaced, and the script's result is ignored.
        binding.webView.evaluateJavascript(script) { s -> }
    }

    private fun handleKeyPressure(result: String) {
        Log.d(TAG, "handleKeyPressure $result")
        // Failures are printed and shown in an error dialog. Success needs no further step.
        AndroidUtils.keyPressure(result).then(
            {
            }, { e ->
                e.printStackTrace()
                XDialog.showError(this, e)
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult")
        // Request codes match those used by scanqr and pickFile. A return inside a branch leaves
        // the whole method.
        when (requestCode) {

            8 -> if (resultCode == RESULT_OK && data != null)
                handleEscanearConCamara(data)


            813 -> if (resultCode == RESULT_OK) {
                // If there is no callback, or the result has no Uri, the method returns and
                // nothing is sent to the page.
                if (null == filePathCallback) return
                val result = data!!.data ?: return
                Log.d(TAG, "REQUEST_FILE_JELLY:$result")
                filePathCallback!!.onReceiveValue(result)
                filePathCallback = null

            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "RESULT_CANCELED")
                // A cancel passes null so the page's file input can be used again.
                if (filePathCallback != null) filePathCallback!!.onReceiveValue(null)
            }

            814 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                when (resultCode) {
                    RESULT_OK -> {
                        if (null == filePathsCallback) return
                        // parseResult turns the returned intent into a Uri array, which is null
                        // when there is nothing to read.
                        val result = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                        Log.d(TAG, "REQUEST_FILE_LOLI:" + Arrays.toString(result))
                        filePathsCallback!!.onReceiveValue(result)
                        filePathsCallback = null
                    }

                    RESULT_CANCELED -> {
                        Log.d(TAG, "RESULT_CANCELED")
                        if (filePathsCallback != null) filePathsCallback!!.onReceiveValue(null)
                    }
                }
            }

        }
    }

    //region Menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_web_view, menu)
        // The home button shows a close icon, and selecting it finishes the activity.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_action_close_light)
        MenuCompat.setGroupDividerEnabled(menu, true)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs again after each invalidateOptionsMenu. The !! lookups require menu_web_view to define
     * every one of these ids.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        supportActionBar?.title = ""
        supportActionBar?.subtitle = url

        val addFavorite = menu?.findItem(R.id.action_add)!!
        addFavorite.isVisible = showAddFavorite

        val activeQr = menu?.findItem(R.id.action_active_qr)!!
        activeQr.isChecked = Pref.isActiveQr()

        val inputMode = menu?.findItem(R.id.action_input_mode)!!
        // The input-mode submenu is enabled only while QR scanning is active.
        inputMode.isEnabled = Pref.isActiveQr()

        val openOnDown = menu?.findItem(R.id.action_open_on_down)!!
        openOnDown.isChecked = Pref.isOpenOnDownload()

        val submenu: SubMenu = inputMode.subMenu!!
        val textInjection = submenu.findItem(R.id.action_text_injection)
        val keyPressure = submenu.findItem(R.id.action_key_pressure)
        // Only the radio item matching the stored mode is checked. Any other value leaves the
        // items as inflated.
        if (Pref.scanInputMode() == Pref.INPUT_TEXT_INJECTION)
            textInjection.isChecked = true
        else if (Pref.scanInputMode() == Pref.INPUT_KEY_PRESSURE)
            keyPressure.isChecked = true

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_active_qr -> {
                // Checkable items are not toggled automatically, so the stored value is the
                // opposite of the current mark. A checked item stores false.
                Pref.setActiveQr(!item.isChecked)
                updateButtons()
            }
            R.id.action_add -> {
                addToFavorites()
            }
            R.id.action_clear -> {
                // Clearing includes disk files, and the activity then closes.
                binding.webView.clearCache(true)
                finish()
            }
            R.id.action_text_injection -> {
                Pref.setScanInputMode(Pref.INPUT_TEXT_INJECTION)
                updateButtons()
            }
            R.id.action_key_pressure -> {
                Pref.setScanInputMode(Pref.INPUT_KEY_PRESSURE)
                updateButtons()
            }
            R.id.action_open_on_down -> {
                Pref.setOpenOnDownload(!item.isChecked)
                updateButtons()
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }
    //endregion

    private fun addToFavorites() {
        // Returns the page title, its url, the Utils.urlToDns form of it and the favicon bitmap to
        // the caller. The activity stays open, and the add item is hidden afterwards.
        val intent = Intent()
        intent.putExtra("name", binding.webView.title)
        intent.putExtra("dns", Utils.urlToDns(binding.webView.url))
        intent.putExtra("url", binding.webView.url)
        intent.putExtra("favicon", binding.webView.favicon)
        setResult(RESULT_OK, intent)
        showAddFavorite = false
        invalidateOptionsMenu()
    }

    object Pref {

        /**
         * Uses the shared preferences file "WebViewActivity". One Editor is created on first
         * access and reused, and each apply writes in the background.
         */
        private var pref = App.getSharedPreferences("WebViewActivity")
        private var edit = pref.edit()

        const val INPUT_KEY_PRESSURE = 0
        const val INPUT_TEXT_INJECTION = 1

        fun isActiveQr(): Boolean {
            // Scanning defaults to active, key-pressure input is the default mode, and opening on
            // download defaults to off.
            return pref.getBoolean("isActiveQr", true)
        }

        fun setActiveQr(value: Boolean) {
            edit.putBoolean("isActiveQr", value).apply()
        }

        fun scanInputMode(): Int {
            return pref.getInt("scanInputMode", INPUT_KEY_PRESSURE)
        }

        fun setScanInputMode(value: Int) {
            edit.putInt("scanInputMode", value).apply()
        }

        fun isOpenOnDownload(): Boolean {
            return pref.getBoolean("openOnDownload", false)
        }

        fun setOpenOnDownload(value: Boolean) {
            edit.putBoolean("openOnDownload", value).apply()
        }
    }
}

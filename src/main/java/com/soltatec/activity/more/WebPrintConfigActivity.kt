/*
 * Edits the web print settings held in the AppPref object, and starts or stops WebPrintService.
 * onCreate wires the buttons and the run switch. onPostCreate fills the form from the stored
 * settings and sets the switch from whether the service is running. save copies the form back and
 * ends with guardar. Starting the service saves first, and the two test buttons open a test page
 * with the typed port, either in a browser or in WebViewActivity.
 */
package com.soltatec.activity.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.App
import com.soltatec.R
import com.soltatec.activity.apps.WebViewActivity
import com.soltatec.databinding.ActivityWebPrintConfigBinding
import com.soltatec.service.webprint.WebPrintService
import com.soltatec.storage.AppPref
import juno.util.Convert

class WebPrintConfigActivity : AppCompatActivity() {
    private lateinit var v: ActivityWebPrintConfigBinding
    /**
     * Settings object that onPostCreate reads and save writes.
     */
    private val regedit = AppPref.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        v = ActivityWebPrintConfigBinding.inflate(layoutInflater)
        setContentView(v.root)

        v.btnSave.setOnClickListener { btnSaveOnClick() }
        v.btnTestFromBrowser.setOnClickListener { btnTestBrowserOnClick() }
        v.btnTestFromWebView.setOnClickListener { btnTestWebViewOnClick() }
        // This is a click listener, not a checked-change listener, so setting isChecked in
        // onPostCreate neither starts nor stops the service; only user taps do.
        v.swRun.setOnClickListener {
            if (v.swRun.isChecked) {
                start()
            } else {
                stop()
            }
        }


    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        v.chckAutoRun.isChecked = regedit.webAutoRun
        v.txtPort.setText(regedit.webPrintPort.toString())
        v.chckEnabledTemplates.isChecked = regedit.webEnabledTemplates
        v.txtFilter.setText(regedit.webFilterPrinter)

        // The switch is set from the service state once, when the screen is created.
        val isRun = App.isServiceRunning(WebPrintService::class.java)
        v.swRun.isChecked = isRun


        Log.d("WebPrintConfigActivity", "isRun:" + isRun)
    }

    fun btnSaveOnClick() {
        // Closes with RESULT_OK only when guardar returns true; otherwise the screen stays open.
        if (save()) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Resets only the form: port 9100, auto-run on, templates off and an empty filter. Nothing is
     * stored until save runs.
     */
    fun btnResetOnClick() {
        v.txtPort.setText("9100")
        v.chckAutoRun.isChecked = true
        v.chckEnabledTemplates.isChecked = false
        v.txtFilter.setText("")
    }

    fun btnTestBrowserOnClick() {
        // The port comes from the text field as typed, not from the saved settings, so an unsaved
        // edit is what gets tested.
        val url = "https://webprint.example/text2barcode/test?port=${v.txtPort.text}"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    fun btnTestWebViewOnClick() {
        val url = "https://webprint.example/text2barcode/test?port=${v.txtPort.text}"
        val intent = Intent(applicationContext, WebViewActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)

    }

    fun save(): Boolean {
        regedit.webAutoRun = v.chckAutoRun.isChecked
        // 9100 is passed to Convert.toInt as the default. This is the same port that
        // btnResetOnClick puts in the form.
        regedit.webPrintPort = Convert.toInt(v.txtPort.text, 9100)
        regedit.webEnabledTemplates = v.chckEnabledTemplates.isChecked
        regedit.webFilterPrinter = v.txtFilter.text.toString()
        return regedit.guardar()
    }

    fun stop() {
        // When getInstance returns null, the stop call is skipped.
        WebPrintService.getInstance()?.stop()
    }

    fun start() {
        // Stores the form, including the port, before the service starts. The result of save is
        // ignored here, so the service is started even when guardar returns false.
        save()

        val intent = Intent(this, WebPrintService::class.java)
        App.startService(this, intent)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the menu that holds action_reset, which onOptionsItemSelected routes to
        // btnResetOnClick.
        menuInflater.inflate(R.menu.menu_web_print_config, menu)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.lbl_webprint)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_reset -> {
                btnResetOnClick()
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}

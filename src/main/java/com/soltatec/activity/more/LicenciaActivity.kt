/*
 * Collects a licence key and e-mail, refuses blank ones, and sends them to PaymentsApi; on a valid
 * answer it passes the key, e-mail, activation count and end date to KeyGen. The demo is started
 * by Prueba.probar in a background AsyncTask. Deactivation sends the stored activation code and
 * then calls KeyGen.deactivate. Every action calls showProgress(true) first and ends in updateUI
 * or fail, which rebuild the status text and buttons from KeyGen and Prueba rather than from what
 * was typed.
 */
package com.soltatec.activity.more

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.api.PaymentsApi
import com.soltatec.components.XDialog
import com.soltatec.storage.AppPref
import com.soltatec.storage.Prueba
import com.soltatec.utils.KeyGen
import juno.concurrent.AsyncTask
import juno.util.Dates
import juno.util.Strings
import org.json.JSONObject
import java.util.Date

/**
 * Licence screen: shows the active key, the demo with its days left, or neither; starts the demo,
 * activates and deactivates through the payments server. Nothing is stored unless the server and
 * KeyGen accept it.
 */
class LicenciaActivity : AppCompatActivity() {

    val TAG = "LicenciaActivity"

    private lateinit var txtEstado: TextView
    private lateinit var txtLicencia: EditText
    private lateinit var txtEmail: EditText
    private lateinit var chkPromos: CheckBox
    private lateinit var btnProbar: Button
    private lateinit var btnActivar: Button
    private lateinit var btnDesactivar: Button
    private lateinit var progressBar: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_licencia)
        txtEstado = findViewById<TextView>(R.id.txtEstado)!!
        txtLicencia = findViewById<EditText>(R.id.txtLicencia)!!
        txtEmail = findViewById<EditText>(R.id.txtEmail)!!
        chkPromos = findViewById<CheckBox>(R.id.chkPromos)!!
        btnProbar = findViewById<Button>(R.id.btnProbar)!!
        btnActivar = findViewById<Button>(R.id.btnActivar)!!
        btnDesactivar = findViewById<Button>(R.id.btnDesactivar)!!
        progressBar = findViewById<View>(R.id.progressBar)!!

        btnProbar.setOnClickListener { probar() }
        btnActivar.setOnClickListener { activar() }
        btnDesactivar.setOnClickListener { desactivar() }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.lic_title)
        updateUI()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * With an active key, the state comes from AppPref, where fecha_fin is epoch milliseconds
     * shown as yyyy-MM-dd. Otherwise it comes from Prueba: the demo text with its days left while
     * puedeProbar holds, else the no-licence text.
     */
    fun updateUI() {
        val activa = KeyGen.get().llave_activa()
        if (activa) {
            val p = AppPref.get()
            txtEstado.text = getString(R.string.lic_state_active, p.codAct, p.emailCli,
                Dates.format("yyyy-MM-dd", Date(p.fecha_fin)))
        } else {
            val prueba = Prueba.get()
            txtEstado.text = if (prueba.puedeProbar())
                getString(R.string.lic_state_demo, prueba.getDiasRestantes())
            else getString(R.string.lic_state_none)
        }
        // Activation and the demo stay disabled while a key is active, and deactivation is offered
        // only then.
        btnDesactivar.visibility = if (activa) View.VISIBLE else View.GONE
        btnActivar.isEnabled = !activa
        btnProbar.isEnabled = !activa
    }

    /**
     * All three buttons are disabled during a request so none can be sent twice. INVISIBLE keeps
     * the bar's layout space when hidden.
     */
    fun showProgress(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.INVISIBLE
        btnProbar.isEnabled = !show
        btnActivar.isEnabled = !show
        btnDesactivar.isEnabled = !show
    }

    private fun fail(e: Exception) {
        Log.e(TAG, "licence error", e)
        // showProgress(false) enables every button, so updateUI must follow to disable again the
        // ones the licence state forbids.
        showProgress(false)
        updateUI()
        XDialog.showError(this, e)
    }

    fun probar() {
        showProgress(true)
        // probar blocks on the server's answer, so it runs off the main thread.
        AsyncTask<Prueba> {
            val prueba = Prueba.get()
            prueba.probar()
            // Returned only to give the task a result type; the success handler ignores it and
            // reads the state again through updateUI.
            prueba
        }.then({
            showProgress(false)
            updateUI()
        }, { e -> fail(e) })
    }

    fun activar() {
        val licencia = txtLicencia.text.toString()
        val email = txtEmail.text.toString()
        // The blank checks use the trimmed text, but the untrimmed key and e-mail go to the
        // server; only KeyGen receives the trimmed values.
        if (Strings.isEmpty(licencia.trim())) {
            txtLicencia.error = getString(R.string.input_required_Field)
            return
        }
        if (Strings.isEmpty(email.trim())) {
            txtEmail.error = getString(R.string.input_required_Field)
            return
        }
        showProgress(true)
        PaymentsApi.get().activate(licencia, email, chkPromos.isChecked).then({ json ->
            try {
                // The answer carries, like the demo's, a "message" object: the end date as
                // yyyy-MM-dd in "fecha" and the count in "activaciones".
                val message: JSONObject = json.getJSONObject("message")
                // getJSONObject and getString throw on a missing key. That, or any failure while
                // parsing the date or inside KeyGen, is caught below and sent to fail before
                // anything is stored.
                val fin = Dates.parseDate(message.getString("fecha"), "yyyy-MM-dd")
                // The activation count falls back to 1 when the answer has no "activaciones".
                KeyGen.get().activate(licencia.trim(), email.trim(), message.optInt("activaciones", 1), fin)
                showProgress(false)
                updateUI()
            } catch (e: Exception) {
                fail(e)
            }
        }, { e -> fail(e) })
    }

    fun desactivar() {
        showProgress(true)
        // A null activation code is sent as an empty string. KeyGen is cleared only after the
        // server answers, so a network failure leaves the local licence active.
        PaymentsApi.get().deactivate(AppPref.get().codAct ?: "").then({ _ ->
            try {
                KeyGen.get().deactivate()
                showProgress(false)
                updateUI()
            } catch (e: Exception) {
                fail(e)
            }
        }, { e -> fail(e) })
    }
}

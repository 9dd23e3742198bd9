/*
 * Loads the template named by the "template_id" extra, finishing at once if none is found, and
 * builds one EditText per variable that variables() extracts from its label form. On print, fill()
 * substitutes the typed values. A background AsyncTask then checks KeyGen's trial permission and
 * prints, and the outcome is logged through T2bLog. The fields map keeps the variables in order
 * and is the only link between the form's views and the values.
 */
package com.soltatec.activity.labelform

import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.components.XDialog
import com.soltatec.model.T2bLog
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.KeyGen
import juno.concurrent.AsyncTask

/**
 * Fills a template's label form: one field per ${NAME} in the form (VAR_CODE comes filled with the
 * scanned code), then prints the filled text through the template's printRaw.
 */
class LabelFormActivity : AppCompatActivity() {

    private lateinit var template: T2bTemplate
    /**
     * Keyed by variable name in insertion order. print reads the values back from it, and fill
     * looks the names up in the resulting map.
     */
    private val fields = LinkedHashMap<String, EditText>()
    private lateinit var btnPrint: Button
    private lateinit var progressBar: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_label_form)
        // A missing extra is read as -1. Whenever the lookup yields null, the activity finishes
        // before any field is built.
        val m = T2bTemplate.dao().findById(intent.getLongExtra("template_id", -1))
        if (m == null) {
            finish()
            return
        }
        template = m
        btnPrint = findViewById<Button>(R.id.btnPrint)!!
        progressBar = findViewById<View>(R.id.progressBar)!!

        val container = findViewById<LinearLayout>(R.id.fields)!!
        // variables yields each name once, so a name used twice in the form gets a single field,
        // and both places receive the same value.
        for (name in variables(template.label_form)) {
            val txt = EditText(this)
            txt.hint = name
            txt.inputType = InputType.TYPE_CLASS_TEXT
            // Only the VAR_CODE field is prefilled. A missing "VAR_CODE" extra passes null, which
            // leaves the field empty.
            if (name == "VAR_CODE") txt.setText(intent.getStringExtra("VAR_CODE"))
            container.addView(txt)
            fields[name] = txt
        }
        btnPrint.setOnClickListener { print() }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = template.name
        supportActionBar?.setSubtitle(R.string.lf_title)
    }

    fun print() {
        // Every field is read on the main thread before the task starts, so the background work
        // gets plain strings and touches no views.
        val values = fields.mapValues { it.value.text.toString() }
        val text = fill(template.label_form, values)
        showProgress(true)
        AsyncTask<String> {
            // Checked inside the task, so a refused licence fails through the same error handler
            // as a print failure, and nothing is printed.
            if (!KeyGen.get().puedeProbar())
                throw Exception(getString(R.string.your_license_is_a_trial_license))
            template.printRaw(text)
            "Label form printed: ${template.printername()}"
        }.then({ msg ->
            showProgress(false)
            T2bLog.create("Success", msg)
            // Finishes only on success. On error the form stays open with its values, so the user
            // can retry.
            finish()
        }, { e ->
            showProgress(false)
            T2bLog.create("Error", "Label form Error: ${e.message}")
            XDialog.showError(this, e)
        })
    }

    fun showProgress(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.INVISIBLE
        btnPrint.isEnabled = !show
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Matches ${NAME} where NAME is made of letters, digits or underscores. Any other ${...}
         * gets no field and is left in the text by fill. For the form "N:${NAME} ${NAME} ${X}",
         * variables gives [NAME, X], and fill with NAME=abc gives "N:abc abc " because X has no
         * value.
         */
        private val VAR = Regex("\\$\\{([A-Za-z0-9_]+)\\}")

        /** The form's variable names, in order of first appearance. */
        @JvmStatic
        fun variables(form: String?): List<String> =
            VAR.findAll(form ?: "").map { it.groupValues[1] }.distinct().toList()

        /** Replaces each ${NAME} with its value; unknown names become empty. */
        @JvmStatic
        fun fill(form: String?, values: Map<String, String>): String =
            VAR.replace(form ?: "") { values[it.groupValues[1]] ?: "" }
    }
}

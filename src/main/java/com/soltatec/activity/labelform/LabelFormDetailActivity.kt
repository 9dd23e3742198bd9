/*
 * Loads the template from the "template_id" extra, finishing if none is found, and shows its label
 * form in one text box. On save it writes the edited text back through the DAO and returns
 * RESULT_OK. Leaving by the up arrow or back returns without saving, with the default cancelled
 * result.
 */
package com.soltatec.activity.labelform

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.model.T2bTemplate

/**
 * Edits a template's label form: the raw text sent to the printer, with fields written as
 * ${NAME} (${VAR_CODE} receives the scanned code). Saving returns RESULT_OK so the detail reloads.
 */
class LabelFormDetailActivity : AppCompatActivity() {

    private lateinit var model: T2bTemplate
    private lateinit var txtForm: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_label_form_detail)
        val m = T2bTemplate.dao().findById(intent.getLongExtra("template_id", -1))
        if (m == null) {
            finish()
            return
        }
        model = m
        txtForm = findViewById<EditText>(R.id.txtForm)!!
        // On recreation the EditText restores the unsaved text by itself, so the stored form is
        // loaded only on a fresh start.
        if (savedInstanceState == null) txtForm.setText(model.label_form)
        findViewById<Button>(R.id.btnSave)!!.setOnClickListener { save() }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = model.name
        supportActionBar?.setSubtitle(R.string.lf_title)
    }

    fun save() {
        // The text is stored exactly as typed, with no trimming and no check of the ${NAME}
        // syntax. LabelFormActivity's regex decides later which parts count as fields.
        model.label_form = txtForm.text.toString()
        T2bTemplate.dao().update(model)
        setResult(RESULT_OK)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}

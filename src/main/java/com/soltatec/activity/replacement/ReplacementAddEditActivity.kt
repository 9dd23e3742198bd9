/*
 * Edits one target/replacement pair that belongs to a template, either by loading an existing
 * record from the replacement_id extra or by starting a new one for the template_id extra.
 * onPostCreate picks the record and hands it to setModel. The save button and the delete menu item
 * read both text fields back through getModel. Each of them stores or destroys the record through
 * the DAO and then returns the id and an action string as the activity result.
 */
package com.soltatec.activity.replacement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.databinding.ActivityReplacementAddEditBinding
import com.soltatec.model.T2bReplacement
import com.soltatec.utils.AndroidUtils
import juno.util.Strings

class ReplacementAddEditActivity : AppCompatActivity() {
    var mModel: T2bReplacement? = null
    var isEdit = false
    private lateinit var binding: ActivityReplacementAddEditBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReplacementAddEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnSave.setOnClickListener {
            save()
        }
    }


    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // When the extra is missing, -1 is passed to findById, and only a null result leads to the
        // new-record branch.
        val id = intent.getLongExtra("replacement_id", -1)
        var model = T2bReplacement.dao().findById(id)
        if (model == null) {
            val template_id = intent.getLongExtra("template_id", -1)
            // With no record found and no template to attach a new one to, there is nothing to
            // edit, so the screen closes.
            if (template_id == -1L) {
                finish()
                return
            }
            model = T2bReplacement()
            model.template_id = template_id;
            // This record is created here rather than loaded, so edit keeps its default of false.
            setModel(model, fill = savedInstanceState == null)
        } else {
            setModel(model, true, savedInstanceState == null)
        }
    }

    /**
     * The edit flag controls whether the delete action is shown, and only existing records get
     * true. Fields restored after a recreation keep their typed text instead of being filled.
     */
    fun setModel(m: T2bReplacement, edit: Boolean = false, fill: Boolean = true) {
        mModel = m
        isEdit = edit
        if (fill) {
            binding.txt.setText(m.target)
            binding.txtReplace.setText(m.replacement)
        }
    }

    fun getModel(): T2bReplacement {
        var model = mModel
        if (model == null) {
            model = T2bReplacement()
        }
        // A zero id marks a record that was never given one. The current time in milliseconds
        // becomes its id, so the extra returned by save and delete carries a non-zero value.
        if (model.replacement_id == 0L) {
            model.replacement_id = System.currentTimeMillis()
        }
        model.target = binding.txt.text.toString()
        model.replacement = binding.txtReplace.text.toString()
        return model
    }

    fun isInputValid(): Boolean {
        var isValid = true
        // Checks run in order and stop at the first empty field, so each attempt sets only one
        // error and moves focus only once.
        if (Strings.isEmpty(binding.txt.text)) {
            binding.txt.error = getResources().getString(R.string.input_required_Field)
            binding.txt.requestFocus()
            isValid = false
        } else if (Strings.isEmpty(binding.txtReplace.text)) {
            binding.txtReplace.error = getResources().getString(R.string.input_required_Field)
            binding.txtReplace.requestFocus()
            isValid = false
        }
        return isValid
    }

    fun save() {
        if (!isInputValid()) {
            AndroidUtils.showLongToast(resources.getString(R.string.input_validate_fields))
            return
        }
        // Field text is copied into the model only after validation passes.
        val m = getModel()
        T2bReplacement.dao().save(m)
        val intent = Intent()
        intent.putExtra("replacement_id", m.replacement_id)
        // The caller reads replacement_id and action to tell a save from a delete when both use
        // the same result code.
        intent.putExtra("action", "save")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun delete() {
        // getModel also copies the current field text, so the object passed to destroy carries
        // whatever the user typed rather than the stored values.
        val m = getModel()
        T2bReplacement.dao().destroy(m)
        val intent = Intent()
        intent.putExtra("replacement_id", m.replacement_id)
        intent.putExtra("action", "delete")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.lbl_replacement)
        menuInflater.inflate(R.menu.menu_replacement_add_edit, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Delete appears only for a record that was loaded in onPostCreate, because new records
        // leave isEdit false.
        menu.findItem(R.id.action_delete).isVisible = mModel != null && isEdit
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        } else if (id == R.id.action_delete) {
            delete()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

/*
 * Shows one saved print template, loaded from the database by the "template_id" extra, with its
 * printer, size, watched-folder and dithering details and its list of replacements. onCreate binds
 * the views, the click listeners and an empty adapter, and onPostCreate then calls updateUI, which
 * sets model; every handler that reads model depends on that order. Edit, label-form and
 * replacement screens start with request codes 21, 30 and 31, and onActivityResult reloads the
 * whole template or only the replacement list when they return RESULT_OK. A test print runs in an
 * AsyncTask and logs its outcome through T2bLog.
 */
package com.soltatec.activity.template

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.activity.labelform.LabelFormDetailActivity
import com.soltatec.activity.replacement.ReplacementAddEditActivity
import com.soltatec.components.SimpleList
import com.soltatec.components.XDialog
import com.soltatec.databinding.ActivityTemplateDetailBinding
import com.soltatec.model.T2bLog
import com.soltatec.model.T2bReplacement
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.Format
import com.soltatec.utils.ImageUtil
import com.soltatec.utils.graphics.SingleImage
import juno.concurrent.AsyncTask
import juno.util.Strings

class TemplateDetailActivity : AppCompatActivity() {

    val TAG = "TemplateDetailActivity"

    /**
     * Assigned only in updateUI(template), so the click handlers and onPrepareOptionsMenu must not
     * run before onPostCreate has called updateUI.
     */
    lateinit var model: T2bTemplate
    lateinit var mReplacementsAdapter: SimpleList<T2bReplacement>

    private lateinit var binding: ActivityTemplateDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTemplateDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnTest.setOnClickListener { btnTestOnClick() }
        binding.tabReplacements.btnAddReplacement.setOnClickListener { btnAddReplacement(it) }
        binding.tabReplacements.replacementsListView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id -> replacementsOnItemClick(parent, view, position, id) }

        // The adapter starts empty and is filled by updateListReplacements, which updateUI calls.
        mReplacementsAdapter = SimpleList<T2bReplacement>(this)
        binding.tabReplacements.replacementsListView.adapter = mReplacementsAdapter
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        updateUI()
    }

    fun updateUI() {
        // The id is read from the intent on every call, so each refresh from onActivityResult
        // fetches the template again through the DAO and shows edits saved by the form screen.
        val id = intent.getLongExtra("template_id", -1L)
        updateUI(T2bTemplate.dao().findById(id))
    }

    fun updateUI(template: T2bTemplate) {
        model = template

        binding.txtTitle.text = model.name

        // PrinterName
        val printerName = model.printername()
        // With no printer name there is nothing to print to, so the test button is disabled and
        // the connection icon shows the error image.
        if (Strings.isEmpty(printerName)) {
            binding.txtPrinterName.text = getString(R.string.undefined_printer)
            binding.btnTest.isEnabled = false
            binding.iconPrinterConnection.setImageResource(R.drawable.ic_action_error_light)
        } else {
            binding.txtPrinterName.text = printerName
            binding.btnTest.isEnabled = true
            // printerType 0, 1 and 2 pick the Bluetooth, Ethernet and USB icons; any other value
            // leaves the icon unchanged.
            when (model.printerType) {
                0 -> binding.iconPrinterConnection.setImageResource(R.drawable.ic_action_bluetooth_light)
                1 -> binding.iconPrinterConnection.setImageResource(R.drawable.ic_action_eth_light)
                2 -> binding.iconPrinterConnection.setImageResource(R.drawable.ic_action_usb_light)
            }
        }

        // Mode 0 hides the density, size and gap rows, mode 1 shows them with the gap rows only
        // when is_gap() is true, and mode 2 shows density and size but never gap; other values
        // leave the rows as they were.
        when(model.printerMode) {
            0 -> {
                binding.txtPrinterMode.text = getString(R.string.pm_none)
                binding.txtPrintDensityL.visibility = View.GONE
                binding.txtPrinterDpi.visibility = View.GONE
                binding.txtSizeL.visibility = View.GONE
                binding.txtSize.visibility = View.GONE
                binding.txtGapL.visibility = View.GONE
                binding.txtGap.visibility = View.GONE
            }
            1 -> {
                binding.txtPrinterMode.text = getString(R.string.pm_label)
                binding.txtPrintDensityL.visibility = View.VISIBLE
                binding.txtPrinterDpi.visibility = View.VISIBLE
                binding.txtSizeL.visibility = View.VISIBLE
                binding.txtSize.visibility = View.VISIBLE
                binding.txtGapL.visibility = if (model.is_gap())  View.VISIBLE else View.GONE
                binding.txtGap.visibility = if (model.is_gap())  View.VISIBLE else View.GONE

                binding.txtGap.text = "${Format.fmm(model.gap)}mm"
            }
            2 -> {
                binding.txtPrinterMode.text = getString(R.string.pm_receipt)
                binding.txtPrintDensityL.visibility = View.VISIBLE
                binding.txtPrinterDpi.visibility = View.VISIBLE
                binding.txtSizeL.visibility = View.VISIBLE
                binding.txtSize.visibility = View.VISIBLE
                binding.txtGapL.visibility = View.GONE
                binding.txtGap.visibility = View.GONE
            }
        }

        // These texts are set in every mode, including mode 0, where their views are hidden.
        binding.txtPrinterDpi.text = "${model.dpi}dpi"
        binding.txtSize.text = "${Format.fmm(model.w)}mm x ${Format.fmm(model.h)}mm"

        val serviceInfo = model.serviceInfo
        // The folder card is shown only when a path is set; otherwise none of its fields are
        // filled.
        if(Strings.isNotEmpty(serviceInfo.path)) {
            binding.txtPath.text = serviceInfo.path

            // Builds the file pattern shown to the user: a lookFileName of "abc" with lookFileExt
            // "txt" gives "?abc.{txt}", and an empty name gives "$file.{txt}".
            val sb = StringBuilder()

            if (Strings.isNotEmpty(serviceInfo.lookFileName)) {
                sb.append("?").append(serviceInfo.lookFileName).append(".")
            } else {
                sb.append("\$file").append(".")
            }
            sb.append("{").append(serviceInfo.lookFileExt).append("}")

            binding.txtFile.text = sb.toString()

            // Action 0 shows deletion and 1 shows renaming to postChangeExt; any other value keeps
            // the previous text.
            if (serviceInfo.postProccesingFieAction == 0) {
                binding.txtPostAction.text = "Delete "
            } else if (serviceInfo.postProccesingFieAction == 1) {
                binding.txtPostAction.text = "Rename to \$file.${serviceInfo.postChangeExt}"
            }

            binding.txtEncoding.text = model.encoding
            binding.txtUnZip.text = serviceInfo.isUnzip.toString()

            binding.cardViewPath.visibility = View.VISIBLE
        } else{
            binding.cardViewPath.visibility = View.GONE
        }

        if(model.ditheringOpt == 1) {
            binding.txtDitheringType.setText(R.string.dithering)
        } else {
            binding.txtDitheringType.setText(R.string.lbl_black_and_white)
        }

        updateListReplacements()
        // Makes onPrepareOptionsMenu run again so the form icon follows the label_form of the
        // template just loaded.
        invalidateOptionsMenu()
    }

    fun updateListReplacements() {
        val list = model.replacements()
        mReplacementsAdapter.setItems(list)
    }

    private fun btnTestOnClick() {
        // A local copy keeps the background job printing the template captured at click time even
        // if updateUI replaces the field meanwhile.
        val model = this.model
        val bitmap = ImageUtil.decodeResource(R.mipmap.logo)

        // Disabling the test button here blocks a second print while one is running; both
        // callbacks below call showProgress(false) to enable it again.
        showProgress(true)
        // The block's last expression, the message string, is the value given to the success
        // callback; an exception from printImages goes to the error callback instead.
        AsyncTask{
            model.printImages(SingleImage(bitmap))
            "Test Printer: ${model.printername()}"
        }.then(
            { value ->
                showProgress(false)
                T2bLog.create("Success", value)
            },
            { error ->
                showProgress(false)
                T2bLog.create("Error", "Test Printer Error: ${error.message}")
                XDialog.showError(this, error)
            }
        )
    }

    fun btnAddReplacement(view: View) {
        val intent = Intent(this, ReplacementAddEditActivity::class.java)
        intent.putExtra("template_id", this.model.template_id)
        // Request code 30 makes onActivityResult refresh only the replacement list.
        startActivityForResult(intent, 30)
    }

    private fun replacementsOnItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Items come from the adapter, and the template id sent on is the one stored on the
        // replacement itself.
        val model = parent.getItemAtPosition(position) as T2bReplacement
        val intent = Intent(this, ReplacementAddEditActivity::class.java)
        intent.putExtra("template_id", model.template_id)
        intent.putExtra("replacement_id", model.replacement_id)
        startActivityForResult(intent, 31)
    }

    fun showProgress(show: Boolean) {
        if (show) {
            binding.progressBar.visibility = View.VISIBLE
            binding.btnTest.isEnabled = false
        } else {
            binding.progressBar.visibility = View.INVISIBLE
            binding.btnTest.isEnabled = true
        }
    }

    /**
     * Codes 20 and 21 reload the whole template, and 30 and 31 reload only the replacements; a
     * result other than RESULT_OK changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            20 -> {
                if (resultCode == RESULT_OK) updateUI()
            }
            21 -> { // refresh edit
                if (resultCode == RESULT_OK) updateUI()
            }
            30 -> { // refresh add replacement
                if (resultCode == RESULT_OK) updateListReplacements()
            }
            31 -> { // refresh edit replacement
                if (resultCode == RESULT_OK) updateListReplacements()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The non-null assertions throw if the activity has no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.printers)
        supportActionBar!!.setSubtitle(R.string.lbl_details)
        menuInflater.inflate(R.menu.menu_template_detail, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The menu_template_detail menu must contain action_form, or findItem returns null and the
        // call on ico fails.
        val ico: MenuItem = menu!!.findItem(R.id.action_form)
        // A template that already has a label form shows the form icon; otherwise it shows the add
        // icon.
        if(Strings.isNotEmpty(model.label_form)) {
            ico.setIcon(R.drawable.ic_action_form_light)
        } else {
            ico.setIcon(R.drawable.ic_action_post_add_light)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_edit -> {
                edit()
                return true
            }
            R.id.action_delete -> {
                delete(model)
                return true
            }
            R.id.action_form -> {
                formToLabel()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun edit() {
        val intent = Intent(applicationContext, TemplateFormActivity::class.java)
        intent.putExtra("template_id", model.template_id)
        // With CLEAR_TOP and SINGLE_TOP, a form screen already in the task is reused and the ones
        // above it are cleared instead of a new copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(intent, 21)
    }

    private fun formToLabel() {
        val intent = Intent(applicationContext, LabelFormDetailActivity::class.java)
        intent.putExtra("template_id", model.template_id)
        // This reuses request code 21, so a RESULT_OK from the label form screen also reloads the
        // whole template.
        startActivityForResult(intent, 21)
    }

    /**
     * The record is destroyed only when OK is pressed; the activity then finishes with RESULT_OK
     * for the screen that started it, while cancel just closes the dialog.
     */
    fun delete(obj: T2bTemplate) {
        AlertDialog.Builder(this)
            .setTitle(R.string.action_delete)
            .setIcon(R.drawable.ic_action_delete_dark)
            .setMessage(getString(R.string.you_want_to_delete_the_record, obj.name))
            .setPositiveButton(R.string.ok) { _, _ ->
                T2bTemplate.dao().destroy(obj)
                setResult(RESULT_OK)
                finish()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()
    }
}

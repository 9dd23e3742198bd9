/*
 * Shows a form for creating or editing a T2bTemplate and copies values both ways between the form
 * widgets and a template object through the model property. onCreate inflates the binding and
 * registers listeners that show or hide form sections. onPostCreate then fills the form from the
 * saved instance state, or from the DAO lookup of the template_id extra. The model getter reads
 * the widgets back into the held template, which onSaveInstanceState serializes and saveModel
 * stores before returning the id and isEdit as the activity result. Picker activities for
 * Bluetooth, USB and directory selection report back through onActivityResult into the matching
 * text field.
 */
package com.soltatec.activity.template

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.activity.commons.SelectDispositivoBT
import com.soltatec.activity.commons.SelectDispositivoUsb
import com.soltatec.activity.commons.SelectFileActivity
import com.soltatec.databinding.ActivityTemplateFormBinding
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.AndroidUtils.closeKeyboard
import com.soltatec.utils.AndroidUtils.showLongToast
import com.soltatec.utils.SysUtils
import com.soltatec.utils.Utils
import com.soltatec.utils.printer.MBthPrinter
import com.soltatec.utils.printer.MUsbPrinter
import juno.util.Convert.toFloat
import juno.util.Convert.toInt
import juno.util.Strings.isBlank
import juno.util.Strings.isEmpty
import juno.util.Strings.isNotEmpty

/**
 * Declared open, and save() is open too, so a subclass can replace what the Save button does.
 */
open class TemplateFormActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, and every property below reads it, so none of them may be used before
     * onCreate has run.
     */
    private lateinit var binding: ActivityTemplateFormBinding
    /**
     * Holds the loaded or restored template. The getter writes the form values into this same
     * instance, so fields the form never shows, such as template_id, are kept through an edit.
     */
    var mModel: T2bTemplate? = null
    /**
     * True when onPostCreate found a template, or when the flag was restored from saved state. It
     * is returned to the caller in the result intent.
     */
    var isEdit: Boolean = false

    var model: T2bTemplate
        get() {
            // The fallback instance is not stored in mModel, so while mModel is null each read of
            // model builds a separate object.
            val m = mModel
                ?: T2bTemplate()

            m.name = binding.txtName.text.toString()
            m.printerType = printerType
            m.printerBth = binding.txtBth.text.toString()
            m.printerIp = binding.txtIp.text.toString()
            m.printerUsb = binding.txtUsb.text.toString()

            m.printerMode = printerMode
            // Numeric fields are converted from raw text with toInt and toFloat, not read from any
            // parsed state.
            m.dpi = toInt(binding.txtDpi.text)
            m.w = toFloat(binding.txtWidth.text)
            m.h = toFloat(binding.txtHeight.text)

            m.isGap = binding.rbtnGap.isChecked
            m.gap = toFloat(binding.txtGap.text)
            m.serviceInfo.path = binding.txtPath.text.toString()
            m.serviceInfo.lookFileExt = binding.txtLookFileExt.text.toString()
            m.serviceInfo.lookFileName = binding.txtLookFileName.text.toString()
            m.serviceInfo.isUnzip = binding.chckUnzip.isChecked
            m.serviceInfo.postChangeExt = binding.txtPostChangeExt.text.toString()
            // The radio-group values come from the int-coded properties below, which give -1 when
            // no button in the group is checked.
            m.serviceInfo.postProccesingFieAction = postProccesingFieAction
            m.ditheringOpt = ditheringAction
            m.serviceInfo.isLanShare = binding.chckLanShared.isChecked
            m.serviceInfo.listenPort = toInt(binding.txtListenPort.text)
            m.encoding = binding.txtEnc.text.toString()
            m.prefix = binding.txtPrefix.text.toString()
            m.suffix = binding.txtSuffix.text.toString()
            return m
        }
        set(m) {
            // Storing m here makes later getter calls write into this object rather than a new
            // one.
            mModel = m
            // A template_id above 0 counts as an existing record. For example, 12 shows "Edit" and
            // 0 shows "New".
            supportActionBar!!.subtitle = if (m.template_id > 0) "Edit" else "New"

            binding.txtName.setText(m.name)

            // One branch always checks a button, so the rgrupGap listener can show or hide the gap
            // field whenever the checked button changes.
            if (m.isGap) binding.rbtnGap.isChecked = true else binding.rbtnContinuos.isChecked = true

            printerType = m.printerType
            binding.txtBth.setText(m.printerBth)
            binding.txtIp.setText(m.printerIp)
            binding.txtUsb.setText(m.printerUsb)
            printerMode = m.printerMode
            binding.txtDpi.setText(m.dpi.toString())
            binding.txtWidth.setText(m.w.toString())
            binding.txtHeight.setText(m.h.toString())
            binding.txtGap.setText(m.gap.toString())
            binding.txtPath.setText(m.serviceInfo.path)
            binding.txtLookFileExt.setText(m.serviceInfo.lookFileExt)
            binding.txtLookFileName.setText(m.serviceInfo.lookFileName)
            binding.chckUnzip.isChecked = m.serviceInfo.isUnzip
            binding.txtPostChangeExt.setText(m.serviceInfo.postChangeExt)
            postProccesingFieAction = m.serviceInfo.postProccesingFieAction
            ditheringAction = m.ditheringOpt
            binding.chckLanShared.isChecked = m.serviceInfo.isLanShare
            binding.txtListenPort.setText(m.serviceInfo.listenPort.toString())
            binding.txtEnc.setText(m.encoding)
            binding.txtPrefix.setText(m.prefix)
            binding.txtSuffix.setText(m.suffix)

            // The auto-print section is hidden every time a model is assigned, whatever the model
            // contains.
            binding.linearLayoutAutoPrint.visibility = View.GONE
        }

    // 0 = Bluetooth, 1 = Ethernet, 2 = USB
    var printerType: Int
        get() {
            // Buttons are tested in a fixed order, and -1 is returned when none of the three is
            // checked.
            if (binding.rbtnBth.isChecked) return 0
            if (binding.rbtnEth.isChecked) return 1
            if (binding.rbtnUsb.isChecked) return 2
            return -1
        }
        set(opt) {
            // The setter only ever checks a button. A value other than 0, 1 or 2 changes nothing,
            // so the previous selection stays.
            if (opt == 0) binding.rbtnBth.isChecked =
                true
            if (opt == 1) binding.rbtnEth.isChecked =
                true
            if (opt == 2) binding.rbtnUsb.isChecked =
                true
        }

    // 0 = delete file, 1 = change extension
    var postProccesingFieAction: Int
        get() {
            // Gives -1 when neither post-processing button is checked, for example on a form where
            // the file path was never used.
            if (binding.rbtnDelete.isChecked) return 0
            if (binding.rbtnPostChangeExt.isChecked) return 1
            return -1
        }
        set(opt) {
            // As with printerType, an unknown code leaves the current button unchanged.
            if (opt == 0
            ) binding.rbtnDelete.isChecked = true
            if (opt == 1
            ) binding.rbtnPostChangeExt.isChecked = true
        }

    // 0 = none, 1 = label, 2 = receipt
    var printerMode: Int
        get() {
            if (binding.rbtnNoneMode.isChecked) return 0
            if (binding.rbtnLabelMode.isChecked) return 1
            // Falls through to -1 when no mode button is checked.
            return if (binding.rbtnReceiptMode.isChecked) 2 else -1
        }
        set(mode) {
            if (mode == 0) binding.rbtnNoneMode.isChecked =
                true
            if (mode == 1) binding.rbtnLabelMode.isChecked =
                true
            if (mode == 2) binding.rbtnReceiptMode.isChecked =
                true
        }

    // 0 = black and white, 1 = dithering
    var ditheringAction: Int
        get() {
            if (binding.rbtnBlackAndWhite.isChecked) return 0
            // Gives -1 when neither dithering button is checked.
            return if (binding.rbtnDithering.isChecked) 1 else -1
        }
        set(opt) {
            if (opt == 0
            ) binding.rbtnBlackAndWhite.isChecked = true
            if (opt == 1
            ) binding.rbtnDithering.isChecked = true
        }

    /**
     * Listeners are registered here, before onPostCreate assigns model. This means the radio and
     * checkbox changes made by the model setter drive the same show/hide logic as taps by the
     * user.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTemplateFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The Bluetooth and USB text fields act as buttons that open picker activities. Their text
        // is filled in later by onActivityResult.
        binding.txtBth.setOnClickListener { view ->  btnSelectBthOnClick(view) }
        binding.txtUsb.setOnClickListener { view -> btnSelectUsbOnClick(view) }
        // Only the layout for the checked connection type is shown. Any id not listed, including a
        // cleared group, falls back to the Bluetooth layout.
        binding.rgrupConn.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbtnEth -> enableRgrupConn(binding.layoutEth)
                R.id.rbtnUsb -> enableRgrupConn(binding.layoutUsb)

                R.id.rbtnBth -> enableRgrupConn(binding.layoutBth)
                else -> enableRgrupConn(binding.layoutBth)
            }
        }
        // Label mode shows dpi, width, height and gap. Receipt mode shows dpi and width only. None
        // hides all four. Any other id leaves visibility as it was.
        binding.rgrupPrinterMode.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbtnNoneMode -> enableRgrupPrinterMode(false, false, false, false)
                R.id.rbtnLabelMode -> enableRgrupPrinterMode(true, true, true, true)
                R.id.rbtnReceiptMode -> enableRgrupPrinterMode(true, true, false, false)
            }
        }
        binding.rgrupGap.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rbtnGap) binding.txtGapLayout.visibility = View.VISIBLE else binding.txtGapLayout.visibility = View.GONE
        }
        // The new-extension field is visible only while the change-extension action is checked.
        binding.rgrupPostFileAction.setOnCheckedChangeListener { group, checkedId  ->
            if (checkedId == R.id.rbtnPostChangeExt) binding.txtPostChangeExt.visibility = View.VISIBLE else binding.txtPostChangeExt.visibility = View.GONE
        }
        binding.txtPath.setOnClickListener { view -> btnSelectPathOnClick(view) }
        binding.btnAdvancedConf.setOnClickListener{ view -> btnAdvancedConfOnClick(view) }
        // The port field is visible only while LAN sharing is checked.
        binding.chckLanShared.setOnCheckedChangeListener { buttonView, isChecked ->
            binding.txtListenPort.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // The caption gets the address from SysUtils.ip(true) appended in parentheses. It is
        // computed once, when the activity is created.
        binding.chckLanShared.text = this.resources.getString(R.string.lan_share) + " (" + SysUtils.ip(true) + ")"
        binding.btnSave.setOnClickListener {
            save()
        }
    }

    /**
     * Runs after onCreate, so binding and listeners already exist. A saved bundle is used only
     * when it carries the mSaveInstanceState flag, which onSaveInstanceState always sets.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        var m: T2bTemplate?
        if (savedInstanceState != null && savedInstanceState.getBoolean("mSaveInstanceState")) {
            m = savedInstanceState.getSerializable("mModel") as T2bTemplate?
            isEdit = savedInstanceState.getBoolean("isEdit")
        } else {
            // With no saved state, the template_id extra (0 if absent) is looked up through the
            // DAO.
            val id = intent.getLongExtra("template_id", 0)
            m = T2bTemplate.dao().findById(id)
            // isEdit depends only on whether the lookup returned an object.
            isEdit = m != null
        }
        // A missing template becomes a blank T2bTemplate, so the form is always filled through the
        // model setter.
        model = if (m == null) T2bTemplate() else m
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard when the activity leaves the foreground.
        closeKeyboard(binding.txtName)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("mSaveInstanceState", true)
        // This calls the model getter, so the current widget contents, unsaved edits included, are
        // serialized and given back to onPostCreate on re-creation.
        outState.putSerializable("mModel", model)
        outState.putBoolean("isEdit", isEdit)
        super.onSaveInstanceState(outState)
    }

    fun saveModel() {
        // The getter is read once, so the object that is saved is the same one whose template_id
        // goes into the result.
        val model = model
        T2bTemplate.dao().save(model)

        val i = Intent()
        // template_id is read after the save call, not before it.
        i.putExtra("id", model.template_id)
        i.putExtra("isEdit", isEdit)

        setResult(RESULT_OK, i)
        // The result is set before finish so the caller receives RESULT_OK together with the id
        // and isEdit extras.
        finish()
    }

    /**
     * Hides all three connection layouts and then shows the one passed in, so exactly that layout
     * ends up visible.
     */
    fun enableRgrupConn(layout: ViewGroup) {
        binding.layoutBth.visibility = View.GONE
        binding.layoutEth.visibility = View.GONE
        binding.layoutUsb.visibility = View.GONE
        layout.visibility = View.VISIBLE
    }

    /**
     * The four flags map in order to the dpi, width, height and gap sections.
     */
    fun enableRgrupPrinterMode(dpi: Boolean, w: Boolean, h: Boolean, gap: Boolean) {
        binding.txtDpiLayout.visibility = if (dpi) View.VISIBLE else View.GONE
        binding.txtWidthLayout.visibility = if (w) View.VISIBLE else View.GONE
        binding.txtHeightLayout.visibility = if (h) View.VISIBLE else View.GONE
        binding.layoutGap.visibility = if (gap) View.VISIBLE else View.GONE
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, which gets an error
     * message (and focus for most fields). Returns true only if every check passes.
     */
    val isInputValid: Boolean
        get() {
            if (isBlank(binding.txtName.text)) {
                binding.txtName.error = resources.getString(R.string.input_required_Field)
                binding.txtName.requestFocus()
                return false
            }
            // Only the field for the selected connection type is required.
            if (binding.rbtnBth.isChecked) {
                if (isBlank(binding.txtBth.text)) {
                    binding.txtBth.error = resources.getString(R.string.input_required_Field)
                    binding.txtBth.requestFocus()
                    return false
                }
            }
            if (binding.rbtnEth.isChecked) {
                if (isBlank(binding.txtIp.text)) {
                    binding.txtIp.error =resources.getString(R.string.input_required_Field)
                    binding.txtIp.requestFocus()
                    return false
                } else if (!Utils.isIP(binding.txtIp.text)) {
                    binding.txtIp.error = resources.getString(R.string.input_it_is_not_a_valid_ip)
                    binding.txtIp.requestFocus()
                    return false
                }
            }

            if (binding.rbtnUsb.isChecked) {
                if (isBlank(binding.txtUsb.text)) {
                    binding.txtUsb.error = resources.getString(R.string.input_required_Field)
                    binding.txtUsb.requestFocus()
                    return false
                }
            }
            // Label mode requires dpi above 0. Width and height must be positive only when gap is
            // selected, so label mode with continuous paper and width 0 passes. Receipt and none
            // modes skip these checks.
            if (binding.rbtnLabelMode.isChecked) {
                if (toFloat(binding.txtDpi.text) <= 0) {
                    binding.txtDpi.error = resources.getString(R.string.input_required_Field)
                    binding.txtDpi.requestFocus()
                    return false
                }
                if (binding.rbtnGap.isChecked) {
                    if (toFloat(binding.txtWidth.text) <= 0) {
                        binding.txtWidth.error = resources.getString(R.string.input_required_Field)
                        binding.txtWidth.requestFocus()
                        return false
                    }
                    if (toFloat(binding.txtHeight.text) <= 0) {
                        binding.txtHeight.error = resources.getString(R.string.input_required_Field)
                        binding.txtHeight.requestFocus()
                        return false
                    }
                }
            }
            // The file-watch checks apply only when a directory path has been entered.
            if (isNotEmpty(binding.txtPath.text)) {
                if (isBlank(binding.txtLookFileExt.text)) {
                    binding.txtLookFileExt.error = resources.getString(R.string.input_required_Field)
                    binding.txtLookFileExt.requestFocus()
                    return false
                }

                // An empty name passes. A name made only of spaces is non-empty but blank, so it
                // is rejected.
                if (isNotEmpty(binding.txtLookFileName.text)) {
                    if (isBlank(binding.txtLookFileName.text)) {
                        binding.txtLookFileName.error = resources.getString(R.string.input_required_Field)
                        binding.txtLookFileName.requestFocus()
                        return false
                    }
                }

                if (binding.rbtnPostChangeExt.isChecked) {
                    if (isBlank(binding.txtPostChangeExt.text)) {
                        binding.txtPostChangeExt.error = resources.getString(R.string.input_required_Field)
                        binding.txtPostChangeExt.requestFocus()
                        return false
                    } else if (binding.txtLookFileExt.text.toString().contains(binding.txtPostChangeExt.text.toString())) {
                        binding.txtLookFileExt.error = resources.getString(R.string.input_cannot_repeat_extension)
                        binding.txtPostChangeExt.error = resources.getString(R.string.input_cannot_repeat_extension)
                        return false
                    }
                }
            }

            if (binding.chckLanShared.isChecked) {
                // Uses isEmpty rather than isBlank, so a port of only spaces passes this check.
                if (isEmpty(binding.txtListenPort.text)) {
                    binding.txtListenPort.error = resources.getString(R.string.input_required_Field)
                    return false
                }
            }
            return true
        }

    fun btnSelectBthOnClick(view: View) {
        val intent = Intent(this, SelectDispositivoBT::class.java)
        // Request code 910 is matched in onActivityResult, which routes it to handleMacAddr.
        startActivityForResult(intent, 910)
    }

    fun btnSelectUsbOnClick(view: View) {
        val intent = Intent(this, SelectDispositivoUsb::class.java)
        // Request code 920 is matched in onActivityResult, which routes it to handleUsb.
        startActivityForResult(intent, 920)
    }

    fun btnSelectPathOnClick(view: View) {
        val i = Intent(this, SelectFileActivity::class.java)
        // The current path is passed as the starting directory. Request code 800 routes the result
        // to handleSelectDirectory.
        i.putExtra("EXTRA_DIRECTORY", binding.txtPath.text.toString())
        startActivityForResult(i, 800)
    }

    fun btnAdvancedConfOnClick(view: View) {
        // This is one-way: the button hides itself, and nothing in this class shows it again.
        view.visibility = View.GONE
        binding.layoutAdvancedConf.visibility = View.VISIBLE
    }

    fun handleMacAddr(data: Intent) {
        // getStringExtra gives null for a missing extra, and such nulls are passed as-is to
        // MBthPrinter.printerBth.
        val addr = data.getStringExtra("ADDR")
        val name = data.getStringExtra("NAME")
        binding.txtBth.setText(MBthPrinter.printerBth(name, addr))
    }

    fun handleUsb(data: Intent) {
        // Missing VID or PID extras default to 0 before being passed to MUsbPrinter.printerUsb.
        val vid = data.getIntExtra("VID", 0)
        val pid = data.getIntExtra("PID", 0)
        binding.txtUsb.setText(MUsbPrinter.printerUsb(vid, pid))
    }

    fun handleSelectDirectory(data: Intent) {
        binding.txtPath.setText(data.getStringExtra("EXTRA_DIRECTORY"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Each picker result is applied only with RESULT_OK and non-null data, so a cancelled
            // picker leaves its field unchanged. Unknown codes go to super.
            910 -> if (resultCode == RESULT_OK && data != null) {
                handleMacAddr(data)
            }

            920 -> if (resultCode == RESULT_OK && data != null) {
                handleUsb(data)
            }

            800 -> if (resultCode == RESULT_OK && data != null) {
                handleSelectDirectory(data)
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * No menu is inflated. This hook is used only to set up the action bar's up arrow and title.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.printers)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation finishes the activity without saving and without setting a result.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns whether the template was saved. On success, saveModel also finishes the activity. On
     * failure, a toast appears while the field errors set by isInputValid stay visible.
     */
    open fun save(): Boolean {
        if (isInputValid) {
            saveModel()
            return true
        } else showLongToast(resources.getString(R.string.input_validate_fields))
        return false
    }
}

/*
 * Shows a preview of a file and prints it with a label template picked from a spinner. A file
 * comes from a VIEW or SEND intent, from restored state, or from the system picker. setFile feeds
 * it through updateUI, which renders it by MIME type: an image, the first page of a PDF, text, or
 * a ZIP that is unpacked into a directory browser. The picker and browser results come back
 * through onActivityResult into setFile. mData, mType, mTemplate and mScannedCode hold the shared
 * state. A QR code decoded from the preview replaces the image and sends printing to the label
 * form instead of direct printing.
 */
package com.soltatec.activity.files

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import com.google.zxing.Result
import com.soltatec.App
import com.soltatec.R
import com.soltatec.activity.commons.SelectFileActivity
import com.soltatec.activity.labelform.LabelFormActivity
import com.soltatec.activity.more.LicenciaActivity
import com.soltatec.components.XDialog
import com.soltatec.databinding.ActivityPrintFileBinding
import com.soltatec.model.T2bLog
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.ImageUtil
import com.soltatec.utils.KeyGen
import com.soltatec.utils.UriUtils
import com.soltatec.utils.Utils
import com.soltatec.utils.Zxings
import com.soltatec.utils.file.Archivo
import com.soltatec.utils.graphics.PdfImage
import com.soltatec.utils.printer.PrintUtils
import com.soltatec.utils.printer.TaskPrintUri
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.IOException
import java.util.LinkedHashMap

import juno.util.Strings

class PrintFileActivity : AppCompatActivity() {
    val TAG = "PrintFileActivity"

    private lateinit var v: ActivityPrintFileBinding
    lateinit var spinnerAdapter: ArrayAdapter<T2bTemplate>

    var mOptionsMenu: Menu? = null
    /**
     * The resolved MIME type of mData. updateUI falls back to "text" when neither the caller nor
     * the URI supplies one.
     */
    var mType: String? = null
    var mData: Uri? = null
    var mTemplate: T2bTemplate? = null
    /**
     * Set only by setQR and reset by every clearUI. A non-empty value sends printLicensed to the
     * label form instead of doPrint.
     */
    var mScannedCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        v = ActivityPrintFileBinding.inflate(layoutInflater)
        setContentView(v.root)

        v.btnPrint.setOnClickListener { print() }

        initSpinner()
        showProgress(false)
    }

    /**
     * Runs after onCreate, so spinnerAdapter is already filled. With no templates, a blocking
     * dialog finishes the activity and no file is loaded.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onPostCreate")
        super.onPostCreate(savedInstanceState)
        if (spinnerAdapter.isEmpty) {
            showDialogServiceIsEmpty()
            return
        }
        handleAction(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState")
        outState.putBoolean("mSaveInstanceState", true)
        outState.putParcelable("mData", mData)
        outState.putString("mType", mType)
        // With no template chosen, 0 is stored here.
        outState.putLong("template_id", if (mTemplate != null) mTemplate!!.template_id else 0L)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
    }

    /**
     * Checks run in this order: VIEW, then SEND, then restored state, then the picker. An activity
     * recreated from a VIEW or SEND intent therefore reloads from the intent, not from the saved
     * bundle.
     */
    fun handleAction(savedInstanceState: Bundle?) {
        Log.i(TAG, "handleAction")
        val action = intent.action
        if (Intent.ACTION_VIEW == action) {
            Log.e("PrintFileActivity", "action.view")
            setFile(intent.data, intent.type)
        } else if (Intent.ACTION_SEND == action) {
            Log.e("PrintFileActivity", "action.send")
            val extras = intent.extras
            // For SEND, the EXTRA_STREAM URI wins over intent.data.
            val uri = extras!![Intent.EXTRA_STREAM] as Uri?
            val data = if (uri != null) uri else intent.data

            // Any EXTRA_TEXT is treated as an image URL and takes precedence over the stream.
            val url = extras.getString(Intent.EXTRA_TEXT, null)
            if (url != null) { // url to Image
                loadImageFromUrl(url)
            } else {
                setFile(data, intent.type)
            }
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("mSaveInstanceState")) {
            // The template restored here can later be replaced through setTemplate when the
            // spinner's posted selection fires.
            val templateId = savedInstanceState.getLong("template_id", -1)
            if (templateId != -1L) {
                mTemplate = T2bTemplate.dao().findById(templateId)
            }
            mData = savedInstanceState.getParcelable("mData")
            mType = savedInstanceState.getString("mType")
            setFile(mData, mType)
        } else {
            selectFile()
        }
    }

    /**
     * Any exception while rendering is logged through T2bLog and shown in a non-cancelable dialog
     * whose button resets the preview. mData has already been replaced by then.
     */
    fun setFile(data: Uri?, type: String?) {
        Log.i(TAG, "setFile data:$data type:$type")
        try {
            updateUI(data, type)
        } catch (e: Exception) {
            T2bLog.create("Error", "Error reading file: " + e.message)
            XDialog(this, e.message, "Error")
                    .setCancelable(false)
                    .setPositiveButton({ clearUI() })
                    .show()
        }
    }

    @Throws(Exception::class)
    fun updateUI(data: Uri?, type: String?) {
        // mData is assigned before the null check. A null URI drops the reference but leaves the
        // previous preview, type and buttons untouched.
        mData = data
        if (mData == null) return

        // Type resolution: the caller's type, else the one derived from the URI, else "text". For
        // example, a content URI with no known MIME type goes through the text check.
        var type = type
        if (type == null) {
            type = UriUtils.getMimeTypeFromUri(applicationContext, mData!!)
        }
        mType = type
        if (mType == null) {
            mType = "text"
        }

        // Resets mScannedCode, which is why setQR assigns it only after setFile returns.
        clearUI()
        if (Utils.typeIsImage(mType)) {
            renderImage()
        } else if (Utils.typeIsPdf(mType)) {
            renderPdf()
        } else if (Utils.typeIsZip(mType)) {
            unzip()
        } else if (Utils.typeIsText(mType)) {
            renderText()
        } else if (Utils.typeIsRaw(mType)) {
            renderText()
        } else {
            // The message names the rejected type. setFile catches this exception and shows it.
            throw Exception(getString(R.string.lbl_format_is_invalid, mType))
        }
        updateButtons()
    }

    fun clearUI() {
        Log.i(TAG, "clearUI")
        v.imageView.setImageResource(R.drawable.ic_action_file_light)
        v.textView.text = ""
        supportActionBar?.subtitle = ""
        mScannedCode = null
    }

    /**
     * The path is resolved asynchronously. The directory goes to SelectFileActivity under request
     * 801, and handleSelectFile reads the chosen file back from the same extra key. updateButtons
     * runs before this completes.
     */
    private fun unzip() {
        Log.i(TAG, "unzip $mData")
        supportActionBar?.subtitle = "ZIP"
        UriUtils.loadFilePathFromUri(this, mData!!).then({ directory ->
            val intent = Intent(applicationContext, SelectFileActivity::class.java)
            intent.putExtra("EXTRA_DIRECTORY", directory)
            intent.putExtra("EXTRA_IS_ON_BACK", false)
            intent.putExtra("EXTRA_IS_SELECT_FILE", true)
            startActivityForResult(intent, 801)
        }, { e -> XDialog.showError(this, e) })
    }

    fun renderImage() {
        Log.i(TAG, "renderImage")
        val image = ImageUtil.getBitmapFromUri(this, mData!!)
        v.imageView.setImageBitmap(image)
        v.textView.text = ""
        supportActionBar?.subtitle = "IMG"
    }

    @Throws(IOException::class)
    fun renderPdf() {
        Log.i(TAG, "renderPdf")
        // Only page 0 is previewed. Printing still uses the whole mData.
        val bitmap = PdfImage(mData).getImage(0)
        v.imageView.setImageBitmap(bitmap)
        v.textView.text = ""
        supportActionBar?.subtitle = "PDF"
    }

    @Throws(IOException::class)
    fun renderText() {
        Log.i(TAG, "renderText")
        v.imageView.setImageBitmap(null)
        v.textView.text = UriUtils.readChars(applicationContext, mData)
        supportActionBar?.subtitle = "TXT"
    }

    /**
     * The print button stays hidden until a template is set. Invalidating the menu reruns
     * onPrepareOptionsMenu so the crop and QR items follow mType.
     */
    fun updateButtons() {
        v.btnPrint.visibility = if (mTemplate != null) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    fun setTemplate(template: T2bTemplate) {
        // Skips the work when the spinner reports the template already held.
        if (mTemplate == template) return
        Log.d(TAG, "setTemplate: " + template.template_id)
        mTemplate = template
        updateButtons()
    }

    fun print() {
        Log.d(TAG, "print")
        // When puedeProbar is false, the license screen opens and nothing is printed.
        if (!KeyGen.get().puedeProbar()) {
            startActivity(Intent(applicationContext, LicenciaActivity::class.java))
            return
        }
        printLicensed()
    }

    fun printLicensed() {
        // Both the scanned code and the template's label_form must be non-empty to open the label
        // form. Otherwise the file is printed directly. Both paths assume a template is set, which
        // the print button's visibility ensures.
        if (Strings.isNotEmpty(mScannedCode) && Strings.isNotEmpty(mTemplate!!.label_form)) {
            val intent = Intent(this, LabelFormActivity::class.java)
            intent.putExtra("template_id", mTemplate!!.template_id)
            intent.putExtra("VAR_CODE", mScannedCode)
            startActivity(intent)
        } else {
            doPrint()
        }
    }

    /**
     * The progress state disables the print button and the file menu item until the task ends.
     * Only success sets RESULT_OK. A failure just clears the progress state.
     */
    fun doPrint() {
        showProgress(true)
        TaskPrintUri(this, mData, mType, mTemplate).then({ _: String? ->
            showProgress(false)
            setResult(RESULT_OK)
        }, { _: Exception -> showProgress(false) })
    }

    /**
     * Decodes the rendered imageContainer view, not the source file, so a crop already applied to
     * the preview is what gets decoded.
     */
    private fun decodeQRFromImage() {
        Log.d(TAG, "decodeQRFromImage")
        ImageUtil.loadBitmapFromView(v.imageContainer, window).then({ bitmap: Bitmap ->
            val code: Result = Zxings.decode(bitmap)
            setQR(code)
        }, { exception ->
            exception.printStackTrace()
            XDialog.showError(this, exception)
        })
    }

    fun setQR(code: Result) {
        Log.d(TAG, "setQR " + code.text)
        try {
            // The QR bitmap is sized to the template's width and height, converted from
            // millimetres to pixels at the template's dpi.
            val bitmap = Zxings.createQR(code, PrintUtils.mmToPx(mTemplate!!.w, mTemplate!!.dpi), PrintUtils.mmToPx(mTemplate!!.h, mTemplate!!.dpi))
            val f = ImageUtil.createTmp(bitmap)
            val uri = Uri.fromFile(f)
            // The temp file's extension is passed as the type, and the new image replaces the
            // preview.
            setFile(uri, Archivo.ext(f))
            mScannedCode = code.text // save for printf.
        } catch (e: Exception) {
            e.printStackTrace()
            XDialog.showError(this, e)
        }

    }

    /**
     * Accepts any openable content. The result returns under request 812.
     */
    fun selectFile() {
        Log.d(TAG, "selectFile")
        val newIntent = Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")

        val chooseIntent = Intent.createChooser(newIntent, "Select FILE")
        startActivityForResult(chooseIntent, 812)
    }

    /**
     * The cropper reports back under its own request code, handled in onActivityResult.
     */
    fun cropImage() {
        Log.d(TAG, "cropImage")
        CropImage.activity(mData)
                .start(this)
    }

    fun editImage() {
        Log.d(TAG, "editImage")
    }

    fun handleEditImage(data: Intent) {}

    fun handleChoiceFile(intent: Intent) {
        Log.i(TAG, "handleChoiceFile")
        val uri = intent.data
        // A null URI still reaches setFile, where updateUI returns early.
        setFile(uri, if (uri != null) UriUtils.getMimeTypeFromUri(applicationContext, uri) else null)
    }

    fun handleCropImage(result: CropImage.ActivityResult) {
        Log.i(TAG, "handleCropImage")
        val uri = result.uri
        // A null type makes updateUI derive it from the cropped file's URI.
        setFile(uri, null)
    }

    fun handleSelectFile(intent: Intent) {
        Log.i(TAG, "handleSelectFile")
        val fileName = intent.getStringExtra("EXTRA_DIRECTORY")
        // An empty path means nothing was chosen inside the unpacked ZIP, so the activity closes.
        if (Strings.isNotEmpty(fileName)) {
            setFile(Uri.fromFile(File(fileName!!)), Archivo.ext(fileName))
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult")
        when (requestCode) {
            // A cancelled pick closes the activity only when nothing is loaded. Cancelling a
            // re-selection from the menu keeps the current file.
            812 -> if (resultCode == Activity.RESULT_OK && data != null) {
                handleChoiceFile(data)
            } else if (mData == null) {
                finish()
            }
            // Any cancel from the ZIP browser closes the activity, even if a file was shown
            // before.
            801 -> if (resultCode == Activity.RESULT_OK && data != null) {
                handleSelectFile(data)
            } else {
                finish()
            }
            // The request code the cropper library uses for its own activity; a cancelled crop
            // matches neither branch and keeps the current image.
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                when (resultCode) {
                    Activity.RESULT_OK -> handleCropImage(result)
                    CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> XDialog.showError(this, result.error)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * MENU
     */

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        mOptionsMenu = menu
        // Clears the title so the bar shows only the subtitle set by the renderers.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle("")
        menuInflater.inflate(R.menu.menu_print_file, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Crop and QR apply only to images. The file item's enabled state mirrors the print
        // button, which showProgress toggles, so a new file can't be chosen while printing.
        menu!!.findItem(R.id.action_crop).setVisible(Utils.typeIsImage(mType))
        menu.findItem(R.id.action_qr).setVisible(Utils.typeIsImage(mType))
        menu.findItem(R.id.action_file).setEnabled(v.btnPrint.isEnabled)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_crop -> {
                cropImage()
                return true
            }
            R.id.action_qr -> {
                decodeQRFromImage()
                return true
            }
            R.id.action_file -> {
                selectFile()
                return true
            }
            R.id.action_info -> {
                showInfo()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Dialogs
     */
    private fun showInfo() {
        // Insertion order is kept so the dialog lists the entries as added. The width and height
        // are those of the view, not of the bitmap.
        val params = LinkedHashMap<String, Any?>()
        params["uri"] = mData
        params["type"] = mType
        if (Utils.typeIsImage(mType)) {
            if (ImageUtil.getBitmap(v.imageView, null) != null) {
                params["image width"] = v.imageView.width
                params["image height"] = v.imageView.height
            }
        }
        XDialog(this)
                .setTitle(getString(R.string.action_info))
                .setMessage(params)
                .show()
    }

    /**
     * Spinners
     */
    fun showProgress(show: Boolean) {
        // INVISIBLE keeps the bar's layout space. Invalidating the menu makes onPrepareOptionsMenu
        // copy the button's enabled state to the file item.
        if (show) {
            v.progressBar.visibility = View.VISIBLE
            v.btnPrint.isEnabled = false
        } else {
            v.progressBar.visibility = View.INVISIBLE
            v.btnPrint.isEnabled = true
        }
        invalidateOptionsMenu()
    }

    fun initSpinner() {
        Log.d(TAG, "initSpinner")
        spinnerAdapter = spinnerAdapter()

        // While false, selection callbacks from the initial layout don't overwrite the stored
        // index. The posted restore sets it true.
        Pref.isUpdate = false
        v.spinner.adapter = spinnerAdapter
        v.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                Log.d(TAG, "spinner.onItemSelected $position")
                setTemplate(parent.getItemAtPosition(position) as T2bTemplate)
                // A position is saved only after the restore has run, so later user choices
                // persist.
                if (Pref.isUpdate) Pref.setTemplateIndex(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Posted so the restore runs after the adapter is attached and the first layout pass has
        // fired its default selection; setting it earlier would be replaced by position 0. The
        // stored index is capped, as templates may have been deleted since.
        v.spinner.post(Runnable {
            if (v.spinner.count > 0) {
                v.spinner.setSelection(minOf(Pref.getTemplateIndex(0), v.spinner.count - 1))
                Pref.isUpdate = true
            }
        })
    }

    /**
     * Positions follow the order of queryForAll. The stored index points into that order, not to a
     * template id.
     */
    private fun spinnerAdapter(): ArrayAdapter<T2bTemplate> {
        val spinnerAdapter = ArrayAdapter<T2bTemplate>(this, R.layout.drop_title)
        spinnerAdapter.setDropDownViewResource(R.layout.drop_list)

        for (l in T2bTemplate.dao().queryForAll()) {
            spinnerAdapter.add(l)
        }
        return spinnerAdapter
    }

    private fun loadImageFromUrl(url: String) {
        Log.d(TAG, "loadImageFromUrl:$url")
        showProgress(true)
        ImageUtil.loadImageFromUrlString(url).then({ uri: Uri ->
            showProgress(false)
            // The downloaded image is always treated as PNG. A failure shows a dialog that closes
            // the activity.
            setFile(uri, "image/png")
        }, { _: Exception ->
            showProgress(false)
            XDialog(this, "Invalid '$url' URL")
                    .setPositiveButton({ finish() })
                    .show()
        })
    }

    /**
     * Non-cancelable, so leaving the dialog always finishes the activity.
     */
    private fun showDialogServiceIsEmpty() {
        XDialog(this, getString(R.string.no_printer_conf_yet))
                .setCancelable(false)
                .setPositiveButton({ finish() })
                .show()
    }

    /** Preferencias */
    object Pref {
        /**
         * A process-wide flag shared by every instance of the activity, reset by each initSpinner.
         */
        var isUpdate = false
        private val pref = App.getSharedPreferences("PrintFileActivity")
        /**
         * One editor is reused for every write. apply stores asynchronously.
         */
        private val edit = pref.edit()

        /**
         * Returns defValue until an index has been saved.
         */
        fun getTemplateIndex(defValue: Int): Int {
            return pref.getInt("templateIndex", defValue)
        }

        fun setTemplateIndex(index: Int) {
            edit.putInt("templateIndex", index).apply()
        }
    }
}

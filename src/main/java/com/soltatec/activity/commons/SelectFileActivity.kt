/*
 * Implements a folder browser that lists a directory's entries, lets the user walk into subfolders
 * or back up, create folders and open zip archives, and returns a chosen path as the activity
 * result. onCreate wires the list and buttons; onPostCreate reads the starting path and routes it
 * through setPath, which goes to setDir for folders or setZip for archives. setDir is the single
 * place that changes mCurrentPath, after updateList has filled the adapter, and it then rebuilds
 * the menu. Boolean intent extras switch buttons, back navigation and file-selection mode on or
 * off.
 */
package com.soltatec.activity.commons

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.components.XDialog
import com.soltatec.databinding.ActivitySelectDirBinding
import com.soltatec.utils.file.Archivo
import java.io.File
import java.util.Arrays
import juno.concurrent.AsyncTask
import juno.util.Strings

class SelectFileActivity : AppCompatActivity() {
    val TAG: String = "SelectFileActivity"
    lateinit var mAdapter: ArrayAdapter<ItemFile>
    private lateinit var v: ActivitySelectDirBinding
    /**
     * Stays null until the first successful setDir; while null, apply finishes without setting a
     * result, and the menu hides New folder.
     */
    var mCurrentPath: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        v = ActivitySelectDirBinding.inflate(layoutInflater).also { setContentView(it.root) }
        mAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)

        v.listView.adapter = mAdapter
        v.listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                listViewOnItemClick(
                    parent,
                    view,
                    position,
                    id
                )
            }
        v.btnCancel.setOnClickListener { cancel() }
        v.btnOk.setOnClickListener { apply() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        Log.d(TAG, "onPostCreate")
        // A missing or empty EXTRA_PATH starts at the external storage root; a start path that
        // cannot be opened leaves the list empty and mCurrentPath null, since setPath's false is
        // ignored.
        val path =
            if (Strings.isEmpty(extraPath())) Environment.getExternalStorageDirectory() else File(
                extraPath()
            )
        setPath(path)

        // In select-file mode OK is hidden because tapping a file finishes the activity directly.
        v.btnOk.visibility =
            if (extraIsApplyButtonDisable() || extraIsSelectFile()) View.GONE else View.VISIBLE
        v.listView.isEnabled = !extraIsListDisabled()
    }

    fun cancel() {
        Log.d(TAG, "cancel")
        finish()
    }

    fun apply() {
        Log.d(TAG, "apply: " + mCurrentPath)
        finish(mCurrentPath)
    }

    fun finish(file: File?) {
        Log.d(TAG, "finish: $file")
        // With a null file no result is set, so the caller sees Android's default RESULT_CANCELED.
        if (file != null) {
            Intent().apply {
                putExtra(EXTRA_PATH, file.toString())
            }.also {
                setResult(Activity.RESULT_OK, it)
            }
        }
        finish()
    }

    fun listViewOnItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d(TAG, "listViewOnItemClick")
        // Every adapter item is an ItemFile added by updateList.
        val file = parent?.getItemAtPosition(position) as ItemFile
        if (file.file.isDirectory) {
            // On failure the message is the unchanged current path, not the folder that was
            // tapped.
            if (!setDir(file.file)) showError("$mCurrentPath")
        } else if (file.file.isFile) {
            if (extraIsSelectFile()) {
                // Archives are extracted and browsed as folders rather than returned. The suffix
                // check is case-sensitive, so "A.ZIP" is returned as a plain file.
                if (file.file.name.endsWith(".zip")) {
                    setZip(file.file)
                } else {
                    finish(file.file)
                }
            }
            // Outside select-file mode a file tap only moves the selection.
            v.listView.setSelection(position)
        }
    }

    fun setPath(path: File?): Boolean {
        if (path != null) {
            Log.d(TAG, "setPath: $path")
            if (path.isDirectory) {
                return setDir(path)
            } else if (extraIsSelectFile()) {
                if (path.name.endsWith(".zip")) {
                    // Reports true at once, although extraction runs asynchronously and may still
                    // fail.
                    setZip(path)
                    return true
                }
            }
        }
        return false
    }

    fun setDir(dir: File?): Boolean {
        if (dir != null) {
            Log.d(TAG, "setDir: $dir")
            // Folders under the app's private files or database directories are refused, and the
            // dialog's button closes the activity.
            if (Archivo.startsWith(dir, Archivo.privateFilesDir(), Archivo.privateDbDir())) {
                showPermissionDenied(dir)
                return false
            }
            // mCurrentPath changes only after listing succeeds, so an unreadable folder keeps the
            // previous path and list.
            if (updateList(dir)) {
                mCurrentPath = dir
                // Re-runs onCreateOptionsMenu so the title and New folder item match the new
                // folder.
                invalidateOptionsMenu()
                return true
            }
        }
        return false
    }

    fun setZip(zip: File) {
        Log.d(TAG, "setZip: $zip")
        AsyncTask<File> {
            // Each extraction gets its own folder, named by the current time in milliseconds,
            // under "unzip" in the app's private cache.
            val dir = Archivo.path(
                Archivo.path(Archivo.privateCacheDirApp(), "unzip"),
                System.currentTimeMillis()
            )
            dir.deleteOnExit()
            Archivo.unzip(zip, dir)
            dir
        }.then({
            // The extracted folder is then browsed like any other; on failure the exception
            // message is shown.
            setDir(it)
        }) {
            it.printStackTrace()
            showError(it.message)
        }
    }

    fun isDir(): Boolean {
        return mCurrentPath?.isDirectory == true
    }

    fun updateList(dir: File): Boolean {
        Log.d(TAG, "updateList: $dir")
        val list = dir.listFiles() ?: return false

        // Folders first, then by path ("B" before "a" on case-sensitive systems).
        Arrays.sort(list, compareBy<File>({ !it.isDirectory }, { it }))
        // The adapter is cleared only once listFiles has returned a list, so a failed listing
        // never blanks the view.
        mAdapter.clear()
        mAdapter.addAll(ItemFile.arrayListOf(list))
        return true
    }

    fun updateList(): Boolean {
        // Throws if called before any folder has been set.
        return updateList(mCurrentPath!!)
    }

    fun createDir(dir: String) {
        if (Strings.isNotEmpty(dir)) {
            val file = File(mCurrentPath, dir)
            Log.d(TAG, "createDir: $file")
            // The mkdir result is ignored: if the name already exists as a folder, setDir simply
            // enters it; if it cannot be created, setDir fails and the view stays put.
            file.mkdir()
            setDir(file)
        } else {
            showError(resources.getString(R.string.input_required_Field))
        }
    }

    fun newDir() {
        mCurrentPath?.let { dir ->
            Log.d(TAG, "newDir: in $dir")
            XDialog(this).apply {
                setTitle("New folder")
                setInput("")
                // Empty input reaches createDir, which shows the required-field error instead of
                // creating anything.
                setPositiveButton { createDir("${getInputStr()}") }
            }.create().show()
        }
    }

    fun showError(error: String?) {
        AlertDialog.Builder(this).apply { 
            setTitle("Error")
            setMessage(error)
        }.create().show()
    }

    fun showPermissionDenied(dir: File) {
        XDialog(this).apply { 
            setCancelable(false)
            setTitle("Permission denied")
            setMessage("Can't access '$dir' directory")
            setPositiveButton { finish() }
        }.show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.apply { 
            setHomeAsUpIndicator(R.drawable.ic_action_back_folder_light)
            setDisplayHomeAsUpEnabled(!extraIsBackDisabled())
            title = mCurrentPath?.name
        }
        // Item id 700 is matched in onOptionsItemSelected to open the New folder dialog.
        menu!!.add(0, 700, 0, R.string.new_folder).apply { 
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            isVisible = !extraIsNewFolderButtonDisabled() && isDir()
        }
        return true
    }

    override fun onBackPressed() {
        // At the filesystem root parentFile is null, so setDir fails and the activity finishes;
        // any other failed setDir also finishes it.
        val back = mCurrentPath?.parentFile
        Log.d(TAG, "onBackPressed back=$back")
        if (extraIsOnBack()) {
            if (!setDir(back)) finish()
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return kotlin.run {
            when (item.itemId) {
                // The Up arrow behaves exactly like Back.
                android.R.id.home -> onBackPressed()

                700 -> newDir()

                else -> return@run super.onOptionsItemSelected(item)
            }
            true
        }
    }

    fun extraPath(): String? {
        return intent.getStringExtra(EXTRA_PATH)
    }

    fun extraIsOnBack(): Boolean {
        // Defaults to true, so Back walks up one folder unless the caller passes false.
        return intent.getBooleanExtra(EXTRA_IS_ON_BACK, true)
    }

    fun extraIsApplyButtonDisable(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_APPLY_BUTTON_DISABLED, false)
    }

    fun extraIsListDisabled(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_LIST_DISABLED, false)
    }

    fun extraIsBackDisabled(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_BACK_DISABLED, false)
    }

    fun extraIsNewFolderButtonDisabled(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED, false)
    }

    fun extraIsSelectFile(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_SELECT_FILE, false)
    }

    companion object {
        /**
         * One key carries both the starting path in and the chosen path out; its string differs
         * from the constant's name.
         */
        const val EXTRA_PATH = "EXTRA_DIRECTORY"
        const val EXTRA_IS_ON_BACK = "EXTRA_IS_ON_BACK"
        const val EXTRA_IS_APPLY_BUTTON_DISABLED = "EXTRA_IS_APPLY_BUTTON_DISABLED"
        const val EXTRA_IS_LIST_DISABLED = "EXTRA_IS_LIST_DISABLED"
        const val EXTRA_IS_BACK_DISABLED = "EXTRA_IS_BACK_DISABLED"
        const val EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED = "EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED"
        const val EXTRA_IS_SELECT_FILE = "EXTRA_IS_SELECT_FILE"
    }
}

/*
 * Downloads a zip of templates from the templates API into a private cache folder and unpacks it
 * there. Each subfolder's .ttb JSON files are then parsed into template and replacement models,
 * shown as checkable items grouped by folder name. load runs the download and parsing off the UI
 * thread, and setTemplates fills the expandable list, keeping each parsed ValueModel in its
 * child's tag. import_ later walks those tags to insert every checked template and its
 * replacements through the DAOs. The folder's existing files are deleted before each download.
 */
package com.soltatec.activity.template

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ExpandableListView
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.api.TemplatesApi
import com.soltatec.components.ExpandableList
import com.soltatec.components.XDialog
import com.soltatec.databinding.ActivityImportTemplateFtpBinding
import com.soltatec.model.T2bReplacement
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.ZipUtil
import com.soltatec.utils.file.Archivo
import java.io.File
import java.util.Locale
import java.util.TreeMap
import juno.concurrent.AsyncTask
import org.json.JSONArray
import org.json.JSONObject

class ImportTemplateWebActivity : AppCompatActivity() {
    val TAG = "ImportTemplateFtp"
    lateinit var listModelDirs: ExpandableList
    private lateinit var binding: ActivityImportTemplateFtpBinding
    /**
     * Shared by downFilesIn and readTemplates: the archive is unpacked into this folder and then
     * read back from it.
     */
    val localRootPath: File = Archivo.path(Archivo.privateCacheDirApp(), "templates")

    /**
     * Holds one parsed template with its replacements until import, because the replacements get
     * their template_id only after the template is inserted.
     */
    class ValueModel {
        var template: T2bTemplate = T2bTemplate()
        val replacements = ArrayList<T2bReplacement>()
    }

    /**
     * Only checkable children toggle. The checkbox in the clicked row is updated directly, so the
     * view matches the child state without refreshing the adapter. Returning true consumes the
     * click.
     */
    val onChildClick =
        ExpandableListView.OnChildClickListener { _, v, groupPosition, childPosition, _ ->
            val m =
                listModelDirs.getChild(groupPosition, childPosition) as ExpandableList.Child?
            if (m!!.checkable) {
                m.doToggle()
                val chk = v.findViewById<CheckBox>(R.id.checkBox)
                chk.isChecked = m.isChecked()
            }
            true
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        binding = ActivityImportTemplateFtpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        listModelDirs = ExpandableList(this)
        binding.listView.setOnChildClickListener(onChildClick)
        binding.listView.setAdapter(listModelDirs)
        binding.btnOk.setOnClickListener(View.OnClickListener { v: View? -> import_() })
        // Hidden first, then shown again by load while the download runs.
        showProgress(false)
        load()
    }

    // Clears the directory and unpacks the downloaded template archive into it.
    fun downFilesIn(dir: File) {
        Log.d(TAG, "downFiles")
        // Removes what a previous download left in the folder before the new archive is unpacked.
        Archivo.borrar(dir.listFiles())
        val client = TemplatesApi.get()
        // await waits for the download to finish, which is why this method runs inside the
        // background task started in load.
        val temppath = client.downloadzip().await()
        ZipUtil.unzip(temppath, dir)
    }

    fun load() {
        Log.d(TAG, "load")
        showProgress(true)
        // Download, unzip and parsing all run in the task, so a failure in any of them ends in the
        // error callback below.
        AsyncTask({ downFilesIn(localRootPath); readTemplates(localRootPath) }).then(
            { result ->
                showProgress(false)
                setTemplates(result)
            },
            { e: Exception ->
                showProgress(false)
                XDialog.showError(this, e)
                e.printStackTrace()
            })
    }


    private fun setTemplates(items: Map<String, List<ValueModel>>) {
        Log.d(TAG, "setTemplates")
        // Cleared first so that a repeated load does not duplicate groups.
        listModelDirs.clearGroups()
        for ((key, value) in items) {
            val group = ExpandableList.Group(key)
            for (m in value) {
                val child = ExpandableList.Child(m.template.name)
                child.checkable = true
                // The tag is how import_ gets the parsed model back for a checked row.
                child.tag = m
                group.addChildren(child)
            }
            listModelDirs.addGroup(group)
        }
        // When there is nothing to import, the OK button is hidden.
        binding.btnOk.visibility = if (listModelDirs.isEmpty()) View.GONE else View.VISIBLE
    }

    fun readTemplates(repositoryDir: File): Map<String, List<ValueModel>> {
        Log.d(TAG, "readTemplates $repositoryDir")
        // TreeMap orders groups by folder name, so folders named retail and labels appear as
        // labels, then retail.
        val maplist: MutableMap<String, List<ValueModel>> = TreeMap()
        for (dir in repositoryDir.listFiles()!!) {
            // Files directly in the root are skipped. Each subfolder becomes a group, and one
            // without any .ttb files still yields an empty group.
            if (!dir.isDirectory) {
                continue
            }
            val children: MutableList<ValueModel> = ArrayList()
            for (file in dir.listFiles()!!) {
                val ext = Archivo.ext(file)
                // The extension is compared in lower case, so a.TTB and a.ttb both count.
                if ("ttb" != ext.lowercase(Locale.ROOT)) {
                    continue
                }
                // Each .ttb file holds a JSON array of template objects; a file with 2 objects
                // adds 2 children to its folder's group.
                val array = JSONArray(Archivo.readChars(file))
                for (j in 0 until array.length()) {
                    val json = array.optJSONObject(j)
                    children.add(valueModel(json))
                }
            }
            maplist[dir.name] = children
        }
        return maplist
    }

    /**
     * Missing keys fall back to the opt defaults: an empty string, 0 or false. The float fields
     * become NaN, because optDouble returns NaN. printerType is set to 0 whatever the JSON holds.
     */
    fun valueModel(json: JSONObject): ValueModel {
        val m = ValueModel()
        val t = m.template
        t.uuid = json.optString("uuid")
        t.name = json.optString("name")
        t.printerType = 0
        t.printerIp = json.optString("printerip")
        t.printerMode = json.optInt("printerMode")
        t.dpi = json.optInt("dpi")
        t.w = json.optDouble("w").toFloat()
        t.h = json.optDouble("h").toFloat()
        t.isGap = json.optBoolean("isGap")
        t.gap = json.optDouble("gap").toFloat()
        t.ditheringOpt = json.optInt("ditheringOpt")
        t.encoding = json.optString("encoding")
        t.prefix = json.optString("prefix")
        t.suffix = json.optString("suffix")
        t.label_form = json.optString("label_form")
        val s = t.serviceInfo
        s.lookFileExt = json.optString("lookFileExt")
        s.lookFileName = json.optString("lookFileName")
        s.isUnzip = json.optBoolean("isUnzip")
        s.postChangeExt = json.optString("postChangeExt")
        s.postProccesingFieAction = json.optInt("postProccesingFieAction")
        s.isLanShare = json.optBoolean("isLanShare")
        s.listenPort = json.optInt("listenPort")
        // Unlike the other keys, replacements is required. getJSONArray throws when it is missing,
        // and that fails the whole load.
        val replacementsArr = json.getJSONArray("replacements")
        for (i in 0 until replacementsArr.length()) {
            val rjson = replacementsArr.optJSONObject(i)
            val replacement = T2bReplacement()
            replacement.replacement = rjson.optString("replacement")
            replacement.target = rjson.optString("target")
            m.replacements.add(replacement)
        }
        return m
    }

    private fun import_() {
        Log.d(TAG, "import")
        var import_ok = false
        // Walks every group and child and imports only the checked ones.
        for (dirIndex in 0 until listModelDirs.getGroupCount()) {
            val group = listModelDirs.getGroup(dirIndex) as ExpandableList.Group
            for (childIndex in 0 until group.childrens.size) {
                val child = group.getChild(childIndex)
                if (!child.checked) {
                    continue
                }
                val m = child.tag as ValueModel
                val t = m.template
                // The template is inserted before its replacements, which copy their template_id
                // from it after the insert.
                T2bTemplate.dao().insert(t)
                for (r in m.replacements) {
                    r.template_id = t.template_id
                    T2bReplacement.dao().insert(r)
                }
                import_ok = true
            }
        }
        // With nothing checked, the screen stays open and shows no message.
        if (import_ok) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.import_templates)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun showProgress(show: Boolean) {
        Log.d(TAG, "showProgress $show")
        binding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }
}

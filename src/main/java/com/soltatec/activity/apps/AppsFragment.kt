/*
 * Lists the web apps saved through T2bApp, lets the user open one or type an address to browse,
 * and saves a new app when the web view activity returns one. The view binding is made in
 * onCreateView and wired in onViewCreated, and onResume then reloads the adapter from the dao.
 * Every change to the stored apps ends in updateList. Taps and searches both start WebViewActivity
 * with request code 78, and onActivityResult passes a successful result that carries data to
 * handleAddApp.
 */
package com.soltatec.activity.apps

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.soltatec.R
import com.soltatec.components.AppsList
import com.soltatec.components.XDialog
import com.soltatec.databinding.FragmentAppsBinding
import com.soltatec.model.T2bApp
import com.soltatec.utils.AndroidUtils
import juno.util.Strings

class AppsFragment : Fragment() {

    /**
     * Created in onViewCreated, so updateList must not run before that or the lateinit access
     * throws; onResume always comes later in the lifecycle.
     */
    lateinit var mAdapter: AppsList
    private lateinit var v: FragmentAppsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        v = FragmentAppsBinding.inflate(inflater, parent, false)
        return v.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        v.listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            listViewOnClickListener(
                parent,
                view,
                position,
                id
            )
        }

        v.listView.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { parent, view, position, id ->
                listViewOnItemLongClick(parent, view, position, id)
            }

        v.listView.setEmptyView(v.empty)

        // Enter is acted on at key-up, then the field is cleared. Tab is consumed at key-down so
        // its default handling never runs. Returning false passes every other key on to the field.
        v.txtSearch.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    onSearchAction(v.txtSearch.text.toString())
                    v.txtSearch.setText("")
                    return@setOnKeyListener true
                }
            } else if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_TAB) {
                    return@setOnKeyListener true
                }
            }

            false
        }

        v.txtSearch.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            prefix()
        }

        v.txtSearch.setOnClickListener { prefix() }

        mAdapter = AppsList(context)
        v.listView.adapter = mAdapter

    }

    /**
     * Fills the scheme only when the field is empty, so typed text is never overwritten. The
     * cursor is moved to the end so typing continues after the prefix. It runs on both focus gain
     * and focus loss, and on click.
     */
    private fun prefix() {
        if (Strings.isEmpty(v.txtSearch.text)) {
            v.txtSearch.setText("https://")
            v.txtSearch.setSelection(v.txtSearch.length())
        }
    }

    override fun onResume() {
        super.onResume()
        updateList()
    }

    /**
     * update list view
     */
    fun updateList() {
        // Clearing first makes the list mirror the dao exactly, so repeated resumes never
        // duplicate rows.
        mAdapter.clearItems()
        val list = T2bApp.dao().queryForAll()
        for (app in list) {
            mAdapter.addItem(app)
        }
    }

    fun listViewOnItemLongClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ): Boolean {
        val app = parent?.getItemAtPosition(position) as T2bApp

        // A linked map keeps insertion order, so the dialog's index lines up with keys; for
        // example, which = 1 gives key 2, which asks to delete.
        val map = linkedMapOf<Int, String>(
            1 to getString(R.string.copy_url_to_clipboard)
            , 2 to getString(R.string.action_delete)
        )
        val keys = map.keys.toTypedArray()

        val labels = map.values.toTypedArray()
        activity?.let { it ->
            AlertDialog.Builder(it).setIcon(R.drawable.ic_action_world_dark)
                .setTitle(app.name)
                .setItems(labels) { dialog, which ->
                    when (keys[which]) {
                        1 -> AndroidUtils.copyToClipboard(app.url);
                        2 -> delete(app.url)
                    }
                }.create().show()
        }

        // Returning true consumes the long press, so the item click listener does not also fire.
        return true
    }

    fun delete(url: String) {
        activity?.let {
            AlertDialog.Builder(it)
                .setTitle(R.string.action_delete)
                .setIcon(R.drawable.ic_action_delete_dark)
                .setMessage(getString(R.string.you_want_to_delete_the_record, url))
                .setPositiveButton(R.string.ok) { dialog, which ->
                    T2bApp.deleteByUrl(url)
                    // Reloading after the delete removes the row from the list.
                    updateList()
                }
                .setNegativeButton(R.string.cancel, null).create().show()
        }
    }


    fun listViewOnClickListener(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        val app = parent?.getItemAtPosition(position) as T2bApp
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", app.url)
        // Request code 78 routes the activity's answer back to onActivityResult.
        startActivityForResult(intent, 78)
    }

    private fun onSearchAction(q: String) {
        // An empty query starts nothing, but the Enter handler still clears the field afterwards.
        if (Strings.isEmpty(q)) {
            return
        }

        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", q)
        // Only typed addresses ask for the action bar; taps on saved apps do not.
        intent.putExtra("actionBar", true)
        startActivityForResult(intent, 78)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 78) { //from webview activity to add application
            if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    handleAddApp(it)
                }
            }
        } else {
            // Results for any other request code go to the default handling.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun handleAddApp(data: Intent) {
        try {
            val name = data.getStringExtra("name")
            val dns = data.getStringExtra("dns")
            val url = data.getStringExtra("url")

            val favicon = data.getParcelableExtra<Bitmap>("favicon")
            // The favicon is written to storage only when one was returned; otherwise imageFile
            // stays null.
            val faviconFile: String? = favicon?.let { T2bApp.saveFavicon(it).toString() }

            val app = T2bApp()
            // A page with an empty name is stored under its dns value instead.
            app.name = if (Strings.isEmpty(name)) dns else name
            app.url = url
            app.imageFile = faviconFile
            T2bApp.dao().save(app)
            updateList()
        } catch (e: Exception) {
            // Any failure while reading the extras, saving the favicon or saving the app shows an
            // error dialog, and the list is then not reloaded.
            XDialog.showError(activity, e)
        }
    }
}

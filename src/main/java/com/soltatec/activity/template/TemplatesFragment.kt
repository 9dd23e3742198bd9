/*
 * Shows the stored templates in a list and sends taps to the detail, edit, add, import and tools
 * screens. The list is reloaded from the DAO on every resume, and again whenever the add, edit,
 * detail or import screen returns RESULT_OK. Each reload also hands the same list to
 * TemplateService when that service is running. Request codes link each launch to its result: 20
 * for add, 21 for both edit and details, and 40 for import. The row switch saves a template's
 * enabled flag and pushes the adapter's current items to the service without reloading.
 */
package com.soltatec.activity.template

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.fragment.app.Fragment

import com.soltatec.App
import com.soltatec.R
import com.soltatec.components.TemplateList
import com.soltatec.databinding.FragmentTemplatesBinding
import com.soltatec.model.T2bTemplate
import com.soltatec.service.template.TemplateService

class TemplatesFragment : Fragment() {

    val TAG = "TemplatesFragment"
    /**
     * Set in onCreateView, so it can only be read once the view exists, and onViewCreated relies
     * on that order.
     */
    private lateinit var v: FragmentTemplatesBinding
    /**
     * Built in onViewCreated. onResume and the list callbacks all read it, and they all run after
     * the view has been created.
     */
    lateinit var mTemplates: TemplateList

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        v = FragmentTemplatesBinding.inflate(inflater, container, false)

        return v.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called at all.
        setHasOptionsMenu(true);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mTemplates = TemplateList(requireContext())
        mTemplates.onSwitchListener = switchListener
        mTemplates.setSelectListMode(true)
        // The ListView shows this view instead of rows whenever the adapter holds no items.
        v.listView.emptyView = v.empty
        v.listView.adapter = mTemplates
        v.listView.setOnItemClickListener { parent, view, position, id -> listViewOnItemClick(parent, view, position, id) }
        v.listView.setOnItemLongClickListener { parent, view, position, id ->
            listViewOnItemLongClick(parent, view, position, id)
        }
        v.btnAdd.setOnClickListener { add() }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also picks up changes made while another screen was in front.
        updateListView()
    }

    /**
     * Replaces the adapter contents rather than appending to them, then gives the service exactly
     * this list.
     */
    fun updateListView(list: List<T2bTemplate>) {
        Log.d(TAG, "updateListView")
        mTemplates.clearItems()
        mTemplates.addItems(list)

        refrescarServicio(list)
    }

    fun updateListView() {
        val list = T2bTemplate.dao().queryForAll()
        updateListView(list)
    }

    fun refrescarServicio(list: List<T2bTemplate>) {
        Log.d(TAG, "refrescarServicio")
        // When the service is not running, the list is only shown. The ?. also skips the call when
        // getInstance returns null.
        if (App.isServiceRunning(TemplateService::class.java)) {
            TemplateService.getInstance()?.setPaths(list)
        }
    }


    fun listViewOnItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d(TAG, "listViewOnItemClick")

        val model = mTemplates.getItem(position)

        details(model.template_id)
    }

    fun listViewOnItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        Log.d(TAG, "listViewOnItemLongClick")

        val model = mTemplates.getItem(position)

        edit(model.template_id)

        // Returning true consumes the long press, so the normal item click does not fire as well.
        return true
    }

    fun edit(template_id: Long) {
        val i = Intent(context, TemplateFormActivity::class.java)
        i.putExtra("template_id", template_id)
        // With CLEAR_TOP and SINGLE_TOP, a form activity already above this one in the task is
        // reused instead of a second copy being stacked.
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Code 21 is shared with details, so an edit screen and a detail screen that return
        // RESULT_OK both trigger a reload.
        this.startActivityForResult(i, 21)
    }

    fun add() {
        val i = Intent(context, TemplateFormActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Unlike edit, no template_id extra is sent. Code 20 makes onActivityResult open the
        // details of the newly returned id.
        this.startActivityForResult(i, 20)
    }

    fun details(template_id: Long) {
        val intent = Intent(context, TemplateDetailActivity::class.java)
        intent.putExtra("template_id", template_id)
        startActivityForResult(intent, 21)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            20 -> { //Add template
                if (resultCode == Activity.RESULT_OK) {
                    updateListView()
                    // getLongExtra yields -1 when the "id" extra is absent, and that -1 is then
                    // passed on to details.
                    val template_id = data!!.getLongExtra("id", -1)
                    details(template_id)
                }
            }
            21 -> { // Edit template
                if (resultCode == Activity.RESULT_OK) {
                    updateListView()
                }
            }
            40 -> { //Import template
                if (resultCode == Activity.RESULT_OK) {
                    updateListView()
                }
            }
            else -> {
                // Any request code other than 20, 21 or 40 goes to the base Fragment handling.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_templates, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_tools -> {
                val intent = Intent(activity, ToolsActivity::class.java)
                // Tools is started without a request code, so its return reaches no result handler
                // here; onResume still reloads the list.
                startActivity(intent)
                return true
            }
            R.id.action_import -> {
                val i = Intent(activity, ImportTemplateWebActivity::class.java)
                // Code 40 makes a successful import reload the list.
                this.startActivityForResult(i, 40)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }


    /**
     * Created together with the fragment, before mTemplates is set. It only reads mTemplates when
     * a switch is clicked, which happens after onViewCreated.
     */
    val switchListener = object : TemplateList.OnSwitchListener {
        override fun onClickListener(obj: T2bTemplate, value: Boolean) {
            Log.d(TAG, "OnSwitchListener.onClickListener")
            obj.serviceInfo.enabled = value
            // The change is saved before the service sync. The list itself is not reloaded from
            // the DAO; the service is given the adapter's items as they are in memory.
            T2bTemplate.dao().update(obj)

            refrescarServicio(mTemplates.toList())
        }

    }
}

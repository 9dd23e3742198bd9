/*
 * Shows log entries filtered by type. onCreateView inflates the layout, and onViewCreated attaches
 * a LogList adapter and three checkboxes that edit the shared types set. Each checkbox change, and
 * each resume, reloads the list through updateListView. The set starts with Success and Error, so
 * Log entries are left out until their checkbox is checked.
 */
package com.soltatec.activity.logs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.soltatec.components.LogList
import com.soltatec.databinding.FragmentLogsBinding
import com.soltatec.model.T2bLog

class LogsFragment: Fragment() {
    private lateinit var v: FragmentLogsBinding
    lateinit var listModel: LogList
    val TAG = "LogsFragment"
    /**
     * Mutable filter shared by all three checkbox listeners. As a set, adding a type that is
     * already present, or removing one that is absent, leaves it unchanged.
     */
    val types = HashSet( listOf("Success","Error"))

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        v = FragmentLogsBinding.inflate(inflater, parent, false)
        return v.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned here because onResume, which comes after onViewCreated, calls updateListView
        // and would otherwise touch an uninitialised lateinit adapter.
        listModel = LogList(requireContext())
        v.listView.adapter = listModel
        // While the adapter has no items, the list view shows v.empty in its place.
        v.listView.emptyView = v.empty

        v.chckbSuccess.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                types.add("Success")
            } else {
                types.remove("Success")
            }
            updateListView()
        }

        v.chckbError.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                types.add("Error")
            } else {
                types.remove("Error")
            }
            updateListView()
        }
        v.chckbLog.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                types.add("Log")
            } else {
                types.remove("Log")
            }
            updateListView()
        }

    }

    override fun onResume() {
        super.onResume()
        updateListView()
    }

    fun updateListView() {
        // Re-queries T2bLog with the current set on every change and resume. When every box is
        // unchecked, the set passed is empty.
        val list = T2bLog.list(types)
        listModel.setItems(list)
    }
}

/*
 * Adapts a list of titled groups, each holding child rows, for an expandable list view. Callers
 * add or clear groups, and each change notifies the view so it asks again for counts, items and
 * ids. getGroupView and getChildView reuse a recycled row or inflate one, then fill it from a
 * Group or Child. Child flags decide whether a row's icon and checkbox show, and checked state
 * lives on Child, where this adapter only reads it. Ids are plain positions, which is why
 * hasStableIds reports false.
 */
package com.soltatec.components

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.soltatec.R

class ExpandableList(context: Context) : BaseExpandableListAdapter() {
    /**
     * Backing list of groups; inside the view methods a ViewGroup parameter with the same name
     * shadows it, so there it is reached through getGroup or getChild.
     */
    private val parent = mutableListOf<Group>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)


    fun addGroup(group: Group) {
        parent.add(group)
        // Each mutation notifies the adapter's observers so the attached view recounts and rebinds
        // its rows.
        notifyDataSetChanged()
    }

    fun clearGroups() {
        parent.clear()
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int {
        return parent.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return parent[groupPosition]
    }

    /**
     * The id is only the position, so removing or clearing groups changes ids.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var res = convertView

        // A recycled row is reused when given; otherwise the layout is inflated without attaching
        // it, since the list view does the attaching.
        res = res ?: inflater.inflate(R.layout.list_row_group, parent, false)

        val group = getGroup(groupPosition) as Group

        res.findViewById<TextView>(R.id.textView).apply {
            // Bold is set on every bind because the same row view can be reused for any group.
            setTypeface(null, Typeface.BOLD)
            text = group.title
        }

        return res
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Throws IndexOutOfBoundsException when groupPosition is outside 0 until getGroupCount().
        return parent[groupPosition].childrens.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return parent[groupPosition].getChild(childPosition)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Child ids repeat across groups; the first child of every group gets 0.
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var res = convertView

        res = res ?: inflater.inflate(R.layout.list_row_child, parent, false)

        val child = getChild(groupPosition, childPosition) as Child

        res.findViewById<ImageView>(R.id.icon).apply {
            // Both branches set visibility so a reused row does not keep the icon of the child it
            // showed before.
            if (child.iconeable) {
                setImageResource(child.icon)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        res.findViewById<TextView>(R.id.textView).apply {
            text = child.title
        }

        res.findViewById<CheckBox>(R.id.checkBox).apply {
            // Platform holo checkbox drawable, looked up by name
            setButtonDrawable(Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android"))

            if (child.checkable) {
                visibility = View.VISIBLE
                // No listener is attached here, so the Child stays the source of the checked
                // state; a change made through doToggle shows after the rows are rebound.
                isChecked = child.isChecked()
            } else {
                visibility = View.GONE
            }
        }

        return res
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun hasStableIds(): Boolean {
        return false
    }


    class Group(val title: CharSequence) {
        val childrens = mutableListOf<Child>()
        /**
         * Caller-owned data; the adapter never reads it.
         */
        var tag: Any? = null

        fun addChildren(child: Child): Group {
            // Returns the same group so children can be chained while building it.
            childrens.add(child)
            return this
        }

        fun getChild(position: Int) : Child {
            return childrens[position]
        }

    }

    class Child(val title: CharSequence) {
        var checked = false
        var checkable = false
        var iconeable = false
        /**
         * Read only when iconeable is true.
         */
        var icon = -1
        var tag: Any? = null

        fun isChecked() : Boolean {
            return checked
        }

        fun doToggle() {
            checked = !checked
        }
    }

}

/*
 * Generic adapter that shows each item's toString() in a single-text row, parsed as HTML so markup
 * in the text renders styled.
 */
package com.soltatec.components

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.soltatec.R

class SimpleList<T>(context: Context) : BaseList<T>(context) {

    override fun newView(parent: ViewGroup): View {
        val res = inflater.inflate(R.layout.simple_list_item_1, parent, false)
        res.tag = Holder(res)

        return res
    }

    override fun bindView(position: Int, v: View, item: T) {
        val holder = v.tag as Holder

        // With a null item, Kotlin's toString gives the text "null".
        holder.text1.text = Html.fromHtml(item.toString())
    }

    class Holder(convertView: View) {
        val text1: TextView = convertView.findViewById(android.R.id.text1)
    }

}

/*
 * Supplies list rows for apps, each showing the name, the URL and an icon. The icon comes from a
 * local image file if one is set, otherwise from an image URL, otherwise from a bundled default.
 * Picasso loads file and URL icons scaled to fit IMAGE_SIZE square. The default is turned into a
 * bitmap once and shared by every row. Each row view keeps a Holder in its tag, so bindView does
 * not have to look its views up again.
 */
package com.soltatec.components

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap

import com.squareup.picasso.Picasso
import com.soltatec.R
import com.soltatec.model.T2bApp

import java.io.File

import juno.util.Strings

class AppsList : BaseList<T2bApp> {
    /**
     * Edge length in pixels of the square that both Picasso and the default bitmap scale icons
     * into.
     */
    val IMAGE_SIZE = 130
    /**
     * Default icon, built on first use and then reused for every row without an image. It stays
     * null if the drawable cannot be loaded.
     */
    var bMapScaled: Bitmap? = null

    constructor(context: Context?) : super(context) {

    }

    override fun newView(parent: ViewGroup?): View {
        val view = inflater.inflate(R.layout.list_item, parent, false)
        view.tag = Holder(view)
        return view
    }

    override fun bindView(position: Int, v: View, itemData: T2bApp) {
        val holder = v.tag as Holder

        holder.title.text = itemData.name
        holder.dexcription.text = itemData.url

        // A file path wins over a URL when both are set.
        if (Strings.isNotEmpty(itemData.imageFile)) {
            loadImageFromFile(holder.icon, itemData.imageFile)
        } else if (Strings.isNotEmpty(itemData.imageUrl)) {
            loadImageFromUrl(holder.icon, itemData.imageUrl)
        } else {
            loadDefaultImage(holder.icon)
        }
    }

    fun loadImageFromUrl(imageView: ImageView, imageUrl: String) {
        // centerInside keeps the aspect ratio, so neither side ends up larger than IMAGE_SIZE.
        Picasso.get().load(imageUrl).resize(IMAGE_SIZE, IMAGE_SIZE).centerInside().into(imageView)

    }

    fun loadImageFromFile(imageView: ImageView, imageFile: String) {
        Picasso.get().load(File(imageFile)).resize(IMAGE_SIZE, IMAGE_SIZE).centerInside().into(imageView)
    }

    fun loadDefaultImage(imageView: ImageView) {
        if (bMapScaled == null) {
            val drawable = ResourcesCompat.getDrawable(context.resources,
                    R.drawable.ic_action_world_dark, context.theme)
            bMapScaled = drawable?.toBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888)
        }
        // A recycled row may still wait for another item's image, which would replace this icon.
        Picasso.get().cancelRequest(imageView)
        imageView.setImageBitmap(bMapScaled)
    }

    class Holder(convertView: View) {
        val title = convertView.findViewById<TextView>(R.id.title)
        val dexcription = convertView.findViewById<TextView>(R.id.dexcription)
        val icon = convertView.findViewById<ImageView>(R.id.icon)
    }
}

/*
 * Pairs a File with the display name that toString returns, and directories get a leading path
 * separator so they stand apart from plain files.
 */
package com.soltatec.activity.commons

import java.io.File

class ItemFile(
    val name : String,
    val file: File
){
    constructor(file:File): this((if (file.isDirectory) File.separator else "") + file.name,file)

    override fun toString(): String {
        return name
    }

    companion object{
        fun arrayListOf(files:Array<File>): ArrayList<ItemFile> {
            val res=ArrayList<ItemFile>()
            files.forEach { res.add(ItemFile(it)) }
            return res
        }
    }
}

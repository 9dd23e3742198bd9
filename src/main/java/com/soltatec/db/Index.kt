/*
 * Builds a CREATE [UNIQUE] INDEX IF NOT EXISTS statement; unique or columns set the column list,
 * each call replacing the last, and toString emits the SQL.
 */
package com.soltatec.db

import android.database.DatabaseUtils

class Index internal constructor(val name: String, val tablename: String) {
	private var unique = false
	private var columns = arrayOf<String>()
	
	fun unique(vararg columns: String) {
		unique = true
		columns(*columns)
	}
	
	fun columns(vararg columns: String) {
		this.columns = arrayOf(*columns)
	}

	override fun toString(): String {
		val builder = StringBuilder()
		builder.append("CREATE")
		if (unique) {
			builder.append(" UNIQUE")
		}
		builder.append(" INDEX IF NOT EXISTS ")
		// The name, the table and each column are quoted as SQL string literals, in single quotes
		// with inner quotes doubled.
		DatabaseUtils.appendEscapedSQLString(builder, name)
		builder.append(" ON ")
		DatabaseUtils.appendEscapedSQLString(builder, tablename)
		return builder.append(" (")
			.append(columns.joinToString {
				DatabaseUtils.sqlEscapeString(it)
			})
			.append(')')
			.toString()
	}
}

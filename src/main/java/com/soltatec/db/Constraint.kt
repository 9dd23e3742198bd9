/*
 * Fluent builder for a SQL foreign-key constraint clause; foreign, references and on record parts,
 * and toString joins whichever are set.
 */
package com.soltatec.db

class Constraint {
	private var table: String? = null
	private var foreign: Array<String> = arrayOf()
	private var references: Array<String> = arrayOf()
	private var onDelete: String? = null

	fun foreign(vararg key: String): Constraint {
		foreign = arrayOf(*key)
		return this
	}
	
	fun references(vararg key: String): Constraint {
		references = arrayOf(*key)
		return this
	}
	
	fun on(table: String): Constraint {
		this.table = table
		return this
	}
	
	/**
	 * Returns Unit, not this, so it must end a chain; with no argument it sets CASCADE.
	 */
	fun onDelete(on: String = "CASCADE") {
		onDelete = on
	}
	
	override fun toString(): String {
		val builder = StringBuilder()
		if (foreign.isNotEmpty()) {
			builder.append("FOREIGN KEY (")
			builder.append(foreign.joinToString())
			builder.append(')')
		}
		// The REFERENCES part is written only when both the table and the referenced columns are
		// set, e.g. REFERENCES users(id).
		if (table != null && references.isNotEmpty()) {
			builder.append(" REFERENCES ")
			builder.append(table)
			builder.append('(')
			builder.append(references.joinToString())
			builder.append(')')
		}
		if (onDelete != null) {
			builder.append(" ON DELETE ")
			builder.append(onDelete)
		}
		return builder.toString()
	}
}

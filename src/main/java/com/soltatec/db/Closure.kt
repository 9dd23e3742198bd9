/*
 * Single-method callback that is handed a Table to act on.
 */
package com.soltatec.db

interface Closure {
	fun call(table: Table)
}

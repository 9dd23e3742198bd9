/*
 * Class annotation carrying one string value, kept at run time so reflection can read it.
 */
package com.soltatec.db

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DatabaseView(val value: String)

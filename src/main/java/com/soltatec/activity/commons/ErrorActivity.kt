/*
 * Shows an error's type and message, which arrive as intent extras, with a cancel icon that closes
 * the screen. Callers build the launch intent with one of the companion newIntent overloads, from
 * two strings or from an exception. onCreate inflates the layout and wires the click listener. The
 * text views are filled later in onPostCreate, once binding is set.
 */
package com.soltatec.activity.commons

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.App
import com.soltatec.databinding.ActivityErrorBinding

class ErrorActivity : AppCompatActivity() {

    /**
     * Set in zzFindWidgets during onCreate, and reading it before that throws because it is
     * lateinit.
     */
    private lateinit var binding: ActivityErrorBinding

    ///////////////////////////////////////////////
    // 0000 0000 0000 0000 0000 0000 0000 0000 OS //
    ///////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        zzFindWidgets()
        zzEnableWidgets()

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        zzStartWidgets()
    }

    ///////////////////////////////////////////////////////////////////////
    // 0000 0000 0000 0000 0000 0000 0000 0000 GENERAL Y AUXILIARES //
    //////////////////////////////////////////////////////////////////

    private fun zzFindWidgets() {
        binding = ActivityErrorBinding.inflate(layoutInflater)
        setContentView(binding.root)

    }

    private fun zzEnableWidgets() {
        binding.iconCancel.setOnClickListener { finish() }
    }

    private fun zzStartWidgets() {
        // If either extra is absent, getStringExtra returns null and the matching text view shows
        // nothing.
        val type = intent.getStringExtra(EXTRA_TYPE)
        val msg = intent.getStringExtra(EXTRA_MSG)

        binding.txtType.text = type
        binding.txtMsg.text = msg


    }

    companion object {
        const val EXTRA_TYPE = "TYPE"
        const val EXTRA_MSG = "MSG"

        @JvmStatic
        fun newIntent(type: String, message: String) : Intent {
            // The application context only fixes the target component, and the caller still starts
            // the intent with its own context.
            return Intent(App.getAppContext(), ErrorActivity::class.java)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_MSG, message)
        }

        @JvmStatic
        fun newIntent(e: Exception) : Intent {
            return Intent(App.getAppContext(), ErrorActivity::class.java)
                .putExtra(EXTRA_TYPE, e.javaClass.canonicalName)
                .putExtra(EXTRA_MSG, e.message)
        }
    }
}

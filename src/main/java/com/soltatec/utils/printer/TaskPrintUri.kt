/*
 * Runs a print job off the main thread. doInBackground first checks the license, then hands the
 * URI and type to the template. It returns a success message that names the printer. onResponse
 * logs that message, and onFailure logs the error, shows it in a dialog and reports it; each then
 * passes on to the base class.
 */
package com.soltatec.utils.printer

import android.app.Activity
import android.net.Uri
import android.util.Log
import com.soltatec.App
import com.soltatec.R
import com.soltatec.components.XDialog
import com.soltatec.model.T2bLog
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.KeyGen
import com.soltatec.utils.file.Archivo
import java.io.File
import java.util.Locale
import juno.concurrent.AbstractAsync

class TaskPrintUri(val context: Activity, val uri: Uri?, val type: String?, val template: T2bTemplate?) : AbstractAsync<String>() {

    private fun printAsUri() {
        Log.d("TaskPrintUri", "printAsUri(uri=$uri, type=$type)")

        // With a null template nothing is printed, yet doInBackground still returns its success
        // message.
        template?.printUri(context, uri, type)
    }

    private fun printAsFile(file: File) {
        Log.d("TaskPrintUri", "printAsFile(file=$file)")

        val ext = Archivo.ext(file).lowercase(Locale.getDefault())
        template?.print(file, ext)
    }

    override fun doInBackground(): String {
        Log.d("TaskPrintUri", "doInBackground()")

        // Throwing here skips printing and sends the license message to onFailure.
        if (!KeyGen.get().puedeProbar())
            throw Exception(App.getAppResources().getString(R.string.your_license_is_a_trial_license))

        printAsUri()
        // A null template yields the text "null" as the printer name.
        return "Successful printing: ${template?.printername()}"
    }

    override fun onFailure(e: Exception) {
        Log.e("TaskPrintUri", "onFailure()", e)

        T2bLog.create("Error", "Print File Error: ${e.message}")
        XDialog.showError(context, e)
        App.notificaError(e)

        super.onFailure(e)
    }

    override fun onResponse(result: String) {
        Log.d("TaskPrintUri", "onResponse($result)")

        T2bLog.create("Success", result)

        super.onResponse(result)
    }
}

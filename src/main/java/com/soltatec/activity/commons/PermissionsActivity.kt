/*
 * Runs a permission flow as its own screen and reports the outcome through its result code.
 * onCreate asks, under request code 7, for every runtime permission from permissions() that is not
 * yet granted. When all of them come back granted, or none were missing, it walks the extras list
 * one intent at a time with startActivityForResult, and onActivityResult advances index. When the
 * list runs out, success() sets RESULT_OK only if every extra now passes its check, then finishes.
 * A denied permission either finishes the screen or, when the system will no longer prompt, opens
 * a dialog that sends the user to the app's settings.
 */
package com.soltatec.activity.commons

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_WIFI_STATE
import android.Manifest.permission.BLUETOOTH
import android.Manifest.permission.BLUETOOTH_ADMIN
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.Manifest.permission.CAMERA
import android.Manifest.permission.CHANGE_WIFI_STATE
import android.Manifest.permission.FOREGROUND_SERVICE
import android.Manifest.permission.INTERNET
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.soltatec.App
import com.soltatec.R

/**
 * cuidado, no es compatible activity.onRequestPermissionsResult por lo que la implementación de la defición del método en caso de que se necesite alguna anotación de permisos, tendrá que hacerse dentro  del onRequestPermissionResult
 */
class PermissionsActivity : AppCompatActivity() {
    ///////////////////////////////////////////////
    // 0000 0000 0000 0000 0000 0000 0000 0000 LOG //
    /////////////////////////////////////////////

    val TAG = "PermissionsActivity"

    ///////////////////////////////////////////////////////
    // 0000 0000 0000 0000 0000 0000 0000 0000 EXTRAS //
    ///////////////////////////////////////////////////

    val extras = ArrayList<ExtraPermission>()
    /**
     * Position in extras of the intent now being shown, reset in requestExtraPermissions and
     * increased in onActivityResult.
     */
    var index: Int = 0

    ///////////////////////////////////////////////////////////
    // 0000 0000 0000 0000 0000 0000 0000 0000 OVERRIDES //
    /////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        requestPermissions()
    }

    /**
     * basicos
     */
    fun permissions(context: Context): ArrayList<String> {
        val permissions = ArrayList<String>()
        permissions.add(READ_EXTERNAL_STORAGE)
        // WRITE_EXTERNAL_STORAGE is requested only below Android 11 (R), BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT only from Android 12 (S), and FOREGROUND_SERVICE only from Android 9
        // (P).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            permissions.add(WRITE_EXTERNAL_STORAGE)
        permissions.add(BLUETOOTH)
        permissions.add(BLUETOOTH_ADMIN)
        permissions.add(ACCESS_FINE_LOCATION)
        permissions.add(ACCESS_COARSE_LOCATION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(BLUETOOTH_SCAN)
            permissions.add(BLUETOOTH_CONNECT)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissions.add(FOREGROUND_SERVICE)
        }
        permissions.add(CAMERA)
        permissions.add(RECORD_AUDIO)
        permissions.add(INTERNET)
        permissions.add(ACCESS_WIFI_STATE)
        permissions.add(CHANGE_WIFI_STATE)
        Log.d(TAG, "permissions: ${permissions.joinToString { it }}")
        // Keeps only the entries not yet granted, so an empty list means nothing is missing.
        return permissionsNotGranted(context, permissions.toTypedArray())
    }

    /**
     * Describes a grant obtained by launching intent. Subclasses override checkPermission, and the
     * default returns true, so a plain instance counts as granted and is filtered out.
     */
    open class ExtraPermission(val intent: Intent, val requestCode: Int) {
        open fun checkPermission(context: Context): Boolean {
            return true
        }
    }

    fun extraPermissions(context: Context): ArrayList<ExtraPermission> {
        // No entries are added, so this returns an empty list and requestExtraPermissions goes
        // straight to success().
        val permissions = ArrayList<ExtraPermission>()
        Log.d(TAG, "extraPermissions: ${permissions.joinToString { it.intent.action!! }}")
        return permissionsNotGranted(context, permissions.toTypedArray())
    }

    // 0000 0000 0000 0000 0000 0000 0000 0000 END

    private fun requestPermissions() {
        val permissions = permissions(this)
        Log.d(TAG, "requestPermissions: ${permissions}")
        // Request code 7 ties this call to the branch in onRequestPermissionsResult, and when
        // nothing is missing the runtime step is skipped.
        if (permissions.isNotEmpty())
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 7)
        else requestExtraPermissions()
    }

    fun requestExtraPermissions() {
        Log.d(TAG, "requestExtraPermissions()")
        // Rebuilt on each call so that extras holds only the entries not yet granted, and
        // success() later checks exactly that list.
        extras.clear()
        extras.addAll(extraPermissions(this))
        index = 0
        startRequestExtraPermissions()
    }

    fun startRequestExtraPermissions() {
        // Once index equals extras.size the walk ends, and an empty list ends it at once.
        if (index < extras.size) {
            Log.d(TAG, "startRequestExtraPermissions()")
            val extra = extras[index]
            // onActivityResult receives the result whatever the launched screen did, and it moves
            // on to the next entry.
            startActivityForResult(extra.intent, extra.requestCode)
        } else success()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.d(TAG, "onRequestPermissionsResult()")
        when (requestCode) {
            7 -> {
                // An interrupted request delivers empty arrays: a cancellation, with no result set.
                if (grantResults.isEmpty()) {
                    finish()
                    return
                }
                // Stops at the first denied entry, because the return leaves the whole handler, so
                // later results are not logged and the extras step never runs.
                grantResults.forEachIndexed { index, grantResult ->
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Log.e(TAG, "permiso denegado: ${permissions[index]}")
                        // If the rationale check is false after a denial, the system will not
                        // prompt again, so the settings screen is the only route left. If it is
                        // true, finishing leaves the default RESULT_CANCELED.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])) {
                            Log.e(TAG, "permiso bloqueado: ${permissions[index]}")
                            abrirAjustesDeApp(permissions[index])
                        } else finish()
                        return
                    } else Log.d(TAG, "permiso: ${permissions[index]}")
                }

                // Reached only when every result was granted.
                requestExtraPermissions()
            }
        }
    }

    fun abrirAjustesDeApp(permission: String) {
        Log.d(TAG, "abrirAjustesDeApp")
        val s = getString(R.string.for_the_app_to_work)
        // The dialog cannot be cancelled, so its button is the only way out, and the button opens
        // this app's details page in Settings and finishes without setting a result.
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(R.string.necessary_permissions)
            .setMessage("$s:\n\n$permission")
            .setNeutralButton(android.R.string.ok) { _, _ ->
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
                finish()
            }
            .create()
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult(requestCode=$requestCode, resultCode=$resultCode)")
        // Increased before the next launch so that the following entry is shown. The finished
        // screen's result code is ignored, and success() checks each extra again instead.
        index++
        startRequestExtraPermissions()
        super.onActivityResult(requestCode, resultCode, data)
    }

    // 0000 0000 0000 0000 0000 0000 0000 0000 END

    fun success() {
        // With three extras of which two now pass checkPermission, 3 != 2 and the result is
        // RESULT_CANCELED, while an empty list gives 0 == 0 and RESULT_OK.
        val granted = extras.size == extras.count { e -> e.checkPermission(this) }
        Log.d(TAG, "success($granted)")
        setResult(if (granted) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    /**
     * MEJOR USARLO EN EL FUNDATION ACTIVITY
     * verificar y solicitar permisos
     * solicita los incluidos de manera basica y que se adicionan en el extrapermissions
     */
    fun check(context: Activity): Boolean {
        // Runs the same missing-permission checks as the flow itself. If anything is missing, it
        // launches this activity from context with request code 5, and the caller gets the outcome
        // in its own onActivityResult, so false means pending rather than denied.
        Log.d("PermissionsActivity", "check")
        val permissions = permissions(context)
        val extras = extraPermissions(context)
        if (permissions.isNotEmpty() || extras.isNotEmpty()) {
            context.startActivityForResult(Intent(context, PermissionsActivity::class.java), 5)
            return false
        } else Log.d("PermissionsActivity", "check success")
        return true
    }

    /**
     * GENERAL
     */
    companion object {
        /**
         * verificar permiso normal
         * true = le falta el permiso
         */
        @JvmStatic
        fun checkPermission(context: Context, permission: String): Boolean {
            Log.d("PermissionsActivity", "checkPermission: ${permission}")
            // The sense is inverted: true means the permission is not granted.
            return ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
        }

        /**
         * filtra los permisos que no estan admitidos
         */
        @JvmStatic
        fun permissionsNotGranted(context: Context, permissions: Array<String>): ArrayList<String> {
            Log.d("PermissionsActivity", "permissionsNotGranted")
            val res = ArrayList<String>(permissions.size)
            // The result keeps the order of the input array.
            permissions.forEach { if (checkPermission(context, it)) res.add(it) }
            return res
        }

        /**
         * filtra los permisos que no estan admitidos
         */
        @JvmStatic
        fun permissionsNotGranted(context: Context, permissions: Array<ExtraPermission>): ArrayList<ExtraPermission> {
            Log.d("PermissionsActivity", "permissionsNotGranted")
            val res = ArrayList<ExtraPermission>(permissions.size)
            // The test is the opposite of the String overload's, because
            // ExtraPermission.checkPermission returns true when the grant is held.
            permissions.forEach { if (!it.checkPermission(context)) res.add(it) }
            return res
        }

        @JvmStatic
        fun permissionsNotGranted(permissions: Array<String>): ArrayList<String> {
            // Uses the application context, so this can be called without an activity.
            return permissionsNotGranted(App.getAppContext(), permissions)
        }
    }
}

// 0000 0000 0000 0000 0000 0000 0000 0000 END

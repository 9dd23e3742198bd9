/*
 * Builds a menu of labels that open other screens: about, license, web print configuration, and
 * the system details page for this app, where permissions are managed. The trash and test labels
 * are hidden when the view is created. The test label still gets a listener that starts
 * SelectFileActivity in select-file mode for a result.
 */
package com.soltatec.activity.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.soltatec.activity.commons.SelectFileActivity
import com.soltatec.config.Conf
import com.soltatec.databinding.FragmentMoreBinding

class MoreFragment: Fragment() {

    private lateinit var v: FragmentMoreBinding

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        v = FragmentMoreBinding.inflate(inflater, parent, false)
        return v.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        v.lblAbout.setOnClickListener {
            val intent = Intent(context, AboutActivity::class.java)
            startActivity(intent)
        }

        v.lblLicense.setOnClickListener {
            val intent = Intent(context, LicenciaActivity::class.java)
            startActivity(intent)
        }

        v.lblWebprint.setOnClickListener {
            val intent = Intent(context, WebPrintConfigActivity::class.java)
            startActivity(intent)
        }

        v.lblTrash.visibility = View.GONE


        v.lblPermissions.setOnClickListener {
            // The local copy shadows the fragment's context property. The !! below throws if the
            // fragment has no context when the label is tapped.
            val context = context
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // A package: URI built from this app's own package name makes the settings screen open
            // on this app's details page.
            val uri: Uri = Uri.fromParts("package", context!!.packageName, null)
            intent.data = uri
            startActivity(intent)
        }


        // Hidden, so the listener below only fires if the label is made visible again.
        v.lblTest.visibility = View.GONE
        v.lblTest.setOnClickListener {
            val intent = Intent(activity, SelectFileActivity::class.java)
            intent.putExtra("EXTRA_IS_SELECT_FILE", true)
            // Starts the picker for a result under request code 801, with the select-file extra
            // set to true.
            startActivityForResult(intent, 801)
        }

    }

    /**
     * Opens SelectFileActivity on the trash directory. Boolean extras disable back navigation, the
     * apply and new folder buttons and the list.
     */
    private fun openTrashFolder(view: View) {
        val intent = Intent(context, SelectFileActivity::class.java)
        intent.putExtra("EXTRA_DIRECTORY", Conf.DIR_TRASH.toString())
        intent.putExtra("EXTRA_IS_BACK_DISABLED", true)
        intent.putExtra("EXTRA_IS_APPLY_BUTTON_DISABLED", true)
        intent.putExtra("EXTRA_IS_LIST_DISABLED", true)
        intent.putExtra("EXTRA_IS_NEW_FOLDER_BUTTON_DISABLED", true)
        startActivity(intent)
    }

}

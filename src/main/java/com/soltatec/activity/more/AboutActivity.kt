/*
 * Shows an about screen with the app name and the installed version name, filled in after onCreate
 * has set the layout. The action bar's up button closes the activity.
 */
package com.soltatec.activity.more

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.databinding.ActivityAboutBinding

class AboutActivity : AppCompatActivity() {
    private lateinit var v: ActivityAboutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        v = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(v.root)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        v.txtAppName.setText(R.string.app_name)
        // Reads the package info of this app's own package with no flags and prefixes its
        // versionName with "v: ".
        v.txtAppVersion.text = "v: " + packageManager.getPackageInfo(packageName, 0).versionName
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The action bar is set up while the options menu is created. The !! throws if the theme
        // supplies no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.about)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}

/*
 * Base for the app's activities that tracks whether the screen is resumed and whether its state
 * was saved, and adds action bar, transition and permission helpers. onSaveInstanceState sets the
 * saved flag and onStart clears it; isClosing() joins that flag with isFinishing so subclasses can
 * skip fragment and dialog work on a screen that is going away.
 */
package com.talrenix.ui.base

import android.Manifest
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.talrenix.reader.R
import com.talrenix.utils.LogUtil
import com.talrenix.utils.Utils
import unnamed.FontSpan

open class BaseActivity : AppCompatActivity() {
    private var flagSaveInstanceState = false
    /**
     * True before the first resume and between onResume and onPause, false while paused.
     */
    var isActive = true
        private set

    /**
     * The flag is a boolean resource, so it can differ per resource qualifier; when it is false
     * the orientation request is left unchanged.
     */
    fun lockPortraitModeDependingOnDevice() {
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            LogUtil.i("Orientation locked to portrait mode")
        }
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    override fun onResume() {
        super.onResume()
        isActive = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        flagSaveInstanceState = true
    }

    override fun onStart() {
        // Cleared before super.onStart so that code run during the framework's start already sees
        // the flag as false.
        flagSaveInstanceState = false
        super.onStart()
    }

    /**
     * Needs a support action bar, as the !! throws without one. Outside the manufacturer check, a
     * FontSpan covers the whole title, from index 0 to its length.
     */
    fun setActionBarTitle(title: String?) {
        if (Utils.isManufacturer("LGE")) {
            supportActionBar!!.setTitle(title)
        } else {
            val s = SpannableString(title)
            s.setSpan(
                FontSpan(this, "Roboto-Regular.ttf"),
                0,
                s.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.setTitle(s)
        }
    }

    fun setOnlyTitleActionBarWithBackButton() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.subtitle = null
            // One setDisplayOptions mask replaces every display option, so any option not listed
            // here is turned off.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO or ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE)
        }
    }

    fun setOnlyTitleActionBarWithoutBackButton() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.subtitle = null
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun setActionBarTitle(newTitleResource: Int) {
        val title = getString(newTitleResource)
        setActionBarTitle(title)
    }

    fun trackMethod() {
    }

    /**
     * Takes effect only when called right after startActivity or finish, because
     * overridePendingTransition applies to the transition just requested.
     */
    fun enterAnimation() {
        overridePendingTransition(
            R.anim.right_in,
            R.anim.left_out
        )
    }

    fun exitAnimation() {
        overridePendingTransition(
            android.R.anim.slide_in_left,
            android.R.anim.slide_out_right
        )
    }

    /**
     * A null title comes back as the text null, since toString is called on a nullable value.
     */
    fun getActionBarTitle(): String {
        return supportActionBar!!.title.toString()
    }

    fun invalidateActionMenu() {
        invalidateOptionsMenu()
    }

    override fun invalidateOptionsMenu() {
        super.invalidateOptionsMenu()
    }

    /**
     * Committing a fragment or showing a dialog after state is saved throws, so subclasses return
     * early when this is true.
     */
    fun isClosing(): Boolean {
        return flagSaveInstanceState || isFinishing
    }

    companion object {
        const val REQUEST_PERMISSION_LOCATION = 0
        const val REQUEST_PERMISSION_CAMERA = 1

        /**
         * Runs once when BaseActivity is first loaded, before any subclass is created, so all of
         * them can load vector drawables from resources.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        /**
         * Returns true only when coarse location is already granted. Otherwise it starts the
         * system request and returns false, and the user's answer arrives later through
         * onRequestPermissionsResult with requestCode.
         */
        fun requestLocationPermission(activity: Activity, requestCode: Int): Boolean {
            val hasPermission: Boolean
            val permission = ContextCompat
                .checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
            // The user has already granted the permission
            if (permission == PackageManager.PERMISSION_GRANTED) {
                LogUtil.i("Location. Permission granted")
                hasPermission = true
            } else {
                // Permission has not been granted. Request it directly.
                LogUtil.w("Location. Permission not granted")
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                    requestCode
                )
                hasPermission = false
            }
            return hasPermission
        }
    }

}

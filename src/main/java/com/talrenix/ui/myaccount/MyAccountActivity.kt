/*
 * Shows the signed-in user's login, app version, market and device identifiers, and lets the user
 * open statistics or end the session. onCreate inflates the binding, sets up the action bar, fills
 * the text views and then attaches the listeners, in that order. The buttons and the options menu
 * call the same view model methods. Ending the session needs confirmation in a dialog, whose
 * accept action shows a loading dialog and asks SessionManager to log out. While started, the
 * activity listens on the default EventBus and moves to the landing screen when a LogoutEvent
 * arrives.
 */
package com.talrenix.ui.myaccount

import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import com.talrenix.TalrenixApp
import com.talrenix.events.LogoutEvent
import com.talrenix.reader.R
import com.talrenix.reader.databinding.ActivityMyAccountBinding
import com.talrenix.utils.SessionManager
import com.talrenix.utils.Utils
import com.talrenix.utils.setVisible
import dagger.hilt.android.AndroidEntryPoint
import de.greenrobot.event.EventBus
import unnamed.DialogHelper

@AndroidEntryPoint
class MyAccountActivity : Hilt_MyAccountActivity() {

    /**
     * Only inflateBinding sets this, and reading it earlier throws, so inflateBinding must run
     * before populateUserInfo and setClickListeners.
     */
    lateinit var _binding: ActivityMyAccountBinding
    /**
     * Comes from the activity's ViewModel store, so the same instance is returned after a
     * configuration change.
     */
    val viewModel: MyAccountViewModel by viewModels()

    fun inflateBinding() {
        trackMethod()
        val binding = ActivityMyAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        _binding = binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        trackMethod()
        super.onCreate(savedInstanceState)
        inflateBinding()

        setActionBarTitle(R.string.menu_my_account)
        setOnlyTitleActionBarWithBackButton()

        populateUserInfo()
        setClickListeners()
    }

    fun populateUserInfo() {
        trackMethod()

        // Set user login
        _binding.loginTextView.text = SessionManager.instance!!.user.login

        // Set version name, code, and partner info
        val partnerInfo = TalrenixApp.partnerInfo!!
        // Throws if TalrenixApp.partnerInfo is null; the line reads as "name (build code) - market".
        _binding.versionTextView.text = "${Utils.getAppVersionName()} (build ${Utils.getAppVersionCode()}) - ${partnerInfo.infoMarket}"

        // Handle serial number (Android versions < 6.0)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The serial views are shown only below API 23 (Android 6.0); from API 23 up they keep
            // whatever visibility the layout gives them.
            _binding.serialHeaderTextView.setVisible(true) // Serial label
            _binding.serialTextView.apply {
                // Shows "undefined" when the serial id is null, but a null instance or
                // securityConfig throws here.
                text = TalrenixApp.instance!!.securityConfig!!.talrenixSerialDeviceId ?: "undefined"
                setVisible(true)
            }
        }

        // Set device ID
        _binding.deviceIdTextView.text = TalrenixApp.instance!!.securityConfig!!.deviceId ?: "undefined"
    }

    fun setClickListeners() {
        trackMethod()

        // Navigate to statistics
        _binding.statisticsButton.setOnClickListener {
            viewModel.navigateToStatistics(this)
        }

        // Handle session close
        _binding.closeSessionButton.setOnClickListener {
            // The analytics event is sent on tap, before the user accepts or cancels the dialog.
            viewModel.closeSession()
            showCloseSessionDialog()
        }
    }

    fun showCloseSessionDialog() {
        trackMethod()
        DialogHelper()
            .setDialogType(2)
            .setTitle(getString(R.string.dialog_cerrar_sesion_title))
            .setMessage(getString(R.string.dialog_cerrar_sesion_text))
            .setAcceptText(getString(R.string.accept_button))
            .setCancelText(getString(R.string.cancel_button))
            .setOnAcceptListener {
                // The loading dialog is shown before logOut starts, and leaving this screen is
                // left to onEventMainThread.
                showLoading()
                SessionManager.instance!!.logOut(this)
            }
            .show(supportFragmentManager, "Close session dialog")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        trackMethod()
        menuInflater.inflate(R.menu.mi_cuenta_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        trackMethod()
        when (item.itemId) {
            // The action bar's home arrow finishes this activity through the view model.
            android.R.id.home -> viewModel.navigateBack(this)
            R.id.menuOpEstadisticas -> viewModel.navigateToStatistics(this)
            R.id.menuOpCerrarSesion -> {
                viewModel.closeSession()
                showCloseSessionDialog()
            }
        }
        // Returns the superclass result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        trackMethod()
        super.onStart()
        // onStart runs again each time the activity returns from stopped, so this check stops a
        // second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        trackMethod()
        super.onStop()
        // Paired with onStart, so a LogoutEvent posted while the activity is stopped does not
        // reach it.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Found by EventBus from its name and called on the main thread for each LogoutEvent while the
     * activity is registered.
     */
    fun onEventMainThread(event: LogoutEvent) {
        trackMethod()
        viewModel.navigateToLanding(this)
    }

    fun showLoading() {
        trackMethod()
        DialogHelper()
            .setDialogType(0)
            .setMessage(getString(R.string.dialog_logout_text))
            .setTitle(getString(R.string.dialog_logout_title))
            .show(supportFragmentManager, "logout loading")
    }
}

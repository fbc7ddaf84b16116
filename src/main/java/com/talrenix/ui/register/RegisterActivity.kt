/*
 * Collects registration details and checks the network, policy acceptance and fields, then
 * registers the user in the background. It uses the device location when permission is held.
 * Registration goes through RegisterViewModel: with a location it first looks up a partner,
 * otherwise it enqueues the register job directly. Results arrive over EventBus while the activity
 * is started. A RegisterJobFinishedEvent with a user starts a LoginJob, and the LoginFinishedEvent
 * then opens the library, or shows a success toast and finishes on a login error. Policy
 * acceptance lives in policyAccepted, toggled by the checkbox or set when PrivacyPolicyActivity
 * returns here through onNewIntent.
 */
package com.talrenix.ui.register

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.talrenix.TalrenixApp
import com.talrenix.events.LoginFinishedEvent
import com.talrenix.events.RegisterJobFinishedEvent
import com.talrenix.jobs.LoginJob
import com.talrenix.model.NewUser
import com.talrenix.model.User
import com.talrenix.reader.R
import com.talrenix.ui.base.BaseActivity
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import com.talrenix.utils.Validator
import com.talrenix.utils.crouton
import com.talrenix.utils.text
import com.talrenix.utils.toast
import dagger.hilt.android.AndroidEntryPoint
import de.greenrobot.event.EventBus
import unnamed.ActivityRegisterBinding
import unnamed.DialogHelper
import unnamed.LocationHelper
import unnamed.LoginHooks

@AndroidEntryPoint
class RegisterActivity : Hilt_RegisterActivity() {

    companion object {
        private val TAG = RegisterActivity::class.java.simpleName
    }

    private val viewModel: RegisterViewModel by viewModels()

    private lateinit var binding: ActivityRegisterBinding

    /**
     * Rebuilt from the form on every submitForm call before any check runs, so it always reflects
     * the latest input.
     */
    private lateinit var newUser: NewUser
    /**
     * Null until the first registration attempt. It stays open through registration and login, and
     * is dismissed on a register failure or when login finishes.
     */
    private var loadingDialog: DialogHelper? = null

    private var locationHelper: LocationHelper? = null
    /**
     * The checkbox is a custom view with no checked state of its own, so this flag is the only
     * record of acceptance. submitForm refuses to continue while it is false.
     */
    private var policyAccepted = false
    /**
     * Decides in registerUser whether a location is requested before registering.
     */
    private var locationPermissionGranted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateBinding()
        setupListeners()
        setActionBarTitle(R.string.register_activity_name)
        setOnlyTitleActionBarWithBackButton()
        lockPortraitModeDependingOnDevice()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            exitAnimation()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        exitAnimation()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // When the permission is reported as already held, location tracking starts at once.
        // Otherwise locationHelper stays null, because it is created only here.
        val hasPermission = BaseActivity.requestLocationPermission(this, BaseActivity.REQUEST_PERMISSION_LOCATION)
        if (hasPermission) {
            locationPermissionGranted = true
            locationHelper = LocationHelper()
            locationHelper?.start(this, BaseActivity.REQUEST_PERMISSION_LOCATION)
        }
    }

    override fun onStart() {
        super.onStart()
        val eventBus = EventBus.getDefault()
        // Registering a subscriber that is already registered makes EventBus throw, hence the
        // check.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        val eventBus = EventBus.getDefault()
        // Event handlers therefore run only between onStart and onStop.
        eventBus.unregister(this)
        locationHelper?.stop(this)
    }

    /**
     * Reached when PrivacyPolicyActivity reopens this screen. A false or missing extra leaves the
     * current acceptance untouched, so this path can only check the box, never uncheck it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val bundle = intent.extras
        if (bundle != null && bundle.containsKey("EXTRA_POLICY_ACCEPTED")) {
            val policyAccepted = bundle.getBoolean("EXTRA_POLICY_ACCEPTED")
            if (policyAccepted) {
                setPolicyChecked()
                this.policyAccepted = true
            }
        }
    }

    fun onEventMainThread(event: LoginFinishedEvent) {

        // The dialog is dismissed only while the activity is active.
        if (isActive) {
            loadingDialog?.dismiss()
        }

        // Login runs only after registration has succeeded, so a login error still ends with the
        // success toast and closes the screen rather than reporting a failure.
        if (event.isWithError) {
            TalrenixApp.trackEvent("Login", "Login-Error", getString(R.string.ga_trackingId))
            LogUtil.i(TAG, "Login error: " + event.message)
            showSuccessAndFinish()
        } else {
            LoginHooks.onLoggedIn(this)
            // The session is stored before openLibrary, which starts the library and finishes this
            // activity.
            SessionManager.getInstance()!!.logIn(event.user)
            viewModel.openLibrary(this)
        }
    }

    fun onEventMainThread(event: RegisterJobFinishedEvent) {
        // A null user means registration failed. On success the loading dialog stays up until the
        // LoginFinishedEvent arrives.
        if (event.user != null) {
            loginNewUser(event.user)
        } else {
            dismissLoadingAndShowError(getString(R.string.register_failed))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == BaseActivity.REQUEST_PERMISSION_LOCATION) {
            // Only the first result is checked. An empty array, as delivered when the request is
            // interrupted, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.i("Location. User granted permissions")
                locationPermissionGranted = true
                locationHelper?.onPermissionGranted(this, BaseActivity.REQUEST_PERMISSION_LOCATION)
            } else {
                LogUtil.i("Location. User denied permissions")
                locationPermissionGranted = false
            }
        }
    }

    private fun setupListeners() {
        binding.apply {
            registerForm.surnameEditText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitForm()
                }
                // Returning false leaves the done action to the default IME handling after the
                // submission.
                false
            }

            // Returning true consumes the long press, so the default text selection and paste menu
            // never open on the email field.
            registerForm.emailEditText.setOnLongClickListener {
                consumeLongClick()
            }

            policyCheckbox.setOnClickListener {
                togglePolicyAccepted()
            }

            privacyPolicyLink.setOnClickListener {
                viewModel.openPrivacyPolicy(this@RegisterActivity)
            }

            submitButton.setOnClickListener {
                submitForm()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun consumeLongClick(): Boolean {
        return true
    }

    private fun togglePolicyAccepted() {

        // The view is updated from the old value, then the flag flips. For example, false shows
        // the checked style and becomes true.
        if (!policyAccepted) {
            setPolicyChecked()
        } else {
            setPolicyUnchecked()
        }

        policyAccepted = !policyAccepted
    }

    private fun setPolicyUnchecked() {
        binding.apply {
            policyContainer.setBackgroundResource(R.color.unchecked_button_background)
            policyCheckbox.apply {
                checkboxImageView.setImageResource(R.drawable.ic_tick_unselected)
                acceptPrivacyPolicyTextView.setTextColor(ContextCompat.getColor(context, R.color.unchecked_button_text))
            }
        }
    }

    private fun setPolicyChecked() {
        binding.apply {
            policyContainer.setBackgroundResource(R.color.checked_button_background)
            policyCheckbox.apply {
                checkboxImageView.setImageResource(R.drawable.ic_tick_selected)
                acceptPrivacyPolicyTextView.setTextColor(ContextCompat.getColor(context, R.color.checked_button_text))
            }
        }
    }

    /**
     * Checks run in a fixed order: network, then policy, then fields. The first failure shows its
     * message and stops, so an offline user sees only the connection dialog. Every field is
     * trimmed, so "  Ana " is stored as "Ana".
     */
    private fun submitForm() {
        with(binding.registerForm) {
            newUser = NewUser(
                    text(nameEditText).trim().toString(),
                    text(surnameEditText).trim().toString(),
                    text(emailEditText).trim().toString(),
                    text(passwordEditText).trim().toString(),
                    text(phoneNumberEditText).trim().toString()
            )
        }

        if (TalrenixApp.getInstance()!!.isNetworkConnected.not()) {
            DialogHelper.showNoConnectionDialog(this, supportFragmentManager)
            return
        }

        if (!policyAccepted) {
            crouton(this, getString(R.string.debes_aceptar_politica))
            return
        }

        if (validateForm(newUser)) {
            registerUser(newUser)
        }
    }

    private fun showLoadingDialog() {

        loadingDialog = DialogHelper()
                .setIcon(0)
                .setTitle(getString(R.string.register_dialog_title))
                .setMessage(getString(R.string.register_dialog_message))

        loadingDialog?.show(supportFragmentManager, "LOADING_DIALOG")
    }

    /**
     * The loading dialog is shown first. The catch covers only exceptions thrown while starting
     * the request; callbacks that run later are outside it.
     */
    private fun registerUser(user: NewUser) {

        try {
            showLoadingDialog()

            // Both location branches end in enqueueRegisterJob: with a location a partner is
            // looked up first, and on a location error the user is registered without one.
            if (locationPermissionGranted) {
                /* 1. Find the nearest partner
                 * 2. Register the user in a job
                 * */
                LocationHelper.requestLocation(
                        this,
                        { location ->
                            viewModel.registerAtNearestPartner(location, user)
                        },
                        { exception ->
                            LogUtil.e(exception)
                            viewModel.enqueueRegisterJob(user)
                        }
                )
            } else {
                /* 1. Register only the user in a job */
                viewModel.enqueueRegisterJob(user)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
            val error = getString(R.string.register_unknown_error)
            dismissLoadingAndShowError(error)
        }
    }

    /**
     * The login uses the email as login and the trimmed password the user typed. The job's result
     * comes back as LoginFinishedEvent.
     */
    private fun loginNewUser(newUser: NewUser?) {
        if (newUser != null) {
            val user = User()
            user.login = newUser.email
            user.plainPassword = newUser.password
            TalrenixApp.getInstance()!!.jobManager!!.addJobInBackground(LoginJob(user))
        } else {
            showSuccessAndFinish()
        }
    }

    private fun dismissLoadingAndShowError(errorMessage: String) {
        // A failure while dismissing is only logged, so the error message below is still shown.
        try {
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        crouton(this, errorMessage)
    }

    private fun showSuccessAndFinish() {
        // Finishing returns to the screen that opened registration.
        toast(this, getString(R.string.registro_exito), this)
        finish()
    }

    /**
     * The repeat password is trimmed as the password is, so "abc " typed in both fields matches.
     */
    private fun validateForm(user: NewUser): Boolean {
        // Checks run top to bottom and only the first failure is shown. For example, with name
        // "Ana", an empty surname and a bad email, only fill_mandatory_fields appears. Phone is
        // optional: an empty value skips its check. Password "abc" with repeat "abd" gives
        // pass_dont_match.
        val repeatPassword = text(binding.registerForm.repeatPasswordEditText).trim()

        return when {

            user.name.isEmpty() || user.surname.isEmpty() || user.email.isEmpty() -> {
                crouton(this, getString(R.string.fill_mandatory_fields))
                false
            }
            !Validator.isValidEmail(user.email) -> {
                crouton(this, getString(R.string.email_not_valid))
                false
            }
            user.phoneNumber.isNotEmpty() && !Validator.isValidPhoneNumer(user.phoneNumber) -> {
                crouton(this, getString(R.string.phone_not_valid))
                false
            }
            user.password.isEmpty() || repeatPassword.isEmpty() -> {
                crouton(this, getString(R.string.fill_mandatory_fields))
                false
            }
            user.password != repeatPassword -> {
                crouton(this, getString(R.string.pass_dont_match))
                false
            }
            else -> true
        }
    }

    private fun inflateBinding() {
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
}

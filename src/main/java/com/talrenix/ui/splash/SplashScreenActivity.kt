package com.talrenix.ui.splash

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import androidx.activity.viewModels
import com.talrenix.ui.base.BaseActivity
import com.talrenix.utils.SessionManager
import dagger.hilt.android.AndroidEntryPoint
import unnamed.ActivitySplashScreenBinding

/**
 * The start up view for the application.
 *
 * After a short delay it opens the tutorial, the library or the landing screen.
 */
@AndroidEntryPoint
class SplashScreenActivity : Hilt_SplashScreenActivity() {
    private val viewModel: SplashScreenViewModel by viewModels()

    /** Called when the activity is created. */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindLayout()
        // A restored instance skips this so that recreation after a configuration change does not
        // schedule a second navigation.
        if (savedInstanceState == null) {
            scheduleNavigation()
        }
    }

    private fun scheduleNavigation() {
        // Runs once after 1000 ms, then closes the splash so Back does not return to it.
        Handler().postDelayed({
            navigateNext(this, viewModel, this)
            finish()
        }, 1000)
    }

    /**
     * Verifica si se debe mostrar o no el Tutorial
     *
     * @return true mientras no se haya completado el tutorial y false el resto de ocasiones
     */
    private fun shouldShowTutorial(): Boolean {
        // Missing key reads as false, so a fresh install always shows the tutorial first.
        val sharedPreferences: SharedPreferences =
            getSharedPreferences("TALRENIX", Context.MODE_PRIVATE)
        return !sharedPreferences.getBoolean("preference_tutorial_finished", false)
    }

    private fun bindLayout() {
        setContentView(ActivitySplashScreenBinding.inflate(layoutInflater).root)
    }

    private fun navigateNext(
        activity: Activity,
        viewModel: SplashScreenViewModel,
        context: SplashScreenActivity,
    ) {
        when {
            // Order matters: the tutorial wins even over a logged-in user, and only then does the
            // session decide between library and landing.
            shouldShowTutorial() -> {
                viewModel.openTutorial(context)
            }

            SessionManager.getInstance()!!.userIsLogged() -> {
                viewModel.openLibrary(activity)
            }

            else -> {
                viewModel.openLanding(activity)
            }
        }
    }
}

/*
 * Runs a looping slideshow of four tutorial images, with radio-button indicators, swipe navigation
 * and an automatic advance every 7 seconds. The single shared index currentPosition is wrapped by
 * previousPosition and nextPosition, and showPage displays it and keeps the indicators in step. A
 * swipe or an indicator tap stops the automatic advance and schedules a restart 7 seconds later;
 * onPause cancels both timers and onResume schedules a restart. The skip button, or running out of
 * memory while loading an image, finishes the tutorial by marking it done in shared preferences
 * and handing off to the view model according to login state. In onCreate, setupIndicators must
 * fill indicatorButtons before the first showPage, or the bounds guard shows nothing.
 */
package com.talrenix.ui.tutorial

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RadioButton
import androidx.activity.viewModels
import com.talrenix.reader.R
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import dagger.hilt.android.AndroidEntryPoint
import java.util.Timer
import java.util.TimerTask
import unnamed.ActivityTutorialBinding

@AndroidEntryPoint
class TutorialActivity : Hilt_TutorialActivity() {

    private lateinit var _binding: ActivityTutorialBinding
    private val binding: ActivityTutorialBinding
        get() = _binding
    private val viewModel: TutorialViewModel by viewModels()
    private val tutorialImages = intArrayOf(
        R.drawable.tutorial_01,
        R.drawable.tutorial_02,
        R.drawable.tutorial_03,
        R.drawable.tutorial_04
    )
    /**
     * Its order maps each indicator to an image index; setupIndicators fills it once, first
     * indicator at index 0.
     */
    private val indicatorButtons: MutableList<RadioButton> = mutableListOf()

    /**
     * Set before a programmatic indicator check so the group listener skips the callback that
     * check causes.
     */
    private var suppressCheckEvent: Boolean = false
    /**
     * Index into tutorialImages and indicatorButtons, restored from saved state in onCreate.
     */
    private var currentPosition: Int = 0

    private var autoSlideTimer: Timer? = null
    private var restartTimer: Timer? = null

    private fun showPage(
        inAnim: Int,
        outAnim: Int,
        position: Int,
        fromIndicator: Boolean
    ) {
        with(binding.imageSwitcher) {
            // A position outside either list returns with nothing shown, so a call before
            // indicatorButtons is filled does nothing.
            if (tutorialImages.size <= position || indicatorButtons.size <= position) return

            inAnimation = AnimationUtils.loadAnimation(this@TutorialActivity, inAnim)
            outAnimation = AnimationUtils.loadAnimation(this@TutorialActivity, outAnim)
            try {
                setImageResource(tutorialImages[position])
            } catch (e: OutOfMemoryError) {
                LogUtil.e(e)
                finishTutorial()
            }
            // Only when the page change did not come from a tap is the indicator checked in code,
            // and only then is the listener told to ignore it.
            if (fromIndicator.not()) {
                suppressCheckEvent = true
                indicatorButtons[position].isChecked = true
            }
        }
    }

    /**
     * Moves currentPosition back and wraps it: with four images, 0 becomes -1 and then 3.
     */
    private fun previousPosition(): Int {
        currentPosition--
        if (currentPosition < 0) {
            currentPosition = tutorialImages.size - 1
        }
        return currentPosition
    }

    /**
     * Moves currentPosition forward and wraps it: with four images, 3 becomes 4 and then 0.
     */
    private fun nextPosition(): Int {
        currentPosition++
        if (currentPosition == tutorialImages.size) {
            currentPosition = 0
        }
        return currentPosition
    }

    private fun startAutoSlide() {
        // Cancels any running timer first, so only one advance loop exists; a cancelled Timer
        // cannot be rescheduled, hence a new one is created.
        stopAutoSlide()
        autoSlideTimer = Timer()
        // A delay of 0 advances one page at once, then every 7000 ms; the task runs on the timer
        // thread and posts the page change to the UI thread.
        autoSlideTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    showPage(R.anim.fadein, R.anim.fadeout, nextPosition(), false)
                }
            }
        }, 0, 7000)
    }

    private fun stopAutoSlide() {
        // The cancelled timer stays in the field; startAutoSlide replaces it.
        autoSlideTimer?.cancel()
    }

    private fun scheduleAutoSlideRestart() {
        // Only the latest pending restart survives: the previous one is cancelled and this timer
        // is captured to be compared by identity when it fires.
        cancelRestartTimer()
        val timer = Timer()
        restartTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Run on the UI thread, where pause and input cancel; a restart cancelled meanwhile
                // starts nothing.
                runOnUiThread {
                    try {
                        if (restartTimer === timer) startAutoSlide()
                    } catch (e: Exception) {
                        LogUtil.e(e)
                    }
                }
            }
        }, 7000)
    }

    private fun cancelRestartTimer() {
        restartTimer?.cancel()
        restartTimer = null
    }

    private fun setupImageSwitcher() {
        val activity: TutorialActivity = this

        binding.imageSwitcher.apply {
            // The ImageSwitcher alternates between views made here, and the animations cross-fade
            // or slide between them.
            setFactory {
                ImageView(activity).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
            }
            // Horizontal moves of more than 100 pixels count as swipes.
            setOnTouchListener(SwipeTouchListener(100, this@TutorialActivity))
        }
    }

    private fun lockOrientation() {
        // Large and extra-large screen layouts are treated as tablets and keep free rotation;
        // every other size is forced to portrait.
        val isTabletDevice: Boolean =
            (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK).let {
                it == Configuration.SCREENLAYOUT_SIZE_LARGE || it == Configuration.SCREENLAYOUT_SIZE_XLARGE
            }

        if (isTabletDevice.not()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun setupIndicators() {
        binding.radioGroup.apply {
            setOnCheckedChangeListener { group, checkId ->
                if (suppressCheckEvent) {
                    suppressCheckEvent = false
                    return@setOnCheckedChangeListener
                }

                stopAutoSlide()
                // The checked button's position in indicatorButtons gives the page; the slide
                // direction compares it with the page being left, so going from 1 to 3 slides in
                // from the right.
                val position = indicatorButtons.indexOf(findViewById<RadioButton>(checkId))
                if (position > currentPosition) {
                    showPage(R.anim.slide_in_right, R.anim.slide_out_left, position, true)
                } else {
                    showPage(R.anim.slide_in_left, R.anim.slide_out_right, position, true)
                }
                // Updated after showPage, which takes the position as an argument and does not
                // read currentPosition.
                currentPosition = position
                scheduleAutoSlideRestart()
            }

            // Set indicator margin
            val bottomMarginDP = if (Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation)
                // 5 dp in landscape and 40 dp otherwise, converted to pixels for the current
                // display density.
                5 else 40
            val bottomMarginPixel = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, bottomMarginDP.toFloat(), resources.displayMetrics
            ).toInt()
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(0, 0, 0, bottomMarginPixel)
            requestLayout()

            // Fill indicators list with views
            indicatorButtons.apply {
                add(binding.firstIndicator)
                add(binding.secondIndicator)
                add(binding.thirdIndicator)
                add(binding.fourthIndicator)
            }
        }
    }

    private fun inflateBinding() {
        _binding = ActivityTutorialBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.apply {
            // getInt gives 0 when the key is absent; the restored page is set before the first
            // showPage reads it.
            currentPosition = getInt(POSITION)
        }
        inflateBinding()
        binding.skipButton.setOnClickListener {
            finishTutorial()
        }
        lockOrientation()
        setupImageSwitcher()
        setupIndicators()
        // Only onResume starts the timers: the first automatic advance comes 7 seconds after
        // resume.
        showPage(R.anim.fadein, R.anim.fadeout, currentPosition, false)
    }

    override fun onPause() {
        super.onPause()
        // Both timers are stopped so no page change is posted while the activity is not in the
        // foreground.
        cancelRestartTimer()
        stopAutoSlide()
    }

    override fun onResume() {
        super.onResume()
        scheduleAutoSlideRestart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the page so a recreated activity, for example after rotation on a tablet, reopens
        // it.
        outState.putInt(POSITION, currentPosition)
        super.onSaveInstanceState(outState)
    }

    private fun finishTutorial() {
        val prefs = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)
        // The finished flag is written before navigation; apply() persists it asynchronously.
        prefs.edit().putBoolean(PREFERENCES_TUTORIAL_FINISHED, true).apply()
        // SessionManager.instance must already be set; the !! throws otherwise.
        val isLogged = SessionManager.instance!!.userIsLogged()
        if (isLogged) {
            viewModel.finishForLoggedUser(this)
        } else {
            viewModel.finishForGuest(this)
        }
    }

    /**
     * Turns a horizontal press-and-release on the switcher into a page step, pausing auto-slide
     * and scheduling its restart just as an indicator tap does.
     */
    class SwipeTouchListener(
        private val threshold: Int,
        private val activity: TutorialActivity
    ) : View.OnTouchListener {
        private var downX = 0f
        private var upX = 0f

        override fun onTouch(
            view: View,
            motionEvent: MotionEvent
        ): Boolean {
            when {
                motionEvent.action == MotionEvent.ACTION_DOWN -> {
                    downX = motionEvent.x
                    // Returning true on ACTION_DOWN is what makes the view deliver the later
                    // ACTION_UP.
                    return true
                }
                motionEvent.action == MotionEvent.ACTION_UP -> {
                    upX = motionEvent.x
                    when {
                        // A rightward drag beyond threshold goes back a page: down at 300 and up
                        // at 450 gives 150 > 100, so previousPosition is shown sliding in from the
                        // left.
                        upX - downX > threshold -> {
                            activity.apply {
                                stopAutoSlide()
                                showPage(R.anim.slide_in_left, R.anim.slide_out_right, previousPosition(), false)
                                scheduleAutoSlideRestart()
                            }
                        }
                        // A leftward drag beyond threshold advances; releases within the threshold
                        // are consumed without a page change.
                        downX - upX > threshold -> {
                            activity.apply {
                                stopAutoSlide()
                                showPage(R.anim.slide_in_right, R.anim.slide_out_left, nextPosition(), false)
                                scheduleAutoSlideRestart()
                            }
                        }
                    }
                    return true
                }
            }
            return false
        }
    }

    companion object {
        private const val POSITION = "position"
        private const val SHARED_PREFERENCES = "TALRENIX"
        private const val PREFERENCES_TUTORIAL_FINISHED = "preference_tutorial_finished"
    }
}

package unnamed

import android.app.Activity
import de.keyboardsurfer.android.widget.crouton.Configuration
import de.keyboardsurfer.android.widget.crouton.Crouton

/**
 * In-screen messages shown with Crouton at the top of the activity. Each maker returns the Crouton,
 * which the caller shows.
 */
object MessageUtil {

    /**
     * A null text gives an empty message instead of an exception.
     */
    @JvmStatic
    fun make(activity: Activity?, text: CharSequence?, duration: MessageDuration): Crouton =
        Crouton.makeText(activity, text ?: "", duration.style)
            .setConfiguration(Configuration.Builder().setDuration(duration.duration).build())

    /**
     * A null activity yields a null text, so the message is empty.
     */
    @JvmStatic
    fun make(activity: Activity?, textRes: Int, duration: MessageDuration): Crouton =
        make(activity, activity?.getString(textRes), duration)

    /**
     * Same as make; kept under this name for callers.
     */
    @JvmStatic
    fun makeText(activity: Activity?, text: CharSequence?, duration: MessageDuration): Crouton = make(activity, text, duration)

    @JvmStatic
    fun makeText(activity: Activity?, textRes: Int, duration: MessageDuration): Crouton = make(activity, textRes, duration)

    /**
     * Despite the name, this only builds the message; the caller still has to show it.
     */
    @JvmStatic
    fun showMessage(activity: Activity?, textRes: Int, duration: MessageDuration): Crouton = make(activity, textRes, duration)

    /** Removes every message, shown or queued. */
    @JvmStatic
    fun dismiss() {
        Crouton.cancelAllCroutons()
    }
}

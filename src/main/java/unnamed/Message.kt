package unnamed

import android.app.Activity
import de.keyboardsurfer.android.widget.crouton.Crouton

/**
 * Short form of MessageUtil with an information style and a display length.
 */
object Message {
    /**
     * Both lengths use the info style; only the display time differs.
     */
    enum class Length(val duration: MessageDuration) { SHORT(MessageDuration.SHORT), LONG(MessageDuration.LONG) }

    @JvmStatic
    fun make(activity: Activity?, text: CharSequence?, length: Length): Crouton =
        MessageUtil.make(activity, text, length.duration)
}

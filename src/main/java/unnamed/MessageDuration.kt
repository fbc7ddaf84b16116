package unnamed

import de.keyboardsurfer.android.widget.crouton.Configuration
import de.keyboardsurfer.android.widget.crouton.Style

/**
 * How a MessageUtil message looks and how long it stays: a Crouton style and display time.
 */
enum class MessageDuration(val style: Style, val duration: Int) {
    INFO(Style.INFO, Configuration.DURATION_SHORT),
    CONFIRM(Style.CONFIRM, Configuration.DURATION_SHORT),
    /**
     * SUCCESS looks like CONFIRM and ERROR looks like ALERT; alerts and errors stay on screen
     * longer.
     */
    SUCCESS(Style.CONFIRM, Configuration.DURATION_SHORT),
    ALERT(Style.ALERT, Configuration.DURATION_LONG),
    ERROR(Style.ALERT, Configuration.DURATION_LONG),
    SHORT(Style.INFO, Configuration.DURATION_SHORT),
    LONG(Style.INFO, Configuration.DURATION_LONG)
}

package unnamed

/**
 * Whether the visible start of the app counts as a cold start: false after the first activity
 * start of the process, true again when the app comes back from background.
 */
object StartupTracker {
    @JvmStatic
    @Volatile
    var startedFromColdStart: Boolean = true
}

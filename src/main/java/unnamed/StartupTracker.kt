package unnamed

/**
 * Whether the visible start of the app counts as a cold start: true at the first activity start
 * of the process, false when the app comes back from background.
 */
object StartupTracker {
    /**
     * True in each new process until some code sets it false.
     */
    @JvmStatic
    @Volatile
    var startedFromColdStart: Boolean = true
}

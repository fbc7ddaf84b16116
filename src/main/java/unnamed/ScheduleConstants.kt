package unnamed

/**
 * Periods of the app's scheduled broadcasts, in milliseconds.
 */
object ScheduleConstants {
    /** Time between two periodic markups synchronizations (SynchronizeDataReceiver). */
    const val SYNC_PERIOD: Long = 15 * 60 * 1000L
}

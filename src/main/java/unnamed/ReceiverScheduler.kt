package unnamed

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock

/**
 * Schedules one broadcast to a receiver of the app after a delay, with an inexact alarm; a new
 * call for the same receiver replaces the pending one.
 */
object ReceiverScheduler {

    fun schedule(delayMillis: Long, receiver: Class<out BroadcastReceiver>, context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The request code and target are the same each time, so the same PendingIntent is reused
        // and updated.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0, Intent(context, receiver),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Counts from boot, ignores wall-clock changes, and wakes the device when the alarm is
        // due.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, pendingIntent)
    }
}

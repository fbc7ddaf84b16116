/*
 * Broadcast receiver that queues a markup sync only when a stored user id is above zero and the
 * network is available. Whether or not it syncs, it always schedules itself again after
 * ScheduleConstants.SYNC_PERIOD, which keeps the sync loop repeating.
 */
package com.talrenix.asynctask

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talrenix.model.User
import com.talrenix.utils.LogUtil
import com.talrenix.utils.Utils
import unnamed.ReceiverScheduler
import unnamed.ScheduleConstants

class SynchronizeDataReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (User.getUserIdFromDisk(context) > 0 && Utils.isNetworkAvailable()) {
            LogUtil.i("Periodic synchronize data")
            syncData()
        } else {
            LogUtil.w("Periodic synchronize data SKIPPED.")
        }

        ReceiverScheduler.schedule(ScheduleConstants.SYNC_PERIOD, SynchronizeDataReceiver::class.java, context)
    }

    private fun syncData() {
        SyncMarkupsTask.queueSync()
    }
}

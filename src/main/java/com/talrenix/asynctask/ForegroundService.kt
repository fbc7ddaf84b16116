/*
 * Android service that, on its first start command, schedules SynchronizeDataReceiver through
 * ReceiverScheduler at ScheduleConstants.SYNC_PERIOD and returns START_STICKY. The running flag is
 * shared by the start and stop paths, so repeated start commands schedule only once. The
 * companion's stopService call leads to onDestroy, which clears the flag.
 */
package com.talrenix.asynctask

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.talrenix.utils.LogUtil
import unnamed.ReceiverScheduler
import unnamed.ScheduleConstants

class ForegroundService : Service() {
    /**
     * Set by startForegroundWork and cleared by stopForegroundWork. It keeps each further
     * onStartCommand from scheduling the receiver again while the service stays alive.
     */
    private var running = false

    fun startForegroundWork() {
        if (!running) {
            LogUtil.i("Foreground service start")
            running = true
            ReceiverScheduler.schedule(ScheduleConstants.SYNC_PERIOD, SynchronizeDataReceiver::class.java, applicationContext)
        }
    }

    fun stopForegroundWork() {
        if (running) {
            LogUtil.i("Foreground service stop")
            running = false
            stopForeground(true)
        }
    }

    override fun onDestroy() {
        LogUtil.i("ForegroundService. onDestroy")
        stopForegroundWork()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.i("ForegroundService. onStartCommand")
        startForegroundWork()
        //START_STICKY is used for services that are explicitly started and stopped as needed.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        fun stopForegroundService(context: Context) {
            LogUtil.i("Stopping foregroundservice")
            context.stopService(Intent(context, ForegroundService::class.java))
        }
    }
}

/*
 * Sends locally stored markups to the backend and deletes each one once the server accepts it.
 * queueSync marks the task queued and hands runSync to AsyncTaskBase.executor. runSync starts a
 * new thread for syncAllMarkups and clears the flag. syncAllMarkups reads the library manager's
 * markup list, and synchronizeMarkups parses each entry's raw JSON into a MarkupsResponse and
 * posts it with the streaming client. saveAndSyncMarkups stores a JSON request for an isbn in a
 * coroutine, and buildRequest wraps a MarkupHolder's markups in a MarkupRequest.
 */
package com.talrenix.asynctask

import com.google.gson.Gson
import com.talrenix.TalrenixApp
import com.talrenix.model.Markup
import com.talrenix.rest.responses.MarkupsResponse
import com.talrenix.rest.responses.ResponseRest
import com.talrenix.utils.LogUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.AsyncTaskBase
import unnamed.MarkupRequest
import unnamed.MarkupsData
import unnamed.MarkupsSyncEntity
import java.util.Date

object SyncMarkupsTask : AsyncTaskBase() {
    private var queued = false
    private val TAG = "SyncMarkupsTask"

    fun runSync() {
        LogUtil.d("$TAG. Start")
        Thread(Runnable {syncAllMarkups()}).start()
        LogUtil.d("$TAG. End")
        // The flag is cleared as soon as the thread is started, not when sending finishes, so a
        // later queueSync is accepted even while this pass is still sending.
        queued = false
    }

    class MarkupHolder {
        var markups: List<Markup>? = null
    }

    fun syncAllMarkups() {
        val talrenixApp = TalrenixApp.getInstance()!!
        val libManager = talrenixApp.libraryManager!!
        val markups = libManager.markupList
        synchronizeMarkups(markups)
    }

    fun buildRequest(dataOutput: MarkupHolder): MarkupRequest {
        return MarkupRequest(
            MarkupsData.Builder()
                .markups(dataOutput.markups)
                .build()
        )
    }

    fun saveAndSyncMarkups(jsonRequest: String, isbn: String) {
        GlobalScope.launch {
            val talrenixApp = TalrenixApp.getInstance()!!
            val libManager = talrenixApp.libraryManager!!
            // Epoch milliseconds, stored alongside the markup row.
            val now: Long = Date().time
            libManager.addMarkups(isbn, jsonRequest, now)
        }

    }

    /**
     * Sync the markups with backend
     */
    fun queueSync() {
        if (queued) {
            LogUtil.i("$TAG. Already queued")
        } else {
            LogUtil.d("$TAG. Queueing")
            queued = true
            AsyncTaskBase.executor.execute(createSyncRunnable())
        }
    }

    private fun createSyncRunnable(): Runnable {
        return Runnable { runSync() }
    }

    private fun synchronizeMarkups(markups: List<MarkupsSyncEntity>?) {
        // A null or empty list sends nothing.
        if (markups != null && !markups.isEmpty()) {
            LogUtil.i("$TAG. Synchronizing " + markups.size + " items")

            for (markupItem in markups) {

                val talrenixApp = TalrenixApp.getInstance()!!
                val streamingClient = talrenixApp.streamingClient
                var markupResponse = Gson().fromJson(markupItem.rawJson, MarkupsResponse::class.java)
                // Each item is sent as its own call. Callbacks arrive independently and are not
                // awaited before the loop continues.
                streamingClient.sendMarkupsForSync(markupResponse, object :
                    Callback<ResponseRest<MarkupsResponse>> {
                    override fun onFailure(call: Call<ResponseRest<MarkupsResponse>>, t: Throwable) {
                        LogUtil.e("Error send markups", t)
                    }

                    override fun onResponse(call: Call<ResponseRest<MarkupsResponse>>, response: Response<ResponseRest<MarkupsResponse>>) {
                        // Only a successful HTTP response deletes the row. Failed or unsuccessful
                        // items stay in local storage, so a later pass can pick them up again.
                        if (response.isSuccessful) {
                            GlobalScope.launch {
                                // delete processed Markups from local database
                                val talrenixApp = TalrenixApp.getInstance()!!
                                val libManager = talrenixApp.libraryManager!!
                                libManager.deleteMarkup(markupItem.id)
                            }
                        }
                    }
                })

            }
        }
    }
}

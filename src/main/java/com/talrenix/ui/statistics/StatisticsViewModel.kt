/*
 * Fetches the logged-in user's statistics through the REST client and publishes them as observable
 * data. fetchUserStatistics starts a coroutine on the injected dispatcher, which hands the
 * session's user and a callback to the client. A response with a body is cached and then
 * published, while a missing body or a failure publishes null. Only that callback writes the
 * shared statistics value.
 */
package com.talrenix.ui.statistics

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talrenix.model.Statistics
import com.talrenix.rest.clients.StreamingRestClient
import com.talrenix.rest.responses.ResponseRest
import com.talrenix.ui.base.BaseViewModel
import com.talrenix.utils.CacheUtils
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@HiltViewModel
class StatisticsViewModel @Inject constructor(
    private val dispatcher: CoroutineDispatcher,
    private val streamingRestClient: StreamingRestClient,
) : BaseViewModel() {

    /**
     * Holds the latest result, where null marks a failed fetch; it is exposed read-only through
     * statistics.
     */
    private val _statistics = MutableLiveData<Statistics?>()

    val statistics: LiveData<Statistics?>
        get() = _statistics

    fun fetchUserStatistics(activity: StatisticsActivity) {
        viewModelScope.launch(dispatcher) {
            // With no session instance, no request is made and nothing is published.
            SessionManager.getInstance()?.let { session ->
                streamingRestClient.getUserStatistics(session.user,
                    object : Callback<ResponseRest<Statistics>> {
                        override fun onResponse(call: Call<ResponseRest<Statistics>>,
                                                response: Response<ResponseRest<Statistics>>) {
                            // Retrofit's body() is null for unsuccessful HTTP responses, so those
                            // responses take the null branch.
                            val responseRest = response.body()
                            if (responseRest != null) {
                                try {
                                    // The statistics are cached before publishing; a cache
                                    // write error is logged and does not stop the UI update.
                                    CacheUtils.saveStatisticsToCache(responseRest.body, activity)
                                } catch (e: Exception) {
                                    LogUtil.e(e)
                                }
                                _statistics.value = responseRest.body
                            } else {
                                LogUtil.e("Error getting user Statistics")
                                _statistics.value = null
                            }
                        }

                        override fun onFailure(call: Call<ResponseRest<Statistics>>, t: Throwable) {
                            LogUtil.e("Error getting user Statistics", t)
                            // Network or conversion failures also publish null, so the activity
                            // shows the same error message as it does for an empty response.
                            _statistics.value = null
                        }
                    })
            }
        }
    }
}

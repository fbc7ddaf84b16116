/*
 * Loads the book for the detail screen and publishes it, or a failure, through two LiveData values
 * that the activity observes. loadBookFromIntent must run first, because it stores the activity
 * that the cache, network and onBookLoaded steps use. It resolves the ISBN from the intent, then
 * tries the cache, then the network with retries. A complete book in the intent skips both.
 */
package com.talrenix.ui.bookdetail

import android.content.Intent
import androidx.lifecycle.LiveData
import com.talrenix.TalrenixApp
import com.talrenix.model.ParcelableBook
import com.talrenix.rest.clients.ServicesRestClient
import com.talrenix.rest.responses.BookInfoResponse
import com.talrenix.rest.utils.ApiResult
import com.talrenix.rest.utils.DefaultError
import com.talrenix.rest.utils.IdSource
import com.talrenix.ui.base.BaseViewModel
import com.talrenix.ui.splash.SplashScreenActivity
import com.talrenix.utils.CacheUtils
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.MutableLiveData

@HiltViewModel
class BookDetailViewModel @Inject constructor(
) : BaseViewModel() {

    private lateinit var activity: BookDetailActivity
    private val mutableResult = MutableLiveData<ApiResult>()
    private val mutableBook = MutableLiveData<ParcelableBook>()
    val resultLiveData: LiveData<ApiResult>
        get() = mutableResult
    val bookLiveData: LiveData<ParcelableBook>
        get() = mutableBook
    private var bookIsbn: String? = null
    private var partnerId: String? = null
    private var retryCount = 0
    /**
     * -1 means no price came with the intent; any other value overrides the price from the cache
     * or the network.
     */
    private var price: Float = -1f

    fun loadBookFromIntent(activity: BookDetailActivity) {
        this.activity = activity
        val parcelableBook = activity.intent.getParcelableExtra<ParcelableBook>("EXTRA_BOOK")
        if (parcelableBook != null) {
            // A complete book is published as is, skipping the partner ID, cache and network
            // steps.
            if (parcelableBook.isComplete) {
                onBookLoaded(parcelableBook)
                return
            }
            bookIsbn = parcelableBook.getIsbn()
        } else {
            bookIsbn = activity.intent.getStringExtra("EXTRA_BOOK_ISBN")
            price = activity.intent.getFloatExtra("EXTRA_BOOK_PRICE", -1F)
        }
        partnerId = activity.intent.getStringExtra("PARTNER_ID_EXTRA_KEY")
        if (partnerId == null) {
            partnerId = IdSource.CDL.id
        }
        // Fallback when no extra gave an ISBN: the isbn query parameter of the intent's data URI.
        if (bookIsbn == null && activity.intent != null && activity.intent.data != null) {
            val uri = activity.intent.data
            bookIsbn = uri?.getQueryParameter("isbn")
        }
        loadBookFromCache()
    }

    private fun loadBookFromCache() {
        var bookInfoResponse: BookInfoResponse? = null
        try {
            // A null cache result or an object of another type makes the cast throw, and the catch
            // turns that into a cache miss.
            bookInfoResponse = CacheUtils.loadObjectFromCache(activity, "BOOK_INFO_$bookIsbn") as BookInfoResponse
        } catch (e: Exception) {
            LogUtil.w(e.message)
        }
        if (bookInfoResponse != null) {
            if (price != -1F) bookInfoResponse.price = price
            onBookLoaded(ParcelableBook(bookInfoResponse))
        } else {
            // Offline with nothing cached, only the CONNECTION result is posted and no request is
            // made.
            if (TalrenixApp.getInstance()?.isNetworkConnected == true) {
                fetchBookInfo()
            } else {
                mutableResult.postValue(ApiResult.Default(DefaultError.CONNECTION))
            }
        }
    }

    private fun fetchBookInfo() {
        LogUtil.d("Call ws book info. Retry: $retryCount")
        // Counted before the request, so onError sees how many attempts were made. For example,
        // attempts 1 and 2 fail and retry; attempt 3 fails with retryCount at 3, which resets the
        // count and posts ERROR, so at most three requests go out.
        retryCount++
        TalrenixApp.getInstance()?.servicesClient?.getBookInfo(bookIsbn, createBookInfoCallback())
    }

    private fun createBookInfoCallback(): ServicesRestClient.BookInfoResult {
        return object : ServicesRestClient.BookInfoResult {
            override fun onSuccess(response: BookInfoResponse) {
                retryCount = 0
                response.isbn = bookIsbn
                // The intent price, when one was passed, overrides the response price.
                if (price != -1F) response.price = price
                try {
                    // Caching under the same key lets the next load of this ISBN skip the network.
                    // A cache failure is logged and the book is still published.
                    CacheUtils.saveObjectToCache(response, activity, "BOOK_INFO_$bookIsbn")
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
                onBookLoaded(ParcelableBook(response))
            }

            override fun onError(e: Throwable) {
                if (retryCount < 3) {
                    fetchBookInfo()
                } else {
                    retryCount = 0
                    mutableResult.postValue(ApiResult.Default(DefaultError.ERROR))
                }
            }
        }
    }

    private fun onBookLoaded(book: ParcelableBook?) {
        // Instead of publishing null, opens the splash screen and finishes the detail screen.
        if (book == null) {
            val intent = Intent(activity, SplashScreenActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
        } else {
            mutableBook.postValue(book)
        }
    }

    /**
     * False when the app instance is not available.
     */
    val isConnected: Boolean
        get() = TalrenixApp.getInstance()?.isNetworkConnected ?: false

    /**
     * Needs SessionManager.instance to be set, because the !! throws otherwise.
     */
    val isUserLogged: Boolean
        get() = SessionManager.instance!!.userIsLogged()



}

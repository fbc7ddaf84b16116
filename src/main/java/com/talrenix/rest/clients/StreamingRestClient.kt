/*
 * Talks to a streaming book server through a Retrofit API interface and an OkHttp client, covering
 * book type, size, files, download info, reviews, markups, statuses, statistics and a shop login.
 * Several typed calls go through executeWithRetryExpiration, which re-authenticates once when the
 * server reports an expired session, and they throw a RuntimeException when the result is
 * unsuccessful. The shared cookieSession is written by downloadCookieSession and read by
 * makeAuthenticatedRequest, loginWebViewShop and the AuthHeaders interceptor. Download progress
 * comes from wrapping response bodies in ProgressResponseBody through the interceptor built by
 * makeInterceptor.
 */
package com.talrenix.rest.clients

import com.google.gson.Gson
import com.talrenix.TalrenixApp
import com.talrenix.asynctask.SyncMarkupsTask
import com.talrenix.model.Book
import com.talrenix.model.BookStatus
import com.talrenix.model.Statistics
import com.talrenix.model.User
import com.talrenix.rest.Authenticator
import com.talrenix.rest.Webservice
import com.talrenix.rest.requests.BookStatusRequest
import com.talrenix.rest.responses.BookStatusResponse
import com.talrenix.rest.responses.DownloadInfo
import com.talrenix.rest.responses.MarkupsResponse
import com.talrenix.rest.responses.ResponseRest
import com.talrenix.rest.services.StreamingApiRest
import com.talrenix.utils.CryptUtils
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import com.talrenix.utils.Utils

import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import retrofit2.Response as ApiResponse
import okio.BufferedSource
import okio.Buffer
import okhttp3.Call
import okhttp3.Callback
import okio.ForwardingSource
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okio.Okio
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Source

/**
 * okHttpClient may be null: cancelOkHttpRequests tolerates that, but removeInterceptor and
 * performRequest dereference it with !! and throw.
 */
class StreamingRestClient(private val okHttpClient: OkHttpClient?, private val authenticator: Authenticator, private val streamingApiRest: StreamingApiRest) {
    /**
     * Holds the whole Set-Cookie value that contained JSESSIONID, sent back as a Cookie header;
     * only downloadCookieSession assigns it, and a failed download keeps the previous value.
     */
    var cookieSession: String? = null
        private set
	/*============================* 
     * REST CALLs Helper methods. *
     *============================*/

    private fun <T> executeWithRetryExpiration(call: ApiCall<ResponseRest<T>>): ResponseRest<T> {
        // body()!! throws NullPointerException when Retrofit yields no body, for example on a
        // non-2xx response.
        var rest = call.execute().body()!!
        if (rest.isSessionExpired) {
            authenticator.authenticate()
            // clone() is needed because a Retrofit Call can execute only once; the retry happens
            // once, and its result is returned even if the session still reads as expired.
            rest = call.clone().execute().body()!!
        }
        return rest
    }

     private fun makeAuthenticatedRequest(url: String): Request {
        // Authenticates first when no session cookie is known; the header then carries whatever
        // cookieSession holds afterwards.
        if (cookieSession == null) authenticator.authenticate()
         return Request.Builder()
                 .url(url)
                 .addHeader(COOKIE_KEY, cookieSession)
                 .build()
    }

    fun getBookType(book: Book): ResponseRest<String> {
        // isbn!! throws NullPointerException for a book without an ISBN, before any request is
        // made.
        val rest = executeWithRetryExpiration(streamingApiRest.getBookType(book.isbn!!))
        if (!rest.isSuccessful) {
            throw RuntimeException(rest.toString())
        }
        return rest
    }

    fun bookFile(isbn: String, isPDF: Boolean): ResponseBody? {
		val bookCall: ApiCall<ResponseBody> = if (isPDF) {
                streamingApiRest.getBookPdf(isbn)
            } else {
                streamingApiRest.getBookEpub(isbn)
            }
		// No session-expiry retry here, unlike the typed calls; an HTTP failure is logged and
		// thrown.
		val response = bookCall.execute()
		if (!response.isSuccessful) {
            LogUtil.i("READIUM - Book downloaded ERROR $isbn $response")
			throw RuntimeException(response.toString())
		} else {
            LogUtil.i("READIUM - Book downloaded successfully $isbn")
        }
		// The caller owns the returned body and must consume and close it.
		return response.body()
    }

    @Throws(FileNotFoundException::class, JSONException::class)
    fun downloadBookReview(book: Book) {
        val bookReview = streamingApiRest.getBookReview(book.isbn!!, 0, 0)
        // Non-printable characters are stripped before parsing, so stray control bytes in the body
        // do not break the JSONObject parser.
        var reviewJson = JSONObject(Utils.removeNonPrintableCharacters(bookReview.execute().body()!!.string()))
        // try to authenticate again and retry
        if (!Utils.validStatusSessionInJsonResponse(reviewJson)) {
            authenticator.authenticate()
            // Same clone-and-retry pattern as executeWithRetryExpiration, applied to a raw JSON
            // body whose session status is checked by Utils.
            reviewJson = JSONObject(Utils.removeNonPrintableCharacters(bookReview.clone().execute().body()!!.string()))
        }
        // A second invalid status throws with the ISBN and the JSON in the message; only a valid
        // one is saved for the book.
        if (!Utils.validStatusSessionInJsonResponse(reviewJson)) {
            throw RuntimeException("Fail retry bookReview " + book.isbn + ". Json: " + reviewJson)
        } else {
            Utils.saveBookReviewInfo(book, reviewJson)
        }
    }

    /**
     * Returns the HTTP status code of the token validation; the cookie is updated only on HTTP
     * 200.
     */
    fun downloadCookieSession(token: String?): Int {
        var isSuccess = false
        LogUtil.i("Validating current token")
        val response = streamingApiRest.validateToken(token!!).execute()
        when (response.code()) {
            HttpURLConnection.HTTP_OK -> {
                LogUtil.i("Current token is OK")
                val cookieSessionLast = cookieSession
                // Stores the first value listed under COOKIE_NAME that contains JSESSIONID; the
                // previous value is kept only for logging.
                response.headers().toMultimap()[COOKIE_NAME]?.let {
                    for (s in it) {
                        if (s.contains("JSESSIONID")) {
                            LogUtil.i("Last JSESSIONID:$cookieSessionLast")
                            cookieSession = s
                            LogUtil.i("New JSESSIONID:$cookieSession")
                            isSuccess = true
                            break
                        }
                    }
                }
            }
            else -> LogUtil.w("Current token is OUTDATED!")
        };
        // A warning with an exception is logged only when nothing was found and no older cookie
        // exists; otherwise the missing cookie is logged as info.
        if (!isSuccess && cookieSession == null) LogUtil.w(Exception("JSESSIONID not downloaded. Now is NULL!")) else if (!isSuccess) LogUtil.i("JSESSIONID not downloaded")
        return response.code()
    }

    fun getDownloadInfo(book: Book): DownloadInfo {
        val rest = executeWithRetryExpiration(streamingApiRest.getDownloadInfo(book.isbn!!))
        if (!rest.isSuccessful) {
            throw RuntimeException(rest.toString())
        }

        // The body arrives encrypted; it is decrypted by CryptUtils and the resulting JSON is
        // parsed into DownloadInfo with Gson.
        val decryptDownloadInfo = CryptUtils.decryptDownloadBookInfo(rest.body)
        return Gson().fromJson(decryptDownloadInfo, DownloadInfo::class.java)
    }


    fun getMarkupsForSync(book: Book) {
        // The request is not tied to the book; the book is only the target when saving the
        // returned markups.
        val rest = executeWithRetryExpiration(streamingApiRest.getMarkupsForSync())
        if (!rest.isSuccessful) {
            throw RuntimeException("Fail retry getMarkupsForSync " + rest)
        } else {
            Utils.saveBookMarkupInfo(rest.body.markups, book)
        }
    }

    fun finishBook(book: Book) {
        val rest = executeWithRetryExpiration(streamingApiRest.finishBook(book.isbn!!, ""))
        if (!rest.isSuccessful) {
            throw RuntimeException(rest.toString())
        }
    }

    fun getUserStatistics(user: User): Statistics {
        val call: ApiCall<ResponseRest<Statistics>> = streamingApiRest.getUserStatistics(user.userId)
        // No retry and no success check; a missing body throws NullPointerException on the next
        // line.
        val statisticsResponse = call.execute().body()
        return statisticsResponse!!.body
    }

    fun getUserStatistics(user: User, responseCallback: ApiCallback<ResponseRest<Statistics>>) {
        val call: ApiCall<ResponseRest<Statistics>> = streamingApiRest.getUserStatistics(user.userId)
        // Asynchronous variant: the result or failure is delivered to responseCallback.
        call.enqueue(responseCallback)
    }

    fun getBooksStatus(user: User, books: List<Book>): HashMap<String, BookStatus> {
        // Books with a null ISBN still add a null entry, so the list keeps one entry per book in
        // order.
        val isbns: MutableList<String?> = ArrayList<String?>()
        for (book in books) {
            isbns.add(book.isbn)
        }

        val request = BookStatusRequest(user.userId, isbns)
        val rest = executeWithRetryExpiration(streamingApiRest.getBooksStatus(request))
        if (!rest.isSuccessful) {
            throw RuntimeException(rest.toString())
        }
        return rest.body.bookStatuses
    }

    fun loginWebViewShop() {
        val talrenixApp = TalrenixApp.getInstance()!!
        // Returns silently when offline; nothing is queued for later.
        if (!talrenixApp.isNetworkConnected) {
            return
        }

        val user = SessionManager.getInstance()!!.user
        val loginForm = FormBody.Builder().add("emailCab", user.login).add("passwordCab", user.plainPassword).add("remember", "1").build()
        // The server comes from the talrenix.server system property with trailing slashes trimmed,
        // so joining the path never yields a double slash; otherwise the default host is used.
        val requestBuilder = Request.Builder().url((System.getProperty("talrenix.server")?.trimEnd('/') ?: "https://www.ebookshop.example") + "/privacidad/loginTrans")
        requestBuilder.post(loginForm)
        val dataStore = TalrenixApp.getInstance()!!.dataStore!!
        dataStore.getCookies()?.let {
            try {
                // Each stored cookie is sent as a separate Cookie header.
                for (cookie in it) {
                    requestBuilder.addHeader(COOKIE_KEY, cookie)
                }
                // OkHttp rejects a null header value, so a missing http.agent property ends up in
                // the catch below and the request still goes out.
                requestBuilder.addHeader("User-Agent", System.getProperty("http.agent"))
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }

        if (cookieSession != null) {
            requestBuilder.addHeader(COOKIE_KEY, cookieSession)
        }

        // A copy of the shared client with redirects disabled, so the callback sees the login
        // response itself, with its Set-Cookie header, instead of a redirect target.
        Webservice.getInstance().getOkHttpClient().newBuilder().followRedirects(false).followSslRedirects(false).build().newCall(requestBuilder.build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LogUtil.e(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    val dataStore = TalrenixApp.getInstance()!!.dataStore!!
                    // response.header returns a single value, the last one when several Set-Cookie
                    // headers are sent.
                    dataStore.saveCookie(response.header(COOKIE_NAME))
                }
            }
        )
    }

    fun interface WsProgressListener {
        fun onProgressChanged(progress: Int, done: Boolean)
    }

    /**
     * Delegates type and length to the wrapped body and counts bytes as the caller reads its
     * source.
     */
    class ProgressResponseBody(private val responseBody: ResponseBody?, progressListener: WsProgressListener, totalBytesBook: Int) : ResponseBody() {
        private var bufferedSource: BufferedSource? = null
        private val progressListener: WsProgressListener
        private val totalBytesBook: Int
        private var lastProgress = 0
        override fun contentType(): MediaType? {
            return responseBody!!.contentType()
        }

        override fun contentLength(): Long {
            return responseBody!!.contentLength()
        }

        override fun source(): BufferedSource {
            // The buffered source is created once and cached, so every caller reads the same
            // counting stream.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody!!.source()))
            }
            return bufferedSource!!
        }

        private fun source(delegate: Source): Source {
            return object : ForwardingSource(delegate) {
                var totalBytesRead: Long = 0
                override fun read(sink: Buffer, byteCount: Long): Long {
                    var bytesRead = super.read(sink, byteCount)
                    val finish = bytesRead == -1L
                    totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                    // With no usable Content-Length, say -1, and totalBytesBook 2000000, the
                    // denominator becomes 2000000, so after 500000 bytes the progress is 25.
                    val contentLength = if (responseBody!!.contentLength() > 0) responseBody.contentLength() else totalBytesBook.toLong() // If content_length is not defined in the HEADERS use ISBN total book size
                    if (contentLength > 0) {
                        // Computed in Long before toInt, so large byte counts do not overflow;
                        // e.g. 100 * 750 / 1000 = 75.
                        var progressInt = (100 * totalBytesRead / contentLength).toInt()
                        // Clamps to 100 when the real size exceeds the estimate and forces 100 at
                        // end of stream.
                        if (progressInt > 100 || finish) progressInt = 100
                        // The listener fires only when the percentage changes, plus once more with
                        // done true at the end; if both sizes are zero or less it never fires at
                        // all.
                        if (progressInt != lastProgress || finish) progressListener.onProgressChanged(progressInt, finish)
                        lastProgress = progressInt
                    }
                    return bytesRead
                }
            }
        }

        init {
            this.progressListener = progressListener
            this.totalBytesBook = totalBytesBook
        }
    }

    /**
     * The returned interceptor does nothing until the caller adds it to a client; it replaces each
     * response body with a progress-reporting wrapper.
     */
    fun makeInterceptor(progressListener: WsProgressListener, totalBytesBook: Int): Interceptor {
        return Interceptor { chain ->
            val response = chain.proceed(chain.request())
            response.newBuilder().body(ProgressResponseBody(response.body(), progressListener, totalBytesBook)).build()
        }
    }

    fun removeInterceptor(interceptor: Interceptor) {
        okHttpClient!!.interceptors().remove(interceptor)
    }
    /**
     * authenticated adds the session cookie via makeAuthenticatedRequest; the caller must close
     * the returned Response.
     */
    fun performRequest(url: String, authenticated: Boolean): Response {
        val request: Request?
        if (authenticated) {
            request = makeAuthenticatedRequest(url)
        } else {
            request = Request.Builder().url(url).build()
        }
       // execute() blocks and throws IOException on network failure.
       return okHttpClient!!.newCall(request).execute()
    }

    fun getBookSize(book: Book): Int {
        // Picks the PDF or EPUB size endpoint from book.isPDF; both return the size as an Int.
        val rest = executeWithRetryExpiration(if (book.isPDF) {
            streamingApiRest.getPdfBookSize(book.isbn!!)
        } else {
            streamingApiRest.getEpubBookSize(book.isbn!!)
        })
        if (!rest.isSuccessful) {
			throw RuntimeException(rest.toString())
        }
        return rest.body
    }

    fun cancelOkHttpRequests() {
          // Cancels queued and running calls of this client only; does nothing when it is null.
          okHttpClient?.dispatcher()?.cancelAll()
    }

    fun sendMarkupsForSync(markupsResponse: MarkupsResponse, responseCallback: ApiCallback<ResponseRest<MarkupsResponse>>) {
        // The Throwable catch logs errors thrown while building or enqueueing the call; the
        // request itself runs asynchronously and reports to responseCallback.
        Thread {
            try {
                streamingApiRest.sendMarkupsForSync(markupsResponse).enqueue(responseCallback)
            } catch (e: Throwable) {
                LogUtil.e(e)
            }
        }.start()
    }

    fun sendMarkupsForSync(jsonRequest: String, bookISBN: String) {
        // Goes through the app-wide client instance rather than this object.
        val client = TalrenixApp.getInstance()!!.streamingRestClient!!
        client.sendMarkupsForSync(Gson().fromJson(jsonRequest, MarkupsResponse::class.java), object : ApiCallback<ResponseRest<MarkupsResponse>> {
            // A network failure or non-2xx response hands the JSON to SyncMarkupsTask for a later
            // resend; a 2xx reply whose ResponseRest reports failure is not retried.
            override fun onFailure(call: ApiCall<ResponseRest<MarkupsResponse>>, t: Throwable) {
                // keep the markups so they can be sent again later
                SyncMarkupsTask.saveAndSyncMarkups(jsonRequest, bookISBN)
                LogUtil.e("Error send markups", t)
            }

            override fun onResponse(call: ApiCall<ResponseRest<MarkupsResponse>>, response: ApiResponse<ResponseRest<MarkupsResponse>>) {
                if (!response.isSuccessful) {
                    SyncMarkupsTask.saveAndSyncMarkups(jsonRequest, bookISBN)
                }
            }
        })
    }

    /**
     * Reads cookieSession on every request, so a cookie refreshed later applies to the following
     * calls.
     */
    inner class AuthHeaders : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response: Response
            if (cookieSession == null) {
                LogUtil.w("cookieSession null! Header isn't added")
                response = chain.proceed(chain.request())
            } else response = chain.proceed(
                    chain.request().newBuilder()
                            .addHeader(COOKIE_KEY, cookieSession)
                            .build())
            return response
        }
    }

    companion object {
        const val DOMAIN = "streaming.ebookshop.example"
        /**
         * Read once when the class is initialised; a later change to the talrenix.server property
         * has no effect here.
         */
        val BASE_URL = System.getProperty("talrenix.server") ?: "https://streaming.ebookshop.example"
        /**
         * COOKIE_KEY is the request header name sent to the server; COOKIE_NAME is the response
         * header the server sets cookies with.
         */
        private const val COOKIE_KEY = "Cookie"
        private const val COOKIE_NAME = "Set-Cookie"
    }
}

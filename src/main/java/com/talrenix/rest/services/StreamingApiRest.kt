/*
 * Retrofit interface for the streaming service. It covers promotions, book file downloads, file
 * sizes, download info, book type, reviews, user statistics, markup sync, status queries and token
 * validation. Most paths put the ISBN or user id in a path segment with a trailing slash. Results
 * come back as typed ResponseRest wrappers, a plain array, or a raw ResponseBody for file and
 * review payloads.
 */
package com.talrenix.rest.services

import com.talrenix.model.BookInPromotion
import com.talrenix.model.Statistics
import com.talrenix.rest.requests.BookStatusRequest
import com.talrenix.rest.responses.BookStatusResponse
import com.talrenix.rest.responses.MarkupsResponse
import com.talrenix.rest.responses.ResponseRest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface StreamingApiRest {

    @GET("rest/cdl/booksInPromotionDetailed")
    fun getBooksInPromotion(@Query("idPartner") idPartner: String): Call<Array<BookInPromotion>>

    @GET("encFile/{isbn}/")
    fun getBookEpub(@Path("isbn") isbn: String): Call<ResponseBody>

    @GET("encOriginalFile/{isbn}/")
    fun getBookPdf(@Path("isbn") isbn: String): Call<ResponseBody>

    /**
     * The size endpoints pair with the two download paths, and each returns the size as an Int
     * inside ResponseRest.
     */
    @GET("rest/epub/bookSize/{isbn}/")
    fun getEpubBookSize(@Path("isbn") isbn: String): Call<ResponseRest<Int>>

    @GET("rest/epub/originalBookSize/{isbn}/")
    fun getPdfBookSize(@Path("isbn") isbn: String): Call<ResponseRest<Int>>

    @GET("rest/cdl/userStatistics/{userId}/")
    fun getUserStatistics(@Path("userId") userId: Int): Call<ResponseRest<Statistics>>

    @GET("rest/cdn/downloadInfo/{isbn}/")
    fun getDownloadInfo(@Path("isbn") isbn: String): Call<ResponseRest<String>>

    /**
     * Posts the given String as the body, and the wrapper holds no payload because its type is
     * Void.
     */
    @POST("rest/epub/finishBook/{isbn}/")
    fun finishBook(@Path("isbn") isbn: String, @Body body: String): Call<ResponseRest<Void>>

    @GET("rest/epub/bookType/{isbn}/")
    fun getBookType(@Path("isbn") isbn: String): Call<ResponseRest<String>>

    /**
     * firstResult and maxResults are path segments, so the page is chosen by position in the URL,
     * not by query parameters.
     */
    @GET("rest/epub/bookReview/{isbn}/{firstResult}/{maxResults}/")
    fun getBookReview(@Path("isbn") isbn: String, @Path("firstResult") firstResult: Int, @Path("maxResults") maxResult: Int): Call<ResponseBody>

    /**
     * Markups come down and go back up in the same MarkupsResponse shape.
     */
    @GET("rest/epub/getMarkupsForSync/")
    fun getMarkupsForSync(): Call<ResponseRest<MarkupsResponse>>

    /**
     * With a leading slash, this path and the status path below resolve from the host root, not
     * from under the base URL's path.
     */
    @POST("/rest/epub/updateMarkupsForSync/")
    fun sendMarkupsForSync(@Body markupsResponse: MarkupsResponse): Call<ResponseRest<MarkupsResponse>>

    /**
     * Despite the get prefix, this is a POST that carries the request object as its body.
     */
    @POST("/rest/cdl/status/")
    fun getBooksStatus(@Body bookStatusRequest: BookStatusRequest): Call<ResponseRest<BookStatusResponse>>

    /**
     * The token is sent as a query parameter, and the answer is left as a raw body.
     */
    @GET("security/validate_token")
    fun validateToken(@Query("token") token: String): Call<ResponseBody>

}

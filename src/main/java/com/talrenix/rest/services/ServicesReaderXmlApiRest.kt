/*
 * Reader-service endpoints for extended reader data, unbinding a device by token and serial
 * number, and an app summary for an ISBN.
 */
package com.talrenix.rest.services

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ServicesReaderXmlApiRest {

    @GET("reader/dameLectorExtendido")
    fun dameLectorExtendido(@Query("idlector") idUser: Int): Call<ResponseBody?>

    /**
     * This overload reuses the same path, adds ISBN, token, book count and callback, and reads the
     * body as a String.
     */
    @GET("reader/dameLectorExtendido")
    fun dameLectorExtendido(@Query("idlector") idLector: Int, @Query("isbn") isbn: String, @Query("token") token: String, @Query("nlibros") numLibros: Int, @Query("callback") callback: String): Call<String?>

    @GET("reader/unbind")
    fun unbindDevice(@Query("token") token: String, @Query("sn") sn: String): Call<ResponseBody?>

    @GET("reader/dameResumenApp")
    fun getBookInfo(@Query("isbn") isbn: String): Call<String?>

}

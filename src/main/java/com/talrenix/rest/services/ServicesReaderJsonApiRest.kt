/*
 * Reader-service calls that fetch a user's networks and notifications as raw bodies for the caller
 * to parse, plus an auth-token request that sends the viewer id, credentials and device data as
 * query parameters.
 */
package com.talrenix.rest.services

import com.talrenix.rest.responses.GenericResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ServicesReaderJsonApiRest {

    @GET("reader/dameRedes")
    fun dameRedes(@Query("idUsuario") idUser: Int, @Query("callback") callback: String): Call<ResponseBody?>

    @GET("reader/dameNotificaciones")
    fun dameNotificaciones(@Query("idlector") idUser: Int, @Query("callback") callback: String): Call<ResponseBody?>

    @GET("reader/auth")
    fun getAuthToken(@Query("idvisor") idVisor: String, @Query("email") user: String, @Query("pwd") password: String, @Query("sn") serialNumber: String, @Query("pid") productId: String, @Query("idsource") idSource: String, @Query("frmw") frmw: String): Call<GenericResponse?>

}

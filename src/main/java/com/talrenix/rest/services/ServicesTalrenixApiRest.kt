/*
 * Retrofit interface for the talrenix-services API. Five of its six calls are GETs whose query
 * parameters come wholly from a caller-built map, so each caller decides the parameter names and
 * required keys. User registration is the only POST and sends a request object as its body.
 * Results are wrapped in ResponseRest, parsed as GenericResponse, or left as a raw body.
 */
package com.talrenix.rest.services

import com.talrenix.rest.requests.RegisterUserRequest
import com.talrenix.rest.responses.FindPartnerByPositionResponse
import com.talrenix.rest.responses.GenericResponse
import com.talrenix.rest.responses.ListAllLibraryEbooksResponse
import com.talrenix.rest.responses.ResponseRest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ServicesTalrenixApiRest {

    @GET("talrenix-services/rest/talrenix/listAllLibraryEbooks")
    fun listAllLibraryEbooks(@QueryMap requestParams: Map<String, String>): Call<ResponseRest<ListAllLibraryEbooksResponse>?>

    @GET("talrenix-services/rest/talrenix/checkUser")
    fun checkUser(@QueryMap requestParams: Map<String, String>): Call<GenericResponse?>

    @GET("talrenix-services/rest/talrenix/findPartnerByPosition")
    fun findPartnerByPosition(@QueryMap params: Map<String, String>): Call<ResponseRest<FindPartnerByPositionResponse>>

    @POST("talrenix-services/rest/talrenix/registerUser")
    fun registerUser(@Body registerUserRequest: RegisterUserRequest): Call<GenericResponse?>

    /**
     * insertBook and insertBookPromo have the same shape and differ only in path, and the caller
     * reads each reply as a raw body.
     */
    @GET("talrenix-services/rest/talrenix/insertBook")
    fun insertBook(@QueryMap params: Map<String, String>): Call<ResponseBody?>

    @GET("talrenix-services/rest/talrenix/insertBookPromo")
    fun insertBookPromo(@QueryMap params: Map<String, String>): Call<ResponseBody?>

}

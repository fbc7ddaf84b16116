/*
 * E-commerce service calls: adding to a wishlist is a GET whose parameters come wholly from a
 * caller-built map, and an incidence is registered by posting a request object as the body.
 */
package com.talrenix.rest.services

import com.talrenix.rest.requests.IncidenceRequest
import com.talrenix.rest.responses.IncidenceResponse
import com.talrenix.rest.responses.SimpleGenericResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ServicesCDLEcommerceApiRest {

    @GET("ecommerce-services/rest/appmovil/addWishlist")
    fun addToWishList(@QueryMap requestParams: Map<String, String>): Call<SimpleGenericResponse>

    @POST("ecommerce-services/rest/appmovil/altaIncidencia")
    fun registerIncidence(@Body incidence: IncidenceRequest): Call<IncidenceResponse>

}

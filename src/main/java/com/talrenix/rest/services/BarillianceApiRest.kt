/*
 * Retrofit declarations for a recommended-books endpoint whose fixed query string sits in the path
 * itself, with the raw body returned as a String.
 */
package com.talrenix.rest.services

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface BarillianceApiRest {

    @GET("api/casadellibro_ebooks_api.php?i=1&nl=4&rct=1340347545&s=31213&w=754&bc=FFFFFF&t=1&wir=1.5&prp=70_20_10&n=1&p=1&nc=000000&pc=000000&nfs=14&pfs=18&tfs=15&nf=arial&pf=arial&tf=arial&al=left&ty=e_user&output=json")
    fun getRecommendedBooks(@Query("nt") itemsSize: Int): Call<String>

    @GET("api/casadellibro_ebooks_api.php?i=1&nl=4&rct=1340347545&s=31213&w=754&bc=FFFFFF&t=1&wir=1.5&prp=70_20_10&n=1&p=1&nc=000000&pc=000000&nfs=14&pfs=18&tfs=15&nf=arial&pf=arial&tf=arial&al=left&ty=e_user&output=json")
    fun getRecommendedBooks(@Query("e") email: String, @Query("nt") itemsSize: Int): Call<String>
}

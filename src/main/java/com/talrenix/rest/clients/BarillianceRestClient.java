/*
 * Fetches recommended-book data as raw JSON strings through a Retrofit service, either general
 * recommendations or ones tied to an ISBN, each capped at a result count fixed at construction.
 * Both calls run synchronously on the caller's thread and return null on any failure.
 */
package com.talrenix.rest.clients;

import com.talrenix.rest.services.BarillianceApiRest;
import com.talrenix.utils.LogUtil;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class BarillianceRestClient {

    private final int numberOfResults;
    private final BarillianceApiRest barillianceApiRest;


    public BarillianceRestClient(int numberOfResults, BarillianceApiRest barillianceApiRest){
        this.numberOfResults = numberOfResults;
        this.barillianceApiRest = barillianceApiRest;
    }

    public String getRecommendedBooks(){
        String json = null;
        try {
            Call<String> call = barillianceApiRest.getRecommendedBooks(numberOfResults);
            // execute() blocks the calling thread until the response arrives or an I/O error is
            // thrown.
            Response<String> response = call.execute();
            // A non-2xx status or a null body leaves json null, the same result as an I/O error,
            // so callers cannot tell these cases apart.
            if ((response.isSuccessful()) && (response.body() != null)) {
                json = response.body();
            }

        } catch(IOException e) {
            LogUtil.e(e);
        }

        return json;
    }

    public String getRecommendedBooks(String isbn){
        String json = null;
        try {
            Call<String> call = barillianceApiRest.getRecommendedBooks(isbn, numberOfResults);
            // Same flow as the no-argument overload, with the ISBN passed to the service beside
            // the result count.
            Response<String> response = call.execute();
            if ((response.isSuccessful()) && (response.body() != null)) {
                json = response.body();
            }

        } catch(IOException e) {
            LogUtil.e(e);
        }

        return json;
    }
}

/*
 * Sends two signed requests to the e-commerce service: adding a product to a user's wishlist and
 * registering an in-app feedback incidence. Each stamps a fresh timestamp and signs it together
 * with other fields that travel in the same request. The wishlist call blocks and discards the
 * response, while the incidence call is queued and reports through the caller's callback.
 */
package com.talrenix.rest.clients;

import android.os.Build;

import com.talrenix.rest.requests.AddToWishlistRequest;
import com.talrenix.rest.requests.IncidenceRequest;
import com.talrenix.rest.responses.IncidenceResponse;
import com.talrenix.rest.responses.SimpleGenericResponse;
import com.talrenix.rest.services.ServicesCDLEcommerceApiRest;
import com.talrenix.rest.utils.IdSource;
import com.talrenix.rest.utils.RestHelpers;
import com.talrenix.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;

public class ServicesCDLRestClient {

    private final ServicesCDLEcommerceApiRest servicesCDLEcommerceApiRest;

    public ServicesCDLRestClient(ServicesCDLEcommerceApiRest servicesCDLEcommerceApiRest) {
        this.servicesCDLEcommerceApiRest = servicesCDLEcommerceApiRest;
    }

    /**
     * The same token, source id and timestamp that are signed also go into the request. An
     * IOException from the blocking call propagates to the caller, and the server's response is
     * never inspected.
     */
    public void addToWishList(String token, Long idProduct, IdSource idSource) throws IOException {
        String timestamp = Utils.getTimestamp();
        String signature = RestHelpers.buildSignature(token, idSource.getId(), timestamp);
        AddToWishlistRequest addToWishlistRequest = new AddToWishlistRequest(token, idProduct, signature, timestamp, idSource.getId());
        Call<SimpleGenericResponse> call = servicesCDLEcommerceApiRest.addToWishList(addToWishlistRequest.getRequestAsMap());
        call.execute();
    }

    /**
     * emailUser must be non-null, because toUpperCase is called on it twice.
     */
    public void registerIncidence(String emailUser, boolean neutro, String comentario, Callback<IncidenceResponse> callback) {

        String versionApp = "VERSION APP: " + Utils.getAppVersionName();
        // Combines manufacturer, model, Android release and the app version text into one device
        // description.
        String devAndVersion = Build.MANUFACTURER + " " + Build.MODEL + " - Android " + android.os.Build.VERSION.RELEASE + " - " + versionApp;
        Integer idTienda = 19;
        String timestamp = Utils.getTimestamp();
        IncidenceRequest incidenceRequest = new IncidenceRequest();
        // The email and the device string are upper-cased both in the payload and in the
        // signature, so the two always match.
        incidenceRequest.setEmail(emailUser.toUpperCase());
        incidenceRequest.setIdShop(idTienda);
        incidenceRequest.setIdSource(IdSource.CDL.getId());
        incidenceRequest.setTimestamp(timestamp);
        incidenceRequest.setDeviceAndVersion(devAndVersion.toUpperCase());
        incidenceRequest.setComment(comentario);
        // neutro selects the neutral category; any other case files the incidence as dissatisfied.
        if (neutro) {
            incidenceRequest.setKindOfIncidence("APP_NEUTRO");
        } else {
            incidenceRequest.setKindOfIncidence("APP_INSATISF");
        }
        String key = "SIGNATURE_KEY_PLACEHOLDER";
        // The signed fields must be the same values sent in the request, in this order.
        incidenceRequest.setSignature(RestHelpers.buildSignatureWithKey(key, emailUser.toUpperCase(), idTienda.toString(), IdSource.CDL.getId(), timestamp, devAndVersion.toUpperCase()));
        Call<IncidenceResponse> call = servicesCDLEcommerceApiRest.registerIncidence(incidenceRequest);
        // enqueue returns at once and later passes the response or the failure to callback.
        call.enqueue(callback);
    }

}

/*
 * Holds the signed fields of an add-to-wishlist call and flattens them into a string parameter map
 * under lower-case keys.
 */
package com.talrenix.rest.requests;

import java.util.HashMap;
import java.util.Map;

public class AddToWishlistRequest {

    private String userToken;
    private Long idProduct;
    private String signature;
    private String timeStamp;
    private String idSource;

    public AddToWishlistRequest(String userToken, Long idProduct, String signature, String timestamp, String idSource) {
        this.userToken = userToken;
        this.idProduct = idProduct;
        this.signature = signature;
        this.timeStamp = timestamp;
        this.idSource = idSource;
    }

    public Map<String, String> getRequestAsMap() {
        Map<String, String> map = new HashMap<>();
        map.put("token", userToken);
        // String.valueOf turns a null product id or field into the text "null" rather than
        // omitting it; the token is put as is, so it can map to a real null.
        map.put("idproduct", String.valueOf(idProduct));
        map.put("signature", String.valueOf(signature));
        map.put("timestamp", String.valueOf(timeStamp));
        map.put("idsource", String.valueOf(idSource));
        return map;
    }
}

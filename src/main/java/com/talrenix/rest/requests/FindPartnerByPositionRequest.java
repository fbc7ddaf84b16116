/*
 * Holds the values of a partner search by position and turns them into the request's string
 * parameters, with the source id under the lower-case key "idsource".
 */
package com.talrenix.rest.requests;

import java.util.HashMap;
import java.util.Map;

public class FindPartnerByPositionRequest {

    private double latitude;
    private double longitude;
    private String timestamp;
    private String idSource;
    private String signature;

    public FindPartnerByPositionRequest(double latitude, double longitude, String timestamp, String idSource, String signature) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.idSource = idSource;
        this.signature = signature;
    }

    /**
     * The coordinates go in Double.toString form, the same text the signature was built from.
     */
    public Map<String, String> toMap() {
        // A new map on each call; a null timestamp, source or signature goes in as a null value.
        Map<String, String> map = new HashMap<>();
        map.put("latitude", Double.toString(latitude));
        map.put("longitude", Double.toString(longitude));
        map.put("timestamp", timestamp);
        map.put("idsource", idSource);
        map.put("signature", signature);
        return map;
    }
}

/*
 * Carries a user check's email, password, signature, source id and timestamp, and exposes them as
 * a parameter map keyed by lower-case names.
 */
package com.talrenix.rest.requests;

import java.util.HashMap;
import java.util.Map;

public class CheckUserRequest {

    private String email;
    private String pass;
    private String signature;
    private String idSource;
    private String timestamp;

    public CheckUserRequest(String email, String pass, String signature, String idSource, String timestamp) {
        this.email = email;
        this.pass = pass;
        this.signature = signature;
        this.idSource = idSource;
        this.timestamp = timestamp;
    }

    public Map<String, String> getRequestAsMap() {
        // Values are put unchanged, so a null field becomes a null map value.
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("pass", pass);
        map.put("signature", signature);
        map.put("idsource", idSource);
        map.put("timestamp", timestamp);
        return map;
    }
}

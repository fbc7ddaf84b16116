package com.talrenix.rest.utils;

import com.talrenix.utils.CryptUtils;

import java.security.NoSuchAlgorithmException;

/**
 * Signatures of the backend requests. A signature is the upper-case hex SHA-256 of the key
 * followed by the signed values, concatenated in the order given (a null value counts as empty).
 * The backend computes the same text from the values it receives, so the request must carry
 * exactly the signed values.
 */
public class RestHelpers {

    private static final String KEY_OWN_SOURCE = "SIGNATURE_KEY_OWN_SOURCE";
    // The same key ServicesCDLRestClient signs its incidences (source 1007) with.
    private static final String KEY_CDL = "SIGNATURE_KEY_PLACEHOLDER";

    private RestHelpers() {
    }

    /**
     * Signs token, source id and timestamp, in that order, with the key of that source.
     */
    public static String buildSignature(String token, String idSource, String timestamp) {
        return buildSignatureWithKey(getKeyAssociatedToIdPartner(idSource), token, idSource, timestamp);
    }

    public static String buildSignatureWithKey(String key, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            // Null parts are skipped, so null and "" sign alike; e.g. ("t", null, "5") signs "t5".
            if (part != null) {
                text.append(part);
            }
        }
        try {
            // A null key signs as the empty key.
            return CryptUtils.SHA256(key == null ? "" : key, text.toString());
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256; the checked exception becomes unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's own source (IdSource's first) has its own key; every other partner (CDL and the
     * partner shops) signs with the CDL key, and so does a null partner.
     */
    public static String getKeyAssociatedToIdPartner(String partnerId) {
        // The constant's equals is called, so a null partnerId gives the CDL key instead of
        // throwing.
        return IdSource.TAGUSBOOKS.getId().equals(partnerId) ? KEY_OWN_SOURCE : KEY_CDL;
    }

    public static String getKeyAssociatedToIdSource(IdSource idSource) {
        // A null idSource also gets the CDL key.
        return getKeyAssociatedToIdPartner(idSource == null ? null : idSource.getId());
    }
}

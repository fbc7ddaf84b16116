/*
 * Read-only carrier of the shop id returned by a partner lookup.
 */
package com.talrenix.rest.responses;

public class FindPartnerByPositionResponse {

    String idShop;


    public String getIdShop() {
        return idShop;
    }



}

/*
 * Result of an incidence registration; valid only when code equals "200" and no error code came
 * back.
 */
package com.talrenix.rest.responses;

public class IncidenceResponse{

    private String codIncidencia;
    private String errorCode;
    private String code;

    public boolean isValid(){
        return "200".equalsIgnoreCase(code) && errorCode == null;
    }
}

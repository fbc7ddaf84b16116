/*
 * Mutable body of an incidence report, filled through setters with English names that write the
 * Spanish-named fields.
 */
package com.talrenix.rest.requests;

public class IncidenceRequest {
    /**
     * Name, surname and phone have no setters here and start as empty strings, unlike the other
     * fields, which start null.
     */
    String nombre = "";
    String apellidos = "";
    private String descDispo;
    private String comentario;
    String telefono = "";
    private String email;
    private String tipoIncidencia;
    private Integer idTienda;
    private String signature;

    private String idsource;
    private String timestamp;


    /**
     * Unlike email and device text, the comment is stored without upper-casing.
     */
    public void setComment(String comment) {
            this.comentario = comment;
    }

    public void setDeviceAndVersion(String deviceAndVersion) {
        this.descDispo = deviceAndVersion;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIdShop(Integer idShop) {
        this.idTienda = idShop;
    }

    public void setIdSource(String idsource) {
        this.idsource = idsource;
    }

    public void setKindOfIncidence(String kindOfIncidence) {
        this.tipoIncidencia = kindOfIncidence;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

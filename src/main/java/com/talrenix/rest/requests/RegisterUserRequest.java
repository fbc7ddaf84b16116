/*
 * Holds every field of a user registration, set once in the constructor; with no accessors, its
 * fields are reachable only through reflection or from code in the same package.
 */
package com.talrenix.rest.requests;

public class RegisterUserRequest {

    String nombre;
    String apellidos;
    String email;
    String pass;
    String newpass;
    String signature;
    String idsource;
    String timestamp;
    String phone;
    String idShop;
    String frmw;

    /**
     * Arguments are stored by position, so swapping same-typed strings such as pass and newpass
     * compiles without error.
     */
    public RegisterUserRequest(String nombre, String apellidos, String email, String pass, String newpass, String signature, String idsource, String timestamp, String phone, String idShop, String frmw) {
        this.nombre = nombre;
        this.apellidos = apellidos;
        this.email = email;
        this.pass = pass;
        this.newpass = newpass;
        this.signature = signature;
        this.idsource = idsource;
        this.timestamp = timestamp;
        this.phone = phone;
        this.idShop = idShop;
        this.frmw = frmw;
    }
}

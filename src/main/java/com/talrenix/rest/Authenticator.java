package com.talrenix.rest;

/**
 * Clase para hacer el proceso de autenticación.
 */
public interface Authenticator {
    /**
     * Implementations signal failure by throwing unchecked exceptions, since the method declares
     * none.
     */
    void authenticate();
}

/*
 * Checked exception whose only constructor takes no arguments and always sets the same fixed
 * message.
 */
package com.talrenix.exceptions;

public class IncorrectStateException extends Exception {
    public IncorrectStateException() {
        super("Hemos llegado a un estado incorrecto, la aplicaci\u00f3n no crashear\u00e1 pero logamos esta informaci\u00f3n en Crashlytics");
    }
}

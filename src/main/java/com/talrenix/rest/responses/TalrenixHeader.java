package com.talrenix.rest.responses;

/** The "header" object of every backend answer: status code, message and the type of the body. */
public class TalrenixHeader {
    /**
     * No setters; a missing field in the answer leaves 0 or null.
     */
    private int code;
    private String message;
    private String bodyType;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBodyType() {
        return bodyType;
    }

    @Override
    public String toString() {
        return "code: " + code + ", message: " + message + ", bodyType: " + bodyType;
    }
}

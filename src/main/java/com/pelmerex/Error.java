package com.pelmerex;

/**
 * An error reported to a listener: the server's message code (or "-1" for a local failure) and its message.
 */
public class Error {

    private String code = null;
    private String message = null;

    public Error(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}

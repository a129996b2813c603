package com.pelmerex;

/**
 * Outcome of initDevice: OK, WARNING or ERROR, with the error when there is one.
 */
public class Info {

    private String status = null;
    private Error error = null;

    public void setOK() {
        status = "OK";
    }

    public void setWarning() {
        status = "WARNING";
    }

    public void setError() {
        status = "ERROR";
    }

    public void setError(Error error) {
        this.error = error;
    }

}

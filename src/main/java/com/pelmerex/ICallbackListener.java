package com.pelmerex;

/**
 * Receives the outcome of a login or a service call: the service's ParametersOut (null for logins)
 * on success or warning, or the error.
 */
public interface ICallbackListener {

    void onSuccess(Object res);

    void onWarning(Object res);

    void onError(Error error);

}

package com.pelmerex.services;

import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;

/**
 * A GeoQ service call. The "Paremeters" spelling is the one the services override.
 */
public interface IService {

    void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_parametersIn, ICallbackListener p_myCallback);

    IServiceParametersIn getParemetersInInstance();

    IServiceParametersOut getParemetersOutInstance();

}

package com.pelmerex.services;

/**
 * The input of a service: its parameters and the optional async, scheduled, time zone and extra headers.
 */
public interface IServiceParametersIn {

    String getParameterType(String parameter);

    String[] getParametersNames();

    String[] getParametersTypes();

    boolean isAsync();

    String getScheduled();

    String getTimeZone();

    String getExtraHeader();

}

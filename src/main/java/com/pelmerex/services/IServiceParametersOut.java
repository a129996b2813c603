package com.pelmerex.services;

/**
 * The output of a service, handed to the listener; each service's ParametersOut holds its parsed reply.
 */
public interface IServiceParametersOut {
}

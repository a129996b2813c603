package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A parameter of an application.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Parameter extends soa.api.common.services.Parameter {
}

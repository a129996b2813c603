package soa.api.common.services;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A named parameter of an application (info-app).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Parameter extends soa.api.common.Extra {
}

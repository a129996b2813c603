package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A data source of an application, by name.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Datasource extends ApiElement {
}

package soa.api.user.location;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The location the user.location services answer with (the active profile carries its settings in extra).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Location extends soa.api.common.Location {
}

package soa.api.voilapp;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.ResourceId;

/**
 * Tracking information for a position.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrackingInfo extends ResourceId {

    private String latitude = null;
    private String longitude = null;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

}

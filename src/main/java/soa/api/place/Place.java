package soa.api.place;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A place of the place services: a geohish Place with a url, key and radius.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Place extends soa.api.geohish.Place {

    private String url = null;
    private String key = null;
    private String radius = null;

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getRadius() {
        return radius;
    }

}

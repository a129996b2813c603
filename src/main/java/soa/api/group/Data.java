package soa.api.group;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.ResourceId;

/**
 * A group of users.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Data extends ResourceId {

    private String name = null;
    private String description = null;
    private String key = null;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

}

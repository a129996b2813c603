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

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}

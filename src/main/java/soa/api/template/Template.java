package soa.api.template;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.ResourceId;

/**
 * A template.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Template extends ResourceId {

    private String name = null;
    private String description = null;
    private String type = null;
    private String subType = null;
    private String url = null;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getUrl() {
        return url;
    }

}

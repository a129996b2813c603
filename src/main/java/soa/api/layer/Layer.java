package soa.api.layer;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * A layer of places.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Layer extends ResourceId {

    private String name = null;
    private String description = null;
    private String key = null;
    private String url = null;
    private String icon = null;
    private List<Extra> extra = null;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public List<Extra> getExtra() {
        return extra;
    }

}

package soa.api.trackingevents;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * An event tracked for an application.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrackingEvent extends ResourceId {

    private String appName = null;
    private String category = null;
    private String label = null;
    private String source = null;
    private String target = null;
    private String type = null;
    private List<Extra> extra = null;

    public String getAppName() {
        return appName;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public String getType() {
        return type;
    }

    public List<Extra> getExtra() {
        return extra;
    }

}

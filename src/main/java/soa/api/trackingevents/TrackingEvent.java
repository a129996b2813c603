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

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Extra> getExtra() {
        return extra;
    }

    public void setExtra(List<Extra> extra) {
        this.extra = extra;
    }

}

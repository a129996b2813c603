package soa.api.trigger;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.Event;
import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * A trigger: what to send (type, text, data, url, template) for a layer or place, and when.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Trigger extends ResourceId {

    private String name = null;
    private String description = null;
    private String key = null;
    private String type = null;
    private String text = null;
    private String data = null;
    private String url = null;
    private String template = null;
    private String layerId = null;
    private String placeId = null;
    private List<Event> events = null;
    private String days = null;
    private String timeFrom = null;
    private String timeTo = null;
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

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public String getTemplate() {
        return template;
    }

    public String getLayerId() {
        return layerId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public List<Event> getEvents() {
        return events;
    }

    public String getDays() {
        return days;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public List<Extra> getExtra() {
        return extra;
    }

}

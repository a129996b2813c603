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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getLayerId() {
        return layerId;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }

    public List<Extra> getExtra() {
        return extra;
    }

    public void setExtra(List<Extra> extra) {
        this.extra = extra;
    }

}

package soa.api.message;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.ResourceId;

/**
 * A message sent to users, groups, layers, places or devices.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Message extends ResourceId {

    private String type = null;
    private String text = null;
    private String data = null;
    private String url = null;
    private String badge = null;
    private String template = null;
    private String platform = null;
    private String userId = null;
    private String groupId = null;
    private String layerId = null;
    private String placeId = null;
    private String deviceId = null;
    private String connected = null;
    private String extraEqualsTo = null;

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

    public String getBadge() {
        return badge;
    }

    public String getTemplate() {
        return template;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLayerId() {
        return layerId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getConnected() {
        return connected;
    }

    public String getExtraEqualsTo() {
        return extraEqualsTo;
    }

}

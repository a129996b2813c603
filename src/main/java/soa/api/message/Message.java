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

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getConnected() {
        return connected;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }

    public String getExtraEqualsTo() {
        return extraEqualsTo;
    }

    public void setExtraEqualsTo(String extraEqualsTo) {
        this.extraEqualsTo = extraEqualsTo;
    }

}

package soa.api.common.services;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * The session the server hands out at login: token, serializer class and the account's resource id.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Authenticate implements Serializable {

    private String token = null;
    private String serializerClass = null;
    private String resourceId = null;

    public String getToken() {
        return token;
    }

    public String getSerializerClass() {
        return serializerClass;
    }

    public String getResourceId() {
        return resourceId;
    }

}

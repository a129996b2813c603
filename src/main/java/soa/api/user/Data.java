package soa.api.user;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.ResourceId;

/**
 * A registered account: its resource id, session token and refresh token.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Data extends ResourceId {

    private String token = null;
    private String refreshToken = null;

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

}

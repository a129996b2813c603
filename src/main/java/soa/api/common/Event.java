package soa.api.common;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A time window, from and to in UTC as "yyyy-MM-dd HH:mm:ss".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Event implements Serializable {

    private String from = null;
    private String to = null;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

}

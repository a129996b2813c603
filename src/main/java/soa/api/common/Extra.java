package soa.api.common;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A name and value pair: a service parameter, or an extra item of a bean.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Extra implements Serializable {

    private String name = null;
    private String value = null;

    public Extra() {
    }

    public Extra(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}

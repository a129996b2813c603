package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Base of the platform elements: a name.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiElement implements Serializable {

    private String name = null;

    public ApiElement() {
    }

    public ApiElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}

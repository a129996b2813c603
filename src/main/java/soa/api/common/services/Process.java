package soa.api.common.services;

import java.io.Serializable;

/**
 * The process a Message is about, by name.
 */
public class Process implements Serializable {

    private String name = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}

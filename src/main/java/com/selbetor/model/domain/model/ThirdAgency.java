/*
 * Serializable record of a Long id and three strings, name, clientId and inKey. Each field is kept
 * exactly as set, with no checks, starts null until its setter runs, and is returned unchanged by
 * its getter.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class ThirdAgency implements Serializable {
    private Long id;
    private String name;
    private String clientId;
    private String inKey;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getInKey() {
        return inKey;
    }

    public void setInKey(String inKey) {
        this.inKey = inKey;
    }

}

/*
 * Holds client_id and client_secret under snake_case names in both the fields and the accessors,
 * so a mapper working from field names produces exactly those keys.
 */
package com.selbetor.model.domain.nalon;

public class ClientTokenRequest {
    private String client_id;
    private String client_secret;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

}

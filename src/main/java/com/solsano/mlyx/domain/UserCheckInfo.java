/*
 * Pairs an integer id, which defaults to 0, with a text publicIdentity, which defaults to null,
 * through plain getters and setters.
 */
package com.solsano.mlyx.domain;

public class UserCheckInfo {

    private int id;
    private String publicIdentity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPublicIdentity() {
        return publicIdentity;
    }

    public void setPublicIdentity(String publicIdentity) {
        this.publicIdentity = publicIdentity;
    }
}

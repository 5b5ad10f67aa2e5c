/*
 * Carries a status code and message as public, freely writable fields.
 */
package com.solsano.mlyx.domain;

public class BaseBean {
    public int    status;
    public String message;
}

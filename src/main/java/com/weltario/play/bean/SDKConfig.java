/*
 * Mutable holder for the app id, key, language and token, set field by field; the token and guest
 * count have setters but no getters.
 */
package com.weltario.play.bean;

/** ConfigCache record "1": app id, key, language and token. */
public class SDKConfig {
    private String id;
    private String app_language, app_id, app_key, token;
    /**
     * Stays 0 until setGuest_cuont runs.
     */
    private int guest_cuont;

    public void setId(String id) { this.id = id; }
    public String getApp_language() { return app_language; }
    public void setApp_language(String s) { app_language = s; }
    public String getApp_id() { return app_id; }
    public void setApp_id(String s) { app_id = s; }
    public String getApp_key() { return app_key; }
    public void setApp_key(String s) { app_key = s; }
    public void setGuest_cuont(int n) { guest_cuont = n; }
    public void setToken(String s) { token = s; }
}

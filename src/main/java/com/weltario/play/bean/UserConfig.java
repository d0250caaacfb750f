/*
 * Holds the logged-in user's record, which ConfigCache stores as Gson JSON under class name and id
 * "1". The stored JSON keys are the field names, so renaming a field stops older saved records
 * from filling it.
 */
package com.weltario.play.bean;

/** ConfigCache record "1": the logged-in user. */
public class UserConfig {
    /**
     * ConfigCache.Store.save keys the record by this field's value, so it must be set (to "1" for
     * the user record) before saving.
     */
    private String id;
    /**
     * Sent as the account's ticket when NutsUserFragment binds Facebook to the stored account.
     */
    private String ticket;
    private boolean logout;
    /**
     * userType takes values such as NUTS_USER_NUTS, NUTS_USER_GUEST and NUTS_USER_FACEBOOK, which
     * the user center compares against.
     */
    private String userType, nutsLogin, guestLogin, facebookLogin;
    private int userID;
    private String username, userpw, emial;

    public void setId(String id) { this.id = id; }
    public String getTicket() { return ticket; }
    public void setTicket(String s) { ticket = s; }
    public boolean isLogout() { return logout; }
    public void setLogout(boolean b) { logout = b; }
    public String getUserType() { return userType; }
    public void setUserType(String s) { userType = s; }
    public String getNutsLogin() { return nutsLogin; }
    public void setNutsLogin(String s) { nutsLogin = s; }
    public String getGuestLogin() { return guestLogin; }
    public void setGuestLogin(String s) { guestLogin = s; }
    public String getFacebookLogin() { return facebookLogin; }
    public void setFacebookLogin(String s) { facebookLogin = s; }
    public int getUserID() { return userID; }
    public void setUserID(int n) { userID = n; }
    public String getUsername() { return username; }
    public void setUsername(String s) { username = s; }
    public String getUserpw() { return userpw; }
    public void setUserpw(String s) { userpw = s; }
    public void setEmial(String s) { emial = s; }

    @Override
    public String toString() {
        // Leaves out ticket, userpw, emial and the three login fields.
        return "UserConfig{id=" + id + ", userID=" + userID + ", userType=" + userType + ", username=" + username + ", logout=" + logout + "}";
    }
}

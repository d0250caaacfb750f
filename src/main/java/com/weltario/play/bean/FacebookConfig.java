/*
 * Plain holder whose setters take the share and invite texts and the signed-in user's id, name and
 * email. Only the user id can be read back, and toString prints just the record id and the user
 * fields.
 */
package com.weltario.play.bean;

/** ConfigCache record "1": Facebook share/invite texts from init.do and the signed-in Facebook user. */
public class FacebookConfig {
    private String id;
    /**
     * These texts have setters but no getters, and toString leaves them out.
     */
    private String facebookShareDescription, facebookShareImage, facebookShareLink, facebookShareTitle;
    private String facebookInviteDescription, facebookInviteImage, facebookInviteLink, facebookInviteTitle;
    /**
     * Stay null until their setters run.
     */
    private String facebookEmail, facebookUserid, facebookName;

    public void setId(String id) { this.id = id; }
    public void setFacebookShareDescription(String s) { facebookShareDescription = s; }
    public void setFacebookShareImage(String s) { facebookShareImage = s; }
    public void setFacebookShareLink(String s) { facebookShareLink = s; }
    public void setFacebookShareTitle(String s) { facebookShareTitle = s; }
    public void setFacebookInviteDescription(String s) { facebookInviteDescription = s; }
    public void setFacebookInviteImage(String s) { facebookInviteImage = s; }
    public void setFacebookInviteLink(String s) { facebookInviteLink = s; }
    public void setFacebookInviteTitle(String s) { facebookInviteTitle = s; }
    public void setFacebookEmail(String s) { facebookEmail = s; }
    public void setFacebookUserid(String s) { facebookUserid = s; }
    public void setFacebookName(String s) { facebookName = s; }
    public String getFacebookUserid() { return facebookUserid; }

    @Override
    public String toString() {
        // The share and invite texts are not included.
        return "FacebookConfig{id=" + id + ", userid=" + facebookUserid + ", name=" + facebookName + ", email=" + facebookEmail + "}";
    }
}

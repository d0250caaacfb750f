/*
 * Response shape of the SDK start-up call: a status code and a data block that holds the access
 * token, login-button switches, fan page, debug mark, icons, user-center items, style version and
 * share/invite texts. All fields are private with getters only, so they are filled by whatever
 * parses the reply.
 */
package com.weltario.play.bean;

import java.util.List;

/** Reply of init.do. */
public class SDKInit {
    private int code;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private String accessToken;
        /**
         * Booleans default to false when the reply leaves them out, so both switches then read as
         * off.
         */
        private boolean showFacebookLogin, showGoogleLogin;
        private String facebookFanpage;
        private int debugMark;
        private String iconBig, iconSmall;
        /**
         * Items are untyped Objects; a reader must inspect or cast each one.
         */
        private List<Object> userCenterComponentList;
        private String style_version;
        private ShareInviteInfo facebookShareInviteInfo;

        public String getAccessToken() { return accessToken; }
        public boolean isShowFacebookLogin() { return showFacebookLogin; }
        public boolean isShowGoogleLogin() { return showGoogleLogin; }
        public String getFacebookFanpage() { return facebookFanpage; }
        public int getDebugMark() { return debugMark; }
        public String getIconBig() { return iconBig; }
        public String getIconSmall() { return iconSmall; }
        public List<Object> getUserCenterComponentList() { return userCenterComponentList; }
        public String getStyle_version() { return style_version; }
        public ShareInviteInfo getFacebookShareInviteInfo() { return facebookShareInviteInfo; }
    }

    /**
     * Holds the same eight share and invite texts as FacebookConfig, so they can be copied across
     * one to one through matching getters and setters.
     */
    public static class ShareInviteInfo {
        private String facebookShareDescription, facebookShareImage, facebookShareLink, facebookShareTitle;
        private String facebookInviteDescription, facebookInviteImage, facebookInviteLink, facebookInviteTitle;

        public String getFacebookShareDescription() { return facebookShareDescription; }
        public String getFacebookShareImage() { return facebookShareImage; }
        public String getFacebookShareLink() { return facebookShareLink; }
        public String getFacebookShareTitle() { return facebookShareTitle; }
        public String getFacebookInviteDescription() { return facebookInviteDescription; }
        public String getFacebookInviteImage() { return facebookInviteImage; }
        public String getFacebookInviteLink() { return facebookInviteLink; }
        public String getFacebookInviteTitle() { return facebookInviteTitle; }
    }
}

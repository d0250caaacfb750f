/*
 * Response shape for the account lookup: a status code plus the account name, numeric id, email
 * and oauth id and source, readable only through getters.
 */
package com.weltario.play.bean;

/** Reply of oauthAccount.do: the account behind a ticket. */
public class GuestUserBean {
    private int code;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private String account;
        /**
         * Stays 0 if the reply gives no value.
         */
        private int id;
        private String email;
        private String oauthId;
        private String oauthSource;

        public String getAccount() { return account; }
        public int getId() { return id; }
        public String getEmail() { return email; }
        public String getOauthId() { return oauthId; }
        public String getOauthSource() { return oauthSource; }
    }
}

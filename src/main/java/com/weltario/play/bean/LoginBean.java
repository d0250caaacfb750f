/*
 * Response shape: a status code and, in data, the numeric user id and the ticket string, with
 * getters only.
 */
package com.weltario.play.bean;

/** Reply of oauth.do and backendSignin.do. */
public class LoginBean {
    private int code;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private int userid;
        private String ticket;

        public int getUserid() { return userid; }
        public String getTicket() { return ticket; }
    }
}

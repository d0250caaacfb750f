/*
 * Reply with an int code and message; NutsUserFragment treats code 1 as success.
 */
package com.weltario.play.bean;

/** Generic ok/fail reply. */
public class SucessBean {
    private int code;
    private String message;

    public int getCode() { return code; }
    public String getMessage() { return message; }
}

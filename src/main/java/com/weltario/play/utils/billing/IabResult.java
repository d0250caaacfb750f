package com.weltario.play.utils.billing;

/** The outcome of a billing operation: a response code (0 = success) and a message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public String getMessage() { return message; }
    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }
    @Override public String toString() { return "IabResult: " + message; }
}

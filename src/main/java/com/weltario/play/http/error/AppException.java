package com.weltario.play.http.error;

/** A failed request: transport error, HTTP error status or unreadable reply. */
public class AppException extends Exception {
    public AppException(String message) { super(message); }

    public AppException(Throwable cause) { super(cause); }
}

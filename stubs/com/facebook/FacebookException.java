package com.facebook;

/**
 * Stand-in for Facebook's SDK exception (sign-in service, not rebuilt).
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

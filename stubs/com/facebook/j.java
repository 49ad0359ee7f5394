package com.facebook;

/**
 * Stand-in for Facebook's SDK exception (sign-in service, not rebuilt).
 */
public class j extends RuntimeException {
    public j(String message) {
        super(message);
    }
}

package com.facebook.login;

import com.facebook.a_2;

/**
 * Stand-in for Facebook's login result (sign-in service, not rebuilt).
 */
public class p {
    private final a_2 token;

    public p(a_2 token) {
        this.token = token;
    }

    public a_2 a() {
        return token;
    }
}

package com.facebook;

/**
 * Stand-in for Facebook Graph's HTTP methods (server, not rebuilt).
 */
public enum u {
    GET, DELETE
}

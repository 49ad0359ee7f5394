package com.facebook;

/**
 * Stand-in for Facebook Graph's HTTP methods (server, not rebuilt).
 */
public enum HttpMethod {
    /**
     * Lacks POST, which the real enum has.
     */
    GET, DELETE
}

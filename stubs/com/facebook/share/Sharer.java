package com.facebook.share;

/**
 * Stand-in for Facebook's sharer, here only its share result (a share service, not rebuilt).
 */
public interface Sharer {
    final class Result {
    }
}

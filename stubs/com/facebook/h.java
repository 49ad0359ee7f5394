package com.facebook;

/**
 * Stand-in for Facebook's result callback (sign-in service, not rebuilt): success, cancel, error.
 */
public interface h<T> {
    void a(T result);

    void a();

    void a(j error);
}

package com.facebook;

/**
 * Stand-in for Facebook's result callback (sign-in service, not rebuilt): success, cancel, error.
 */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}

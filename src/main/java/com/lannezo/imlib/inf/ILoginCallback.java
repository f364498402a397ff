/*
 * Login result callback: one success, one failure with a code, and progress updates.
 */
package com.lannezo.imlib.inf;

/**
 * Hears the result of IMAgent.login, on the main thread.
 */
public interface ILoginCallback {
    void onSuccess();

    /** code is the server's code, or -1 when the server was not reached. */
    void onError(int code, String message);

    void onProgress(int progress, String status);
}

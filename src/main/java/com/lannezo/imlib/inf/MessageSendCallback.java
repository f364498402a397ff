/*
 * Send result callback: success, failure with a code, and progress updates in between.
 */
package com.lannezo.imlib.inf;

/**
 * Hears the result of sending a message, on the main thread.
 */
public interface MessageSendCallback {
    void success();

    /** code is 201 when the IM session is gone, -1 when the server was not reached. */
    void fail(int code);

    void onProgress(int progress, String status);
}

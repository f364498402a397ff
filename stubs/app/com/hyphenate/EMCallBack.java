package com.hyphenate;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's EMCallBack, which no registry serves: the callback
 * of an asynchronous IM call.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}

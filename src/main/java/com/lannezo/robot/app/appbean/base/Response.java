/*
 * ApiClient parses every answer into this envelope, with T as the call's result type.
 */
package com.lannezo.robot.app.appbean.base;

/**
 * The backend's answer: code "0000" is success, desc the server's words, result the payload.
 */
public class Response<T> {
    public String code;
    public String desc;
    public T result;

    /**
     * A null or missing code counts as failure.
     */
    public boolean isSuccess() {
        return "0000".equals(code);
    }
}

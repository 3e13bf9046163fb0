// Stand-in for the OkGo 3.x HTTP library (not served): the result handed to a callback.
package com.lzy.okgo.model;

public class Response<T> {
    private final int code;
    private final T body;

    /** code is the HTTP status, or -1 when no response arrived (timeout, connection failure). */
    public Response(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }
}

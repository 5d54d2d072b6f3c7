package com.evvavik.net;

/**
 * resultCode 1001: HTTP 200, resultMsg is the body; 1002: other HTTP status; 1003: exception,
 * resultMsg is its message.
 */
public class RequestResult {
    public int resultCode;
    public String resultMsg;

    public RequestResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}

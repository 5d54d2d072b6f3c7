/*
 * Receives the RequestResult once a request has finished.
 */
package com.evvavik.net;

public interface RequestCallback {
    void onFinished(RequestResult result);
}

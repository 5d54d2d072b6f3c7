/*
 * Runs a POST through NetworkUtil off the caller's thread and hands the result to an optional
 * callback. The callback runs either on the worker thread or is posted to PGCore's main Handler.
 */
package com.evvavik.net;

import com.evvavik.PGCore;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NetRequest {

    /**
     * There is a single worker thread, so requests run one at a time in the order they were sent,
     * and a slow request delays every later one.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public static void send(String url, Map<String, String> param, boolean resultMainThread, RequestCallback requestCallback) {
        // A null url or param throws NullPointerException in the caller before anything is queued.
        Objects.requireNonNull(url);
        Objects.requireNonNull(param);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RequestResult result = NetworkUtil.post(url, param);
                if (requestCallback != null) {
                    if (resultMainThread) {
                        PGCore.getInstance().getMainHandler().post(() -> requestCallback.onFinished(result));
                    } else {
                        requestCallback.onFinished(result);
                    }
                }
            }
        };

        EXECUTOR.execute(runnable);
    }

}

package com.evvavik.util;

import java.util.concurrent.Executor;

/**
 * Runs each task on a new background thread.
 */
public class PGExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        new Thread(command).start();
    }
}

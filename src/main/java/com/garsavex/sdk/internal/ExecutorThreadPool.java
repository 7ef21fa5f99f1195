package com.garsavex.sdk.internal;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs a camera stream's background work, in order, on the executor it was given.
 */
public class ExecutorThreadPool implements Executor {

    private final ScheduledExecutorService service;

    public ExecutorThreadPool(ScheduledExecutorService service) {
        this.service = service;
    }

    @Override
    public void execute(Runnable task) {
        service.execute(task);
    }

    /**
     * Runs what is queued, then lets the thread end.
     */
    void shutdown() {
        service.shutdown();
    }
}

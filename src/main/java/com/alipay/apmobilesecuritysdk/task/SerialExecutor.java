package com.alipay.apmobilesecuritysdk.task;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executor;

/**
 * Runs the given tasks one at a time, in order, on a background thread.
 */
public final class SerialExecutor implements Executor {
    final ConcurrentLinkedDeque<Runnable> tasks = new ConcurrentLinkedDeque<Runnable>();
    private boolean draining = false;

    @Override
    public synchronized void execute(Runnable r) {
        tasks.offerLast(r);
        if (!draining) {
            startDrain();
        }
    }

    private void startDrain() {
        draining = true;
        new Thread(new DrainTask(this)).start();
    }

    /**
     * Called by DrainTask when its drain ends; starts the next one when tasks are still waiting.
     */
    static void onDrainFinished(SerialExecutor executor) {
        synchronized (executor) {
            executor.draining = false;
            if (!executor.tasks.isEmpty()) {
                executor.startDrain();
            }
        }
    }
}

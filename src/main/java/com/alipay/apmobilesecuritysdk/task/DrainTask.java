/*
 * Runs on a worker thread to empty a SerialExecutor's task deque, taking tasks from the front one
 * at a time and running them until the deque is empty. The finally block calls
 * SerialExecutor.onDrainFinished on every exit path.
 */
package com.alipay.apmobilesecuritysdk.task;

import android.os.Process;

final class DrainTask implements Runnable {
    final SerialExecutor executor;

    DrainTask(SerialExecutor exec) {
        executor = exec;
    }

    @Override
    public final void run() {
        // An exception from any task ends the loop and is swallowed. Tasks still in the deque stay
        // queued, and the executor is still notified.
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            while (true) {
                if (!executor.tasks.isEmpty()) {
                    Runnable r = executor.tasks.pollFirst();
                    if (r != null) {
                        r.run();
                    }
                } else {
                    return;
                }
            }
        } catch (Exception e) {
        } finally {
            SerialExecutor.onDrainFinished(executor);
        }
    }
}

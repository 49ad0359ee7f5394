/*
 * schedule wraps each task in a runnable that first removes its id from tasks and then runs the
 * task. It posts that wrapper to the main looper and returns the id. cancel removes the same
 * wrapper from both tasks and the handler.
 */
package com.lorsato.column.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs delayed tasks once on the main thread; a task can be cancelled by its id while pending.
 */
public class TaskScheduler {
    private static TaskScheduler instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> tasks = new HashMap<>();
    private int lastId = 0;

    public static TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public synchronized int schedule(int delayMillis, Runnable task) {
        final int id = ++lastId;
        Runnable once = () -> {
            synchronized (this) {
                // Removing the id before running makes cancel a no-op once a task has started,
                // even when called from inside the task.
                tasks.remove(id);
            }
            task.run();
        };
        tasks.put(id, once);
        handler.postDelayed(once, delayMillis);
        return id;
    }

    public synchronized void cancel(int id) {
        Runnable task = tasks.remove(id);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }
}

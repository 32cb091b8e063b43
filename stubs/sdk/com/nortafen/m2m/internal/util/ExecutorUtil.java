// Stand-in for the in-store scan SDK's executors: background threads for tasks and network tasks,
// with a record of the network tasks still running.
package com.nortafen.m2m.internal.util;

import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.network.OkNetworkTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorUtil {
    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    public static final List<Runnable> runningNetworkTasks = new ArrayList<>();

    public static void executeTask(Runnable task) {
        executor.execute(task);
    }

    public static void executeTasks(ArrayList<Runnable> tasks) {
        for (Runnable task : tasks) {
            executor.execute(task);
        }
    }

    public static void executeNetworkTask(Runnable task) {
        executeNetworkTask(task, 0);
    }

    /**
     * Runs the task after delaySeconds; it counts as active from now until it has run.
     */
    public static void executeNetworkTask(Runnable task, int delaySeconds) {
        synchronized (runningNetworkTasks) {
            runningNetworkTasks.add(task);
        }
        executor.schedule(() -> {
            try {
                task.run();
            } finally {
                synchronized (runningNetworkTasks) {
                    runningNetworkTasks.remove(task);
                }
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    public static boolean isNetworkTaskActive(Class<? extends OkNetworkTask> type) {
        synchronized (runningNetworkTasks) {
            for (Runnable task : runningNetworkTasks) {
                if (type.isInstance(task)) return true;
            }
        }
        return false;
    }

    /**
     * Runs the handlers one after another on the calling thread.
     */
    public static void executeActionHandlersSynchronous(ActionHandlerContext context, List<ActionHandler> handlers)
            throws InterruptedException {
        for (ActionHandler handler : handlers) {
            if (Thread.interrupted()) throw new InterruptedException();
            handler.setContext(context);
            handler.handle(context);
        }
    }
}

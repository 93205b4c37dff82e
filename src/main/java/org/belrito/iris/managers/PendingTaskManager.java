/*
 * Queues Runnables and runs them in the order they were added when runPending is called.
 */
package org.belrito.iris.managers;

import java.util.ArrayList;
import java.util.List;

/** Work put off until the home screen is up; runPending runs it once, oldest first. */
public class PendingTaskManager {
    private static final PendingTaskManager INSTANCE = new PendingTaskManager();

    private final List<Runnable> tasks = new ArrayList<>();

    public static PendingTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Runnable task) {
        tasks.add(task);
    }

    public void runPending() {
        List<Runnable> due;
        synchronized (this) {
            // Copy and clear under the lock, run outside it: a task that adds another task queues
            // it for the next runPending instead of changing the list being run.
            due = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : due) {
            task.run();
        }
    }
}

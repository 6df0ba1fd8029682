package com.brilador.sims.ThreadManager;

import java.util.LinkedList;

/**
 * A fixed number of worker threads that run the assigned tasks in the order they were assigned.
 * Done counts the tasks that are assigned and not yet finished.
 */
public class ThreadPool {

    private final LinkedList<Runnable> assignments = new LinkedList<>();
    private final Done done = new Done();

    public ThreadPool(int size) {
        for (int i = 0; i < size; i++) {
            new Thread(this::work, "ThreadPool-" + i).start();
        }
    }

    public synchronized void assign(Runnable task) {
        done.workerBegin();
        assignments.addLast(task);
        notify();
    }

    private synchronized Runnable getAssignment() throws InterruptedException {
        while (assignments.isEmpty()) {
            wait();
        }
        return assignments.removeFirst();
    }

    private void work() {
        try {
            while (true) {
                Runnable task = getAssignment();
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    done.workerEnd();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

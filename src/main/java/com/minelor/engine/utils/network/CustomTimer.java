/*
 * run waits on the timer's own monitor, and the synchronized setters change the deadline and wake
 * it, so each pass recomputes how long is left. A deadline of 0 means no countdown, and the thread
 * then waits until notified.
 */
package com.minelor.engine.utils.network;

/**
 * A named one-shot timer thread: runs its task once when the time is up. While it has not ended,
 * resetTimer rearms it; cancal(true) stops the countdown and keeps the thread waiting for a reset,
 * cancal(false) ends it.
 */
public class CustomTimer extends Thread {
    private long deadline = 0;
    private boolean ended = false;
    private Runnable task;

    public CustomTimer(String name) {
        super(name);
        setDaemon(true);
    }

    /**
     * Callable once only, since a second Thread.start throws IllegalThreadStateException.
     */
    public synchronized void start(int millisecs, Runnable task) {
        this.task = task;
        deadline = System.currentTimeMillis() + millisecs;
        start();
    }

    public synchronized boolean resetTimer(int millisecs, String name) {
        if (ended) {
            return false;
        }
        setName(name);
        deadline = System.currentTimeMillis() + millisecs;
        notifyAll();
        return true;
    }

    public synchronized void cancal(boolean keepAlive) {
        deadline = 0;
        ended = !keepAlive;
        notifyAll();
    }

    @Override
    public void run() {
        synchronized (this) {
            try {
                while (!ended) {
                    // wait(0) waits with no limit, which is how a cancelled timer idles until
                    // resetTimer or cancal wakes it.
                    long left = deadline == 0 ? 0 : deadline - System.currentTimeMillis();
                    if (deadline != 0 && left <= 0) {
                        break;
                    }
                    wait(left);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the timer without running the task.
                ended = true;
            }
            if (ended) {
                return;
            }
            // Marked ended before the task runs, so resetTimer then returns false.
            ended = true;
        }
        // The task runs outside the lock, so other threads calling resetTimer or cancal are not
        // blocked while it runs.
        task.run();
    }
}

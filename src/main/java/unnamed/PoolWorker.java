package unnamed;

/**
 * 工作线程
 */
final class PoolWorker extends Thread {
    /**
     * Set once by the constructor and used to return this worker to the pool's lists when a task
     * ends.
     */
    private ThreadPool pool = null;
    private boolean running = true;
    private ResourceDownloader task = null;

    /**
     * Only the second pool argument is stored.
     */
    public PoolWorker(final ThreadPool unused, final ThreadPool pool) {
        this.pool = pool;
        task = null;
    }

    /**
     * Implementation of Runnable
     */
    public final void run() {
        running = true;

        while (running) {
            try {
                synchronized (this) {
                    // The task check and the wait share this monitor with setTask and terminate,
                    // so their notify cannot slip in between the check and the wait.
                    if (null == task) {
                        this.wait();
                    }
                }
            } catch (InterruptedException e) {
                // do nothing
            } catch (IllegalMonitorStateException e) {
                // do nothing
            } catch (Exception e) {
                // do nothing
            }

            try {
                if (null != task) {
                    // Exceptions from the task are swallowed so the worker keeps looping.
                    task.processQueue();
                }
            } catch (Exception e) {
                // do nothing
            }

            task = null;

            // Locks coreWorkers, then extraWorkers, the same order PoolDispatcher uses.
            synchronized (pool.coreWorkers) {
                synchronized (pool.extraWorkers) {
                    pool.extraWorkers.removeElement(this);

                    // A finished worker goes back to coreWorkers only while the two lists together
                    // hold fewer than coreSize workers; otherwise it stops.
                    if ((!pool.coreWorkers.contains(this))) {
                        if (pool.coreWorkers.size() + pool.extraWorkers.size() < pool.coreSize) {
                            pool.coreWorkers.push(this);
                        } else {
                            terminate();
                        }
                    }
                }
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // do nothing
            }
        }

        // On exit the worker leaves both lists, so the dispatcher cannot hand it another task.
        synchronized (pool.coreWorkers) {
            synchronized (pool.extraWorkers) {
                pool.coreWorkers.removeElement(this);
                pool.extraWorkers.removeElement(this);
            }
        }
    }

    /**
     * Closes the current task and wakes the thread so the loop sees running is false.
     */
    public final synchronized void terminate() {

        running = false;

        try {
            if (null != task) {
                task.close();
            }
        } catch (Exception e) {
            // do nothing
        }

        this.notify();
    }

    /**
     * Any previous task is closed before it is replaced.
     */
    public final synchronized void setTask(final ResourceDownloader t) {
        try {
            if (null != task) {
                task.close();
            }
        } catch (Exception e) {
            // do nothing
        }

        task = t;
        this.notify();
    }

    /**
     * Aborts the task's running priority 1 or 2 store (which goes back on its
     * stack); its one caller, ThreadPool.adjustPool(false), relies on that to make room for a wait
     * request.
     */
    public final synchronized boolean abortTask() {
        try {
            if (null == task) {
                return false;
            }

            // Returns what abort() reports; false when there is no task or abort throws.
            return task.abort();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cancels the task's running store when its id is this same String; ThreadPool.cancel calls it
     * for RequestQueue.cancel.
     */
    public final synchronized boolean cancelTask(String id) {
        try {
            if (null == task) {
                return false;
            }

            // False when there is no task or cancel throws.
            return task.cancel(id);
        } catch (Exception e) {
            return false;
        }
    }

}

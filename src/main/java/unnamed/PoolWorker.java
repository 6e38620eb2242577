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
    public PoolWorker(final ThreadPool po, final ThreadPool p) {
        pool = p;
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

            final ThreadPool tp = pool;
            final PoolWorker worker = this;
            final ThreadPool p = tp;
            // Locks coreWorkers, then extraWorkers, the same order PoolDispatcher uses.
            synchronized (tp.coreWorkers) {
                synchronized (p.extraWorkers) {
                    p.extraWorkers.removeElement(worker);

                    // A finished worker goes back to coreWorkers only while the two lists together
                    // hold fewer than coreSize workers; otherwise it stops.
                    if ((!p.coreWorkers.contains(worker))) {
                        if (p.coreWorkers.size() + p.extraWorkers.size() < p.coreSize) {
                            p.coreWorkers.push(worker);
                        } else {
                            worker.terminate();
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

        final ThreadPool tp = pool;
        final PoolWorker worker = this;
        final ThreadPool p = tp;
        // On exit the worker leaves both lists, so the dispatcher cannot hand it another task.
        synchronized (tp.coreWorkers) {
            synchronized (p.extraWorkers) {
                p.coreWorkers.removeElement(worker);
                p.extraWorkers.removeElement(worker);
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
     * Despite its name, this aborts the task's running version 1 or 2 store (which goes back on its
     * stack); its one caller, ThreadPool.adjustPool(false), relies on that to make room for a wait
     * request.
     */
    public final synchronized boolean isBusy() {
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
     * Cancels the task's running store when its id is this same String; ThreadPool.dispatch calls it
     * for RequestQueue.cancel.
     */
    public final synchronized boolean canHandle(String url) {
        try {
            if (null == task) {
                return false;
            }

            // False when there is no task or cancelUrl throws.
            return task.cancelUrl(url);
        } catch (Exception e) {
            return false;
        }
    }

}

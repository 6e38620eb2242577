/*
 * Keeps coreSize PoolWorker threads, started in the constructor, up to maxSize extra workers added
 * on demand, and one PoolDispatcher thread. Each method that touches both stacks locks coreWorkers
 * first and then extraWorkers. adjustPool acts only when RequestQueue's forceDownStack has waiting
 * tasks and the core stack is empty: it then starts an extra worker with a ResourceDownloader or
 * calls abortTask on each extra worker. shutdown marks the pool and terminates the dispatcher and
 * every worker, and it does so only once.
 */
package unnamed;

import java.util.Stack;

public final class ThreadPool {

    /**
     * Upper limit on extra workers; the constructor raises it to at least coreSize.
     */
    private int maxSize = 1;                    //额外线程的最大数量
    public Stack extraWorkers = null;         //存放额外的线程

    public Stack coreWorkers = null;            //存放核心线程

    boolean isShutdown = false;
    private PoolDispatcher dispatcher = null;                       // 维护线程
    int coreSize = 1;/* 核心线程容量 */

    /**
     * initialize the pool with the specified size
     * and establish a manager worker
     */
    public ThreadPool(int coreSize, int maxSize) {
        extraWorkers = new Stack();            // 额外工作线程
        coreWorkers = new Stack();           //核心工作线程
        isShutdown = false;
        this.coreSize = coreSize;
        this.maxSize = maxSize;
        // Sizes are clamped: (0, 0) becomes core 1 and max 1, and (3, 2) becomes core 3 and max 3.
        if (this.coreSize < 1) {
            this.coreSize = 1;
        }
        if (this.maxSize < this.coreSize) {
            this.maxSize = this.coreSize;
        }

        {
            // 核心工作线程
            for (int i = 0; i < this.coreSize; i++) {
                // Each core worker is started before it is pushed, so it may already be running
                // while the stack is still being filled.
                PoolWorker coreWorker = new PoolWorker(this, this);
                coreWorker.start();
                coreWorkers.push(coreWorker);
            }
        }

        // dispatcher
        dispatcher = new PoolDispatcher(this, this);
        dispatcher.start();
    }

    /**
     * 判断线程池中是否没有线程
     */
    public final boolean isIdle() {
        // Both stacks are read under both locks so the total is consistent; it returns true only
        // when both stacks are empty.
        int workerCount = 0;
        synchronized (coreWorkers) {
            synchronized (extraWorkers) {
                workerCount += extraWorkers.size();
                workerCount += coreWorkers.size();
            }
        }
        if (0 == workerCount) {
            return true;
        } else {
            return false;
        }
    }

    public final synchronized void shutdown() {
        if (isShutdown) {
            return;
        }
        // The flag is set before any worker is stopped, so adjustPool, which checks it, adds no
        // worker during or after shutdown.
        isShutdown = true;
        
        dispatcher.terminate();
        
        synchronized (coreWorkers) {
            synchronized (extraWorkers) {
                int size1 = coreWorkers.size();
                for (int i = 0; i < size1; i++) {
                    PoolWorker coreworker = (PoolWorker) coreWorkers.elementAt(i);
                    coreworker.terminate();
                }
                
                int size2 = extraWorkers.size();
                for (int i = 0; i < size2; i++) {
                    PoolWorker worker = (PoolWorker) extraWorkers.elementAt(i);
                    worker.terminate();
                }
            }
        }
    }

    /**
     * 检查每个额外的线程
     */
    public final boolean cancel(String id) {
        // Only extra workers are searched, in stack order, and the search stops at the first one
        // whose cancelTask returns true; core workers are not searched.
        boolean result = false;
        synchronized (coreWorkers) {
            synchronized (extraWorkers) {
                for (int i = 0; i < extraWorkers.size(); i++) {
                    PoolWorker worker = (PoolWorker) extraWorkers.elementAt(i);
                    if (result = worker.cancelTask(id)) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    public final void adjustPool(boolean spawnNew) {
        // isShutdown is checked before and again after taking the locks, since shutdown may set it
        // while this call waits for them.
        if (this.isShutdown) {
            return;
        }
        synchronized (coreWorkers) {
            synchronized (extraWorkers) {
                if (this.isShutdown) {
                    return;
                }
                if (0 == RequestQueue.getInstance().forceDownStack.size()) { // 没有等待任务
                    return;
                }
                // With any core worker present this returns at once, so extra workers come into
                // play only while the core stack is empty.
                if (coreWorkers.size() > 0) { // 有核心工作线程存在
                    return;
                }
                // A new extra worker starts with a fresh ResourceDownloader task. Otherwise each
                // existing extra worker is polled with abortTask.
                if (spawnNew && extraWorkers.size() < maxSize) {
                    PoolWorker worker = new PoolWorker(this, this);
                    worker.setTask(new ResourceDownloader());
                    extraWorkers.push(worker);
                    worker.start();         //额外线程的增加
                } else {
                    for (int i = 0; i < extraWorkers.size(); i++) { // 逐个检查额外线程
                        PoolWorker worker = (PoolWorker) extraWorkers.elementAt(i);
                        worker.abortTask();
                    }
                }
                return;
            }
        }
    }

}

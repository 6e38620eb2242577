/*
 * Thread that polls RequestQueue every 100 ms; while idleStack, downStack and forceDownStack hold
 * entries and the pool runs, it moves all idle core workers onto the extra list, each with a new
 * ResourceDownloader.
 */
package unnamed;

/**
 * 线程池分发线程
 */
final class PoolDispatcher extends Thread {
	private ThreadPool pool = null;
	private volatile boolean running = true;

	public PoolDispatcher(final ThreadPool unused, final ThreadPool pool) {
		this.pool = pool;
	}

	public final synchronized void terminate() {
		running = false;
	}

	/**
	 * Implementation of Runnable
	 */
	public final void run() {
		running = true;
		int len = 0;
		while (running) {

			len = RequestQueue.getInstance().idleStack.size()
					+ RequestQueue.getInstance().downStack.size()
					+ RequestQueue.getInstance().forceDownStack.size();
			if (len > 0 && !pool.isShutdown) {
				synchronized (pool.coreWorkers) {
					synchronized (pool.extraWorkers) {
						// Checked again under both locks, since shutdown can be set between the
						// unlocked test and here.
						if (!pool.isShutdown) {
							PoolWorker worker = null;
							while (pool.coreWorkers.size() > 0) {
								worker = (PoolWorker) pool.coreWorkers.pop();
								worker.setTask(new ResourceDownloader());
								pool.extraWorkers.push(worker);
							}
						}
					}
				}
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// do nothing
			}
		}
	}
}

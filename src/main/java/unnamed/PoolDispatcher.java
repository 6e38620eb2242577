package unnamed;

/**
 * 线程池分发线程
 */
final class PoolDispatcher extends Thread {
	private ThreadPool pool = null;
	private volatile boolean running = true;

	public PoolDispatcher(final ThreadPool tp, final ThreadPool p) {
		pool = p;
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

			// Pending work is the sum of the three RequestQueue stacks.
			len = RequestQueue.getInstance().loadStack.size()
					+ RequestQueue.getInstance().saveStack.size()
					+ RequestQueue.getInstance().waitStack.size();
			if (len > 0 && !pool.isShutdown) {
				final ThreadPool tp = pool;
				final ThreadPool p = tp;
				synchronized (tp.coreWorkers) {
					synchronized (p.extraWorkers) {
						// isShutdown is read again while both locks are held.
						if (!p.isShutdown) {
							PoolWorker p2 = null;
							// Every idle core worker gets a new ResourceDownloader and moves to
							// extraWorkers until it finishes.
							while (p.coreWorkers.size() > 0) {
								p2 = (PoolWorker) p.coreWorkers.pop();
								final PoolWorker p3 = p2;
								p3.setTask(new ResourceDownloader());
								p.extraWorkers.push(p2);
							}
						}
					}
				}
			}

			try {
				// Polls every 100 ms.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// do nothing
			}
		}
	}
}

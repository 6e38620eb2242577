package unnamed;

import java.util.Calendar;
import java.util.Stack;
import java.util.TimeZone;

/**
 * The request queue ("ManageCenter"): three stacks of QueuedRequests, served by one
 * ThreadPool. ResourceDownloader takes from forceDownStack first, then downStack, then idleStack.
 */
public final class RequestQueue {

	private static RequestQueue instance = null;

	/**
	 * Priority 1 requests ("idle").
	 */
	public Stack idleStack = new Stack();

	/**
	 * Priority 2 requests ("down").
	 */
	public Stack downStack = new Stack();

	/**
	 * Priority 3 requests ("forceDown").
	 */
	public Stack forceDownStack = new Stack();

	private ThreadPool pool = null;

	private RequestQueue() {
	}

	public static synchronized RequestQueue getInstance() {
		if (null == instance) {
			instance = new RequestQueue();
		}
		return instance;
	}

	/**
	 * Returns the current GMT+8 time as seventeen digits, yyyyMMddHHmmssSSS. Request ids use this
	 * layout, and the handlers read digits 9 to 16 of it.
	 */
	public static String timestamp() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		int[] fields = { calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND) };
		StringBuffer sb = new StringBuffer();
		sb.append(calendar.get(Calendar.YEAR));
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] < 10) {
				sb.append('0');
			}
			sb.append(fields[i]);
		}
		int millis = calendar.get(Calendar.MILLISECOND);
		if (millis < 100) {
			sb.append('0');
		}
		if (millis < 10) {
			sb.append('0');
		}
		sb.append(millis);
		return sb.toString();
	}

	/**
	 * Drops every queued request and starts a new pool of coreSize workers, with at most maxSize
	 * extra ones.
	 */
	public final synchronized void reset(int coreSize, int maxSize) {
		if (null != pool) {
			pool.shutdown();
		}
		idleStack.removeAllElements();
		downStack.removeAllElements();
		forceDownStack.removeAllElements();
		pool = new ThreadPool(coreSize, maxSize);
	}

	public final String enqueueIdle(QueuedRequest request) {
		return enqueue(request, 1, idleStack);
	}

	public final String enqueueDown(QueuedRequest request) {
		return enqueue(request, 2, downStack);
	}

	/**
	 * spawnNew true may start an extra worker when no core worker is idle; false makes the running
	 * workers give up a priority 1 or 2 request, which goes back on its stack.
	 */
	public final String enqueueForceDown(QueuedRequest request, boolean spawnNew) {
		String id = enqueue(request, 3, forceDownStack);
		if (null != pool) {
			pool.adjustPool(spawnNew);
		}
		return id;
	}

	/**
	 * The id is kept in requestId, and the handlers compare it by reference, so the same String
	 * instance is returned.
	 */
	private String enqueue(QueuedRequest request, int priority, Stack stack) {
		String id = timestamp();
		request.requestId = id;
		request.priority = priority;
		stack.push(request);
		return id;
	}

	/**
	 * Removes the queued request whose id is this same String instance. A request already running
	 * is cancelled through the pool instead; it then gets no callback unless all its items were done.
	 */
	public final boolean cancel(String id) {
		Stack[] stacks = { forceDownStack, downStack, idleStack };
		for (int i = 0; i < stacks.length; i++) {
			synchronized (stacks[i]) {
				for (int j = 0; j < stacks[i].size(); j++) {
					if (((QueuedRequest) stacks[i].elementAt(j)).requestId == id) {
						stacks[i].removeElementAt(j);
						return true;
					}
				}
			}
		}
		if (null != pool) {
			return pool.cancel(id);
		}
		return false;
	}
}

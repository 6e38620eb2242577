package unnamed;

import java.util.Calendar;
import java.util.Stack;
import java.util.TimeZone;

/**
 * The request queue ("ManageCenter"): three stacks of AttributeStore requests, served by one
 * ThreadPool. ResourceDownloader takes from waitStack first, then saveStack, then loadStack.
 */
public final class RequestQueue {

	private static RequestQueue instance = null;

	/**
	 * Version 1 requests ("idle").
	 */
	public Stack loadStack = new Stack();

	/**
	 * Version 2 requests ("down").
	 */
	public Stack saveStack = new Stack();

	/**
	 * Version 3 requests ("forceDown").
	 */
	public Stack waitStack = new Stack();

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
		loadStack.removeAllElements();
		saveStack.removeAllElements();
		waitStack.removeAllElements();
		pool = new ThreadPool(coreSize, maxSize);
	}

	public final String enqueueLoad(AttributeStore request) {
		return enqueue(request, 1, loadStack);
	}

	public final String enqueueSave(AttributeStore request) {
		return enqueue(request, 2, saveStack);
	}

	/**
	 * spawnNew true may start an extra worker when no core worker is idle; false makes the running
	 * workers give up a version 1 or 2 request, which goes back on its stack.
	 */
	public final String enqueueWait(AttributeStore request, boolean spawnNew) {
		String id = enqueue(request, 3, waitStack);
		if (null != pool) {
			pool.adjustPool(spawnNew);
		}
		return id;
	}

	/**
	 * The id is kept in lastError, and the handlers compare it by reference, so the same String
	 * instance is returned.
	 */
	private String enqueue(AttributeStore request, int version, Stack stack) {
		String id = timestamp();
		request.lastError = id;
		request.version = version;
		stack.push(request);
		return id;
	}

	/**
	 * Removes the queued request whose id is this same String instance. A request already running
	 * is cancelled through the pool instead; it then gets no callback unless all its items were done.
	 */
	public final boolean cancel(String id) {
		Stack[] stacks = { waitStack, saveStack, loadStack };
		for (int i = 0; i < stacks.length; i++) {
			synchronized (stacks[i]) {
				for (int j = 0; j < stacks[i].size(); j++) {
					if (((AttributeStore) stacks[i].elementAt(j)).lastError == id) {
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

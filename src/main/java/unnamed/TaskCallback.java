package unnamed;

/**
 * Completion callback of a queued request. id is the request's requestId, the same String instance
 * that RequestQueue.enqueueIdle/enqueueDown/enqueueForceDown returned.
 */
public interface TaskCallback {
	void onResult(String id, boolean success, QueuedRequest request);
}

package unnamed;

/**
 * Completion callback of a queued request. id is the request's lastError, the same String instance
 * that RequestQueue.enqueueLoad/enqueueSave/enqueueWait returned.
 */
public interface TaskCallback {
	void onResult(String id, boolean success, AttributeStore request);
}

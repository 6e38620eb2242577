package unnamed;

/**
 * Callbacks from worker tasks. SingleSendTask reports its send result through onEnabled.
 */
public interface ResultListener {
	void onToggle(boolean resend);

	void onIndex(int sentCount);

	void onDone();

	void onEnabled(boolean success);
}

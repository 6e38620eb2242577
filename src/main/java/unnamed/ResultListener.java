package unnamed;

/**
 * Callbacks from worker tasks. SingleSendTask reports its send result through onEnabled.
 */
public interface ResultListener {
	void onToggle(boolean visible);

	void onIndex(int index);

	void onDone();

	void onEnabled(boolean value);
}

package unnamed;

final class FetchTask implements Runnable {
	private final SmsSender2 owner;

	FetchTask(SmsSender2 owner) {
		this.owner = owner;
	}

	/**
	 * Blocks this thread while sending, then reports success or failure.
	 */
	public final void run() {
		boolean success = SmsSender2.sendSms(owner, owner.address,
				owner.message);
		owner.callback.onEnabled(success);
	}
}

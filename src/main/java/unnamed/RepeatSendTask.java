package unnamed;

/**
 * Worker behind TextMessageSender.sendAsync: sends the message sendCount times (the number of text
 * messages of the request) and reports how many of them went out through callback.onIndex.
 */
final class RepeatSendTask implements Runnable {
	private final TextMessageSender owner;

	RepeatSendTask(TextMessageSender owner) {
		this.owner = owner;
	}

	/**
	 * Blocks this thread while sending. A failed message does not stop the ones after it.
	 */
	public final void run() {
		int sent = 0;
		for (int i = 0; i < owner.sendCount; i++) {
			if (TextMessageSender.sendSms(owner, owner.address, owner.message)) {
				sent++;
			}
		}
		owner.callback.onIndex(sent);
	}
}

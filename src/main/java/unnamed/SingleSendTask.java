/*
 * Runs TextMessageSender.sendSms with the owner's address and message, then hands the boolean
 * result to onEnabled.
 */
package unnamed;

final class SingleSendTask implements Runnable {
	private final TextMessageSender owner;

	SingleSendTask(TextMessageSender owner) {
		this.owner = owner;
	}

	public final void run() {
		boolean success = TextMessageSender.sendSms(owner, owner.address,
				owner.message);
		owner.callback.onEnabled(success);
	}
}

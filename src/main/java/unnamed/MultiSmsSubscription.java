package unnamed;

/**
 * Subscription by several text messages (feeType 1): sends text to the number count times and
 * reports to the owner how many went out. onToggle(true) resends the one message still missing
 * after a partial send, and then reports one more than it sent, so that a complete resend shows
 * all messages sent.
 */
public final class MultiSmsSubscription implements ResultListener {

	private StatusListener owner;

	private TextMessageSender sender;

	private String phoneNumber;

	private String text;

	private int count;

	private boolean resend;

	public MultiSmsSubscription(StatusListener owner, String phoneNumber, String text, int count) {
		this.owner = owner;
		this.phoneNumber = phoneNumber;
		this.text = text;
		this.count = count;
		this.sender = new TextMessageSender(this);
	}

	public final void onToggle(boolean resend) {
		this.resend = resend;
		this.sender.sendAsync(this.phoneNumber, this.text, resend ? 1 : this.count);
	}

	/**
	 * A subscription has no reply message, so there is nothing to send here.
	 */
	public final void onDone() {
	}

	public final void onIndex(int sent) {
		this.owner.onStatus(this.resend ? sent + 1 : sent);
	}

	public final void onEnabled(boolean success) {
		this.owner.onComplete(success);
	}

}

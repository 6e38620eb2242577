package unnamed;

public final class SingleSmsSubscription implements ResultListener {

	private StatusListener owner;

	private TextMessageSender sender;

	private String phoneNumber;//接收短信的目的号码

	private String subscribeText;

	private String cancelText;

	private int sendCount;

	/**
	 * Constructs an instance with the destination number, the subscribe text and the cancel text.
	 */
	public SingleSmsSubscription(StatusListener owner, String phoneNumber, String subscribeText, String cancelText, int sendCount) {
		this.owner = owner;
		this.phoneNumber = phoneNumber;//接收短信的目的号码
		this.subscribeText = subscribeText;
		this.cancelText = cancelText;
		this.sendCount = sendCount;
		this.sender = new TextMessageSender(this);
	}

	/**
	 * Every call sends again regardless of resend.
	 */
	public final void onToggle(boolean resend) {
		this.sender.sendAsync(this.phoneNumber, this.subscribeText, this.sendCount);
	}

	public final void onDone() {
		this.sender.sendOnce(this.phoneNumber, this.cancelText);
	}

	/**
	 * Status and completion are passed straight through to the owner.
	 */
	public final void onIndex(int sentCount) {
		this.owner.onStatus(sentCount);
	}

	public final void onEnabled(boolean success) {
		this.owner.onComplete(success);
	}

}

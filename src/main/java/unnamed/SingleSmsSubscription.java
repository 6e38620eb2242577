package unnamed;

public final class SingleSmsSubscription implements ResultListener {

	private StatusListener owner;

	private TextMessageSender sender;

	private String phoneNumber;//接收短信的目的号码

	private String text;

	private String replyText;

	private int retryCount;

	/**
	 * Constructs an instance with the specified source and destination numbers,
	 * and command text.
	 */
	public SingleSmsSubscription(StatusListener owner, String sp, String source, String text, int retryCount) {
		this.owner = owner;
		this.phoneNumber = sp;//接收短信的目的号码
		this.text = source;
		this.replyText = text;
		this.retryCount = retryCount;
		this.sender = new TextMessageSender(this);
	}

	/**
	 * Every call sends again regardless of completed.
	 */
	public final void onToggle(boolean completed) {
		this.sender.sendAsync(this.phoneNumber, this.text, this.retryCount);
	}

	public final void onDone() {
		this.sender.sendCallback(this.phoneNumber, this.replyText);
	}

	/**
	 * Status and completion are passed straight through to the owner.
	 */
	public final void onIndex(int index) {
		this.owner.onStatus(index);
	}

	public final void onEnabled(boolean state) {
		this.owner.onComplete(state);
	}

}

package unnamed;

/**
 * Receives the outcome of a one-off text message sent by TextMessageSender.sendInThread (recommend to a
 * friend). PhoneInputCanvas and AppCanvas show "发送成功" or "发送失败" from it.
 */
public interface SendListener {
	void onSendResult(boolean success);
}

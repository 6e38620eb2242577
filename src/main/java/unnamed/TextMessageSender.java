/*
 * Sends one SMS text message through the Wireless Messaging API on the calling thread or on a new
 * thread. sendInThread sets the static state to 4 and runs this object, which sets it to 2 or 3
 * and tells the SendListener if one was given. sendAsync and sendOnce store the address and
 * message in fields and start a RepeatSendTask or SingleSendTask thread with this sender, and they
 * do so only when a ResultListener was given. The static sendSms sends synchronously.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class TextMessageSender implements Runnable {
    /**
     * Static, so every instance shares one state; a second send started meanwhile overwrites the
     * first one's value.
     */
    public static byte state = 0; // 0 initial, 4 sending, 2 success, 3 failed
    private SendListener listener;
    /**
     * Set by each send method before any thread starts, and read by run and by the task objects.
     */
    String address, message;
    
    private ReaderCanvas owner = null;
    int sendCount;
    ResultListener callback;
    
    public TextMessageSender() { 
        owner = null;
    }

    public TextMessageSender(SendListener listener) {
        this.listener = listener;
        owner = null;
    }
    
    public TextMessageSender(ResultListener callback) {
        this.callback = callback;
    }
    
    /**
     * sendCount is stored for the RepeatSendTask; with no callback the fields are still set, but
     * no thread is started.
     */
    public final void sendAsync(final String address, final String message, final int sendCount) {
        this.address = address;
        this.message = message;
        this.sendCount = sendCount;
        if (callback == null) {
            return;
        }
        new Thread(new RepeatSendTask(this)).start();
    }
    
    public final void sendOnce(String address, String message) { 
        this.address = address;
        this.message = message;
        if (callback == null) {
            return;
        }
        new Thread(new SingleSendTask(this)).start();
    }

    public final void sendInThread(final String address, final String message) {
        this.address = address;
        this.message = message;
        // state is set to 4 before the thread starts, so a reader never sees the previous result
        // once this call has returned.
        state = 4;
        new Thread(this).start();
    }

    public final void run() {
        boolean success = sendTextSms(address, message);
        if (success) {
            state = 2;
        } else {
            state = 3;
        }
        if (listener != null) {
            listener.onSendResult(success);
        }
    }

    private static boolean sendTextSms(final String address, final String message) {
        MessageConnection conn = null;
        boolean success = true;
        try {
            String url = "sms://" + address;
            conn = (MessageConnection) Connector.open(url);
            TextMessage tmsg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            tmsg.setAddress(url);
            tmsg.setPayloadText(message);
            conn.send(tmsg);
        } catch (Throwable e) {
            success = false;
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception ignored) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Sends on the caller's thread and returns the result of sendTextSms directly; no state or
     * listener is touched.
     */
    static boolean sendSms(final TextMessageSender o, final String address, final String message) {
        return sendTextSms(address, message);
    }
}

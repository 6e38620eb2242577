/*
 * Stand-in SMS centre for MicroEmulator, which has no Wireless Messaging API: the emulator's
 * Connector.open("sms://...") creates this class for the "sms" scheme. Every message sent is
 * delivered to places a user and a test can read: one line on System.out, and one line appended
 * (UTF-8, "address<TAB>text", line breaks in the text written as \n) to the file named by the
 * system property sms.outbox, when set. It never answers and never fails on its own.
 * Not a real SMS implementation.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	private static final Object OUTBOX_LOCK = new Object();

	private String url;

	private boolean closed;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		Connection conn = new Connection();
		conn.url = name;
		return conn;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages are supported: " + type);
		}
		SmsTextMessage msg = new SmsTextMessage();
		msg.address = url;
		return msg;
	}

	public void send(Message msg) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		if (!(msg instanceof SmsTextMessage)) {
			throw new IllegalArgumentException("not a message of this connection");
		}
		SmsTextMessage text = (SmsTextMessage) msg;
		if (text.address == null) {
			throw new IllegalArgumentException("no address");
		}
		deliver(text.address, text.payload == null ? "" : text.payload);
	}

	public void close() throws IOException {
		closed = true;
	}

	private static void deliver(String address, String payload) throws IOException {
		String oneLine = payload.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
		synchronized (OUTBOX_LOCK) {
			System.out.println("SMS to " + address + ": " + oneLine);
			String outbox = System.getProperty("sms.outbox");
			if (outbox != null && outbox.length() > 0) {
				Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
				try {
					out.write(address + "\t" + oneLine + "\n");
				} finally {
					out.close();
				}
			}
		}
	}

	private static final class SmsTextMessage implements TextMessage {
		String address;

		String payload;

		public void setAddress(String addr) {
			address = addr;
		}

		public void setPayloadText(String data) {
			payload = data;
		}
	}
}

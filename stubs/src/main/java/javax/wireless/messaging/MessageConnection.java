/*
 * Stand-in for the Wireless Messaging API (JSR-120), which no package registry serves: only the
 * members the reader calls, so that it compiles and runs in MicroEmulator. Not the real API.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException, InterruptedIOException;
}

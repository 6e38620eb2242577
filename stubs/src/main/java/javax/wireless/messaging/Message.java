/*
 * Stand-in for the Wireless Messaging API (JSR-120), which no package registry serves: only the
 * members the reader calls, so that it compiles and runs in MicroEmulator. Not the real API.
 */
package javax.wireless.messaging;

public interface Message {
	void setAddress(String addr);
}

package unnamed;

import java.util.Hashtable;

/**
 * One HTTP exchange run by ResourceDownloader, and its result.
 */
public final class HttpTransfer {

	/**
	 * The full request URL.
	 */
	public String url = null;

	/**
	 * The X-Online-Host value; when null, the host is taken from the URL.
	 */
	private String onlineHost = null;

	/**
	 * Header mode: 1 direct, 2 gateway (adds X-Online-Host and related headers), other gives up.
	 */
	public int headerMode = 1;

	/**
	 * I/O mode: 1 sends the body only, 2 reads only (the default), 3 sends and then reads.
	 */
	public int ioMode = 2;

	public byte[] requestBody = null;

	public byte[] responseBody = null;

	/**
	 * The HTTP response code.
	 */
	public int responseCode = 0;

	/**
	 * Response headers, keyed upper-cased so lookups ignore case.
	 */
	private Hashtable headers = new Hashtable();

	/**
	 * Set when the network permission was refused.
	 */
	public boolean cancelled = false;

	/**
	 * Set by ResourceDownloader once this exchange has succeeded.
	 */
	public boolean done = false;

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setOnlineHost(String host) {
		this.onlineHost = host;
	}

	public final String getOnlineHost() {
		return this.onlineHost;
	}

	public final int getHeaderMode() {
		return this.headerMode;
	}

	public final int getIoMode() {
		return this.ioMode;
	}

	public final byte[] getRequestBody() {
		return this.requestBody;
	}

	public final byte[] getResponseBody() {
		return this.responseBody;
	}

	public final void setResponseBody(byte[] body) {
		this.responseBody = body;
	}

	public final void setResponseCode(int code) {
		this.responseCode = code;
	}

	/**
	 * A null value removes the header, since Hashtable rejects null values.
	 */
	public final void setHeader(String name, String value) {
		if (null == value) {
			this.headers.remove(name.toUpperCase());
		} else {
			this.headers.put(name.toUpperCase(), value);
		}
	}

	public final String getHeader(String name) {
		return (String) this.headers.get(name.toUpperCase());
	}

	public final boolean isCancelled() {
		return this.cancelled;
	}

	public final void cancel() {
		this.cancelled = true;
	}
}

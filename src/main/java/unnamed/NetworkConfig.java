package unnamed;

import java.util.Hashtable;

/**
 * One HTTP exchange run by ResourceDownloader, and its result.
 */
public final class NetworkConfig {

	/**
	 * The full request URL.
	 */
	public String proxyHost = null;

	/**
	 * The X-Online-Host value; when null, the host is taken from the URL.
	 */
	private String dnsServer = null;

	/**
	 * Header mode: 1 direct, 2 gateway (adds X-Online-Host and related headers), other gives up.
	 */
	public int maxRetries = 1;

	/**
	 * I/O mode: 1 sends the body only, 2 reads only (the default), 3 sends and then reads.
	 */
	public int timeout = 2;

	public byte[] requestBody = null;

	public byte[] responseBody = null;

	/**
	 * The HTTP response code.
	 */
	public int errorCode = 0;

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
	public boolean proxyEnabled = false;

	public final void setProxyHost(String url) {
		this.proxyHost = url;
	}

	public final String getProxyHost() {
		return this.proxyHost;
	}

	public final void setDnsServer(String host) {
		this.dnsServer = host;
	}

	public final String getDnsServer() {
		return this.dnsServer;
	}

	public final int getMaxRetries() {
		return this.maxRetries;
	}

	public final int getTimeout() {
		return this.timeout;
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

	public final void setErrorCode(int code) {
		this.errorCode = code;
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

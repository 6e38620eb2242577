/*
 * Holds one queued request: an id, a priority, a list of HttpTransfer items kept free of duplicate
 * URLs, a callback, an attempt count and a name-value table with case-insensitive keys.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class QueuedRequest {

	/**
	 * The request id that RequestQueue assigns when it queues this request.
	 */
	public String requestId = null;

	/**
	 * Keys are stored uppercased and trimmed, so " url " and "URL" name the same entry.
	 */
	private Hashtable attributes;

	/*
	 * Which RequestQueue stack holds the request: 1 load, 2 save, 3 wait.
	 */
	public int priority = 1;

	public Vector items = new Vector();

	public TaskCallback callback;
	
	public int attempts;

	public QueuedRequest() {
		attributes = new Hashtable();
		this.callback = null;
		this.attempts = 0;
	}

	/**
	 * 添加唯一（排重）的描述实体项目。
	 * @param item
	 */
	public final void addUnique(HttpTransfer item) {
		if (null == item) {
			return;
		} else {
			int len = this.items.size();
			boolean found = false;
			for (int i = 0; i < len; i++) {
				HttpTransfer existing = (HttpTransfer) this.items.elementAt(i);
				// 注意必须检查Item不为null。
				if (null != existing && (existing.url == item.url || (null != existing.url && existing.url.equals(item.url)))) {
					found = true;
					break;
				}
			}
			if (!found) {
				this.items.addElement(item);
			}
		}
	}

	/**
	 * 设置名值对。
	 * 
	 * @param name
	 * @param value
	 *            空表示清除之前的设置
	 */
	public final void setAttribute(String name, Object value) {
		if (null != name && name.trim().length() != 0) {
			
			// A null value removes the entry; a null or blank name is ignored entirely.
			if (null == value) {
				this.attributes.remove(name.toUpperCase().trim());
			} else {
				this.attributes.put(name.toUpperCase().trim().substring(0), value);
			}
		} else {
			return;
		}
	}

	/**
	 * 根据名称获得名值对。
	 */
	public final Object getAttribute(String name) {
		// The same uppercase-and-trim step as setAttribute is applied, so lookups ignore case and
		// surrounding spaces.
		if (null != name && name.trim().length() != 0) {
			return this.attributes.get(name.toUpperCase().trim());
		} else {
			return null;
		}
	}

}

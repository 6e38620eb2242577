/*
 * Builds a usage log in log from the fields of stat. Each call to buildRecord appends one
 * ';'-terminated record whose fields depend on the screen code, then trims the oldest records to
 * keep the log under 5 KB. flushLog saves the log text under the Userlog store and restoreLog
 * reloads it. buildUrl separately assembles a request query string from an AppConfig. menu, numKey
 * and pageId use the string "null" as their empty value and are reset to it after each record.
 */
package unnamed;

public final class StatCollector {
	public StringBuffer log;
	public UsageRecord stat;
	StringBuffer pending;

	public StatCollector() {
		log = new StringBuffer();
		stat = new UsageRecord();
	}

	public final synchronized void flushLog() {
		LocalStorage storage = new LocalStorage();
		if (log == null || log.equals("null")) {
			storage.saveStringToStore("", "Userlog");
		} else {
			storage.saveStringToStore(log.toString(), "Userlog");
		}
	}

	public final synchronized void restoreLog() {
		LocalStorage storage = new LocalStorage();
		String saved = storage.loadFirstString("Userlog");

		if (saved != null && !saved.equals("null")) {
			log.append(storage.loadFirstString("Userlog"));
		}

		stat.menu = "null";
		stat.numKey = "null";
		stat.pageId = "null";
	}

	/**
	 * stat.screen must be non-null, and so must menu, numKey and pageId for the screens that test
	 * them. A screen code outside 0 to 9 appends nothing, though the fields are still reset.
	 */
	public final synchronized void buildRecord() {
		// Example: screen "0", timestamp T, elapsed 12 and contentTime 3 give
		// Scren=0,Date=T,StatTm=12,ContTm=3;.
		if (stat.screen.equals("0")) {
			log.append("Scren=" + stat.screen);
			log.append(",Date=" + stat.timestamp);
			log.append(",StatTm=" + stat.elapsed);
			log.append(",ContTm=" + stat.contentTime + ";");
		}

		if (stat.screen.equals("1") || stat.screen.equals("2")
				|| stat.screen.equals("3") || stat.screen.equals("4")) {

			log.append("Scren=" + stat.screen);
			log.append(",Date=" + stat.timestamp);

			if (!stat.menu.equals("null")) {
				log.append(",Menu=" + stat.menu + ";");
			} else {
				log.append(";");
			}
		}

		if (stat.screen.equals("5")) {
			log.append("Scren=" + stat.screen);
			log.append(",Date=" + stat.timestamp);
			log.append(",StatTm=" + stat.elapsed);
			log.append(",ContTm=" + stat.contentTime);

			if (stat.itemId != null && !stat.itemId.equals("null")) {
				log.append(",ItmId=" + stat.itemId + ";");
			} else {
				log.append(";");
			}
		}

		// Only fields not equal to "null" are written, except StyTms, which always appears. The
		// closing ';' follows PaperId or stands alone.
		if (stat.screen.equals("6")) {
			log.append("Scren=" + stat.screen);
			log.append(",Date=" + stat.timestamp);

			if (!stat.menu.equals("null")) {
				log.append(",Menu=" + stat.menu);
			}

			if (!stat.pageId.equals("null")) {
				log.append(",WhchNws=" + stat.pageId);
			}

			log.append(",StyTms=" + stat.duration);

			if (!stat.numKey.equals("null")) {
				log.append(",NumKy=" + stat.numKey);
			}

			if (stat.itemId != null && !stat.itemId.equals("null")) {
				log.append(",ItmId=" + stat.itemId);
			}

			if (stat.paperKey != null && !stat.paperKey.equals("null")) {
				log.append(",PaperId=" + stat.paperKey + ";");
			} else {
				log.append(";");
			}
		}

		if (stat.screen.equals("7")) {
			log.append("Scren=" + stat.screen);
			log.append(",Date=" + stat.timestamp);
			log.append(",StyTms=" + stat.duration);

			if (stat.itemId != null && !stat.itemId.equals("null")) {
				log.append(",Readed=" + stat.pageInfo);
			}

			if (stat.itemId != null && !stat.itemId.equals("null")) {
				log.append(",ItmId=" + stat.itemId);
			}

			if (stat.detailId != null && !stat.detailId.equals("null")) {
				log.append(",SeconId=" + stat.detailId + ";");
			} else {
				log.append(";");
			}
		}

		if (stat.screen.equals("8")) {
			log.append("Scren=" + stat.screen);
			log.append(",Date=" + stat.timestamp);
			log.append(",StyTms=" + stat.duration);

			if (!stat.menu.equals("null")) {
				log.append(",Menu=" + stat.menu);
			}

			if (stat.itemId != null && !stat.itemId.equals("null")) {
				log.append(",ItmId=" + stat.itemId + ";");
			} else {
				log.append(";");
			}
		}

		if (stat.screen.equals("9")) {
			log.append("Scren=" + stat.screen);
			log.append(",Date=" + stat.timestamp);
			log.append(",StyTms=" + stat.duration);
			log.append(",From=" + stat.from);

			// from must be non-null; ItmId is written only when from is "0".
			if (stat.from.equals("0")) {
				log.append(",ItmId=" + stat.itemId + ";");
			} else {
				log.append(";");
			}
		}

		stat.menu = "null";
		stat.numKey = "null";
		stat.pageId = "null";

		// drop the oldest records until the log is below 5 KB
		while (log.length() >= 5 * 1024) {
			// Removes one whole record, up to and including its ';'. Example: a 5130-character log
			// whose first record is 40 characters drops to 5090, and the loop stops.
			while (log.charAt(0) != ';') {
				log.deleteCharAt(0);
			}
			log.deleteCharAt(0);
		}
	}

	public final void release() {
		pending.delete(0, pending.length());
		pending = null;
	}

	/**
	 * SEQUE stays empty when channel is null, "null" or empty. The other values are concatenated
	 * unencoded, and a null one becomes the text null.
	 */
	public static String buildUrl(AppConfig config, String baseUrl) {
		String url = baseUrl + "?mdn=" + config.mdn;
		url += "&SEQUE=";

		if (config.channel != null && !config.channel.equals("null")
				&& !config.channel.equals("")) {
			url += config.channel;
		}

		url += "&item_id=" + config.paperKey;
		url += "&dw=" + config.width;
		url += "&paltform=" + config.platform;
		url += "&ua=" + config.userAgent;
		url += "&provider=" + config.provider;
		url += "&v_paper=" + config.paperVersion;
		url += "&v_paper_header=" + config.paperVersionHeader;

		return url;
	}
}

package unnamed;

/**
 * Keeps a usage log of records that each end with ';', saves it under "Userlog", and builds
 * request URLs.
 */
public final class StatCollector {
	public StringBuffer log;
	public StatCounters stats;
	StringBuffer pending;

	public StatCollector() {
		log = new StringBuffer();
		stats = new StatCounters();
	}

	public final synchronized void flushLog() {
		LocalStorage storage = new LocalStorage();
		if (log == null || log.equals("null")) {
			storage.saveStringToStore("", "Userlog");
		} else {
			storage.saveStringToStore(log.toString(), "Userlog");
		}
	}

	/**
	 * The text "null" counts as nothing saved. The three fields are reset to the "null" marker,
	 * not to null, because buildRecord calls equals on them unchecked.
	 */
	public final synchronized void restoreLog() {
		LocalStorage storage = new LocalStorage();
		String saved = storage.loadFirstString("Userlog");

		if (saved != null && !saved.equals("null")) {
			log.append(storage.loadFirstString("Userlog"));
		}

		stats.menu = "null";
		stats.numKey = "null";
		stats.whichNews = "null";
	}

	/**
	 * Appends one record for screen codes "0" to "9". Any other code appends nothing but still
	 * resets the fields and trims the log.
	 */
	public final synchronized void buildRecord() {
		if (stats.screen.equals("0")) {
			log.append("Scren=" + stats.screen);
			log.append(",Date=" + stats.date);
			log.append(",StatTm=" + stats.statTime);
			log.append(",ContTm=" + stats.contTime + ";");
		}

		if (stats.screen.equals("1") || stats.screen.equals("2")
				|| stats.screen.equals("3") || stats.screen.equals("4")) {

			log.append("Scren=" + stats.screen);
			log.append(",Date=" + stats.date);

			if (!stats.menu.equals("null")) {
				log.append(",Menu=" + stats.menu + ";");
			} else {
				log.append(";");
			}
		}

		if (stats.screen.equals("5")) {
			log.append("Scren=" + stats.screen);
			log.append(",Date=" + stats.date);
			log.append(",StatTm=" + stats.statTime);
			log.append(",ContTm=" + stats.contTime);

			if (stats.itemId != null && !stats.itemId.equals("null")) {
				log.append(",ItmId=" + stats.itemId + ";");
			} else {
				log.append(";");
			}
		}

		if (stats.screen.equals("6")) {
			log.append("Scren=" + stats.screen);
			log.append(",Date=" + stats.date);

			if (!stats.menu.equals("null")) {
				log.append(",Menu=" + stats.menu);
			}

			if (!stats.whichNews.equals("null")) {
				log.append(",WhchNws=" + stats.whichNews);
			}

			log.append(",StyTms=" + stats.styleTimes);

			if (!stats.numKey.equals("null")) {
				log.append(",NumKy=" + stats.numKey);
			}

			if (stats.itemId != null && !stats.itemId.equals("null")) {
				log.append(",ItmId=" + stats.itemId);
			}

			if (stats.paperId != null && !stats.paperId.equals("null")) {
				log.append(",PaperId=" + stats.paperId + ";");
			} else {
				log.append(";");
			}
		}

		if (stats.screen.equals("7")) {
			log.append("Scren=" + stats.screen);
			log.append(",Date=" + stats.date);
			log.append(",StyTms=" + stats.styleTimes);

			if (stats.itemId != null && !stats.itemId.equals("null")) {
				log.append(",Readed=" + stats.readed);
			}

			if (stats.itemId != null && !stats.itemId.equals("null")) {
				log.append(",ItmId=" + stats.itemId);
			}

			if (stats.secondId != null && !stats.secondId.equals("null")) {
				log.append(",SeconId=" + stats.secondId + ";");
			} else {
				log.append(";");
			}
		}

		if (stats.screen.equals("8")) {
			log.append("Scren=" + stats.screen);
			log.append(",Date=" + stats.date);
			log.append(",StyTms=" + stats.styleTimes);

			if (!stats.menu.equals("null")) {
				log.append(",Menu=" + stats.menu);
			}

			if (stats.itemId != null && !stats.itemId.equals("null")) {
				log.append(",ItmId=" + stats.itemId + ";");
			} else {
				log.append(";");
			}
		}

		if (stats.screen.equals("9")) {
			log.append("Scren=" + stats.screen);
			log.append(",Date=" + stats.date);
			log.append(",StyTms=" + stats.styleTimes);
			log.append(",From=" + stats.from);

			// Only records reached from "0" carry the item id.
			if (stats.from.equals("0")) {
				log.append(",ItmId=" + stats.itemId + ";");
			} else {
				log.append(";");
			}
		}

		// These fields hold for one record only, so clear them before the next call.
		stats.menu = "null";
		stats.numKey = "null";
		stats.whichNews = "null";

		// drop the oldest records until the log is below 5 KB
		while (log.length() >= 5 * 1024) {
			// This removes the whole oldest record up to and including its ';'. It relies on every
			// record ending in ';'. The 5 * 1024 limit is 5120 chars.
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
	 * SEQUE stays empty when channel is null, "null" or "". The values are joined as they are,
	 * with no encoding.
	 */
	public static String buildUrl(AppConfig config, String baseUrl) {
		String url = baseUrl + "?mdn=" + config.imei;
		url += "&SEQUE=";

		if (config.channel != null && !config.channel.equals("null")
				&& !config.channel.equals("")) {
			url += config.channel;
		}

		url += "&item_id=" + config.itemId;
		url += "&dw=" + config.dw;
		url += "&paltform=" + config.platform;
		url += "&ua=" + config.userAgent;
		url += "&provider=" + config.provider;
		url += "&v_paper=" + config.paperVersion;
		url += "&v_paper_header=" + config.paperVersionHeader;

		return url;
	}
}

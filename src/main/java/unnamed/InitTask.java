/*
 * Startup routine. When a screen config exists, it parses the user config from storage, falling
 * back to the bundled /config.xml, and overlays the saved user's settings. It then parses the
 * package config from storage, falling back to /ppak.xml, records the package version and loads
 * the picture index into the canvas. Every path ends with httpHandler.beginSession, including an
 * exception partway, so the session starts even if loading fails.
 */
package unnamed;

final class InitTask implements Runnable {
	/**
	 * Result of the most recent parse; a false result triggers the bundled-resource fallback.
	 */
	private boolean configLoaded;
	private final PaperScreen owner;

	InitTask(PaperScreen owner) {
		this.owner = owner;
		this.configLoaded = false;
	}

	public final void run() {
		try {
			// With no screen config, all loading is skipped and only the session is started.
			if (owner.canvas.screenConfig != null) {
				String configXml = owner.canvas.storage.loadConfig();
				configLoaded = owner.canvas.configParser
						.parseUserConfig(configXml);

				if (!configLoaded) {
					ConfigParser parser = owner.canvas.configParser;
					parser.parseUserConfig(parser.readResourceText("/config.xml"));
				}

				AppConfig savedConfig;
				if ((savedConfig = owner.canvas.storage.loadUser()) != null) {
					// A changed app version clears all stored data. The saved user's fields then
					// override those just parsed.
					if (!savedConfig.version
							.equals(owner.canvas.screenConfig.version)) {
						owner.canvas.storage.clearAll();
					}

					owner.canvas.screenConfig.channel = savedConfig.channel;
					owner.canvas.screenConfig.selectedProvince = savedConfig.selectedProvince;

					owner.canvas.screenConfig.autoUpdate = savedConfig.autoUpdate;
					owner.canvas.screenConfig.productName = savedConfig.productName;
					owner.canvas.screenConfig.debugEnabled = savedConfig.debugEnabled;
					// Taken after the overlay, so savedAutoUpdate mirrors the stored user's
					// setting.
					owner.canvas.savedAutoUpdate = owner.canvas.screenConfig.autoUpdate;
					owner.canvas.screenConfig.rmsFlag = savedConfig.rmsFlag;
					owner.canvas.screenConfig.maxRecordSizeKb = savedConfig.maxRecordSizeKb;
				}

				String ppakXml = owner.canvas.storage.loadPpak();
				ConfigParser pkgParser = owner.canvas.configParser;
				// packageInfo must point at data before each parse, so the retry resets it
				// too.
				pkgParser.packageInfo = pkgParser.appCanvas.data;
				configLoaded = pkgParser.parsePackageConfig(ppakXml);

				if (!configLoaded) {
					ConfigParser retryParser = owner.canvas.configParser;
					retryParser.packageInfo = retryParser.appCanvas.data;
					retryParser.parsePackageConfig(retryParser.readResourceText("/ppak.xml"));
				}

				// ppakVersion is read only after the package config has been parsed.
				owner.canvas.screenConfig.ppakVersion = owner.canvas.data.packageVersion;
				owner.canvas.imageIdMap = owner.canvas.storage
						.loadPicIndex("aiyue");
			}

			owner.canvas.httpHandler.beginSession();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			owner.canvas.httpHandler.beginSession();
		}
	}
}

package unnamed;

final class InitTask implements Runnable {
	private boolean configLoaded;
	private final PaperScreen owner;

	InitTask(PaperScreen owner) {
		this.owner = owner;
		this.configLoaded = false;
	}

	/**
	 * Runs only when screenConfig is set. It loads the user config, the saved user and the package
	 * config. Each of the two configs falls back to a bundled resource if its stored copy fails to
	 * parse. The session starts either way.
	 */
	public final void run() {
		try {
			if (owner.canvas.screenConfig != null) {
				String configXml = owner.canvas.storage.loadConfig();
				configLoaded = owner.canvas.configParser
						.parseUserConfig(configXml);

				if (!configLoaded) {
					ConfigParser parser = owner.canvas.configParser;
					String defaultXml = parser.readResourceText("/config.xml");
					parser.parseUserConfig(defaultXml);
				}

				AppConfig savedConfig;
				if ((savedConfig = owner.canvas.storage.loadUser()) != null) {
					// A changed city code clears all stored data. The saved user's fields then
					// override those just parsed.
					if (!savedConfig.cityCode
							.equals(owner.canvas.screenConfig.cityCode)) {
						owner.canvas.storage.clearAll();
					}

					owner.canvas.screenConfig.channel = savedConfig.channel;
					owner.canvas.screenConfig.province = savedConfig.province;

					owner.canvas.screenConfig.region = savedConfig.region;
					owner.canvas.screenConfig.secret = savedConfig.secret;
					owner.canvas.screenConfig.country = savedConfig.country;
					owner.canvas.region = owner.canvas.screenConfig.region;
					owner.canvas.screenConfig.token = savedConfig.token;
					owner.canvas.screenConfig.mode = savedConfig.mode;
				}

				String ppakXml = owner.canvas.storage.loadPpak();
				ConfigParser pkgParser = owner.canvas.configParser;
				// packageInfo must point at catalogData before each parse, so the retry resets it
				// too.
				pkgParser.packageInfo = pkgParser.config.catalogData;
				configLoaded = pkgParser.parsePackageConfig(ppakXml);

				if (!configLoaded) {
					ConfigParser retryParser = owner.canvas.configParser;
					retryParser.packageInfo = retryParser.config.catalogData;
					String fallbackXml = retryParser.readResourceText("/ppak.xml");
					retryParser.parsePackageConfig(fallbackXml);
				}

				// rootPath is read only after the package config has been parsed.
				owner.canvas.screenConfig.rootPath = owner.canvas.catalogData.rootPath;
				owner.canvas.imageIdMap = owner.canvas.storage
						.loadPicIndex("aiyue");
			}

			owner.canvas.taskHandler.beginSession();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

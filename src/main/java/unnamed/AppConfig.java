package unnamed;

/**
 * 不可序列化的配置类
 */
public final class AppConfig {

	public ItemBlock network;

	public String channel;

	public PaperSetting device;

	public NameValue userSettings;

	public ItemBatch statistics;

	/**
	 * -1 marks a value not yet known.
	 */
	public int rmsStatus = -1;

	public int maxRecordSizeKb = -1;

	public int displayWidth;

	public int displayHeight;

	public int screenWidth;

	public int screenHeight;

	public String imei;

	public String imsi = "";

	public String balance = "0";

	public String points = "0";

	/**
	 * 调试模式全局变量
	 */
	public boolean debugMode = false;

	/**
	 * 测试模式全局变量
	 */
	public boolean testMode = false;

	public String deviceModel;

	/**
	 * 我的收藏中的电子期刊版本信息
	 */
	public String favoritesVersion = "2008-03-21_V1";

	/**
	 * 广告管理中的广告包版本信息
	 */
	public String adPackageVersion = "2008-03-21_V1";

	/**
	 * 应用程序键值
	 */
	public String appName;

	/**
	 * 接口服务器地址
	 */
	public String serverUrl;

	/**
	 * Http请求的重试次数
	 */
	public int retryTimes;

	/**
	 * 失效年
	 */
	public int expireYear = 2030;
	
	public String versionName;
	
	/**
	 * 当前运营商
	 */
	public String carrier = "unicom";

	/**
	 * Sub-objects are created here so they are non-null right after construction.
	 */
	public AppConfig() {
		network = new ItemBlock();
		device = new PaperSetting();
		userSettings = new NameValue();
		statistics = new ItemBatch();
	}

}

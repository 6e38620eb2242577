/*
 * Holds application-wide settings and user state as public mutable fields with no accessors:
 * screen sizes, server and version strings, carrier, account figures and flags. The constructor
 * creates the four nested holders, so they start non-null before anything else fills them.
 */
package unnamed;

/**
 * 不可序列化的配置类
 */
public final class AppConfig {

	public ItemBlock subscriptions;

	public String channel;

	public PaperSetting baseInfo;

	public NameValue location;

	public ItemBatch recommended;

	/**
	 * -1 serves as the unset marker for both this field and maxRecordSizeKb.
	 */
	public int rmsFlag = -1;

	public int maxRecordSizeKb = -1;

	public int displayWidth;

	public int displayHeight;

	public int width;

	public int height;

	public String mdn;

	/**
	 * imsi, balance and points start as non-null strings, balance and points as "0", so they can
	 * be shown or concatenated before any real value arrives.
	 */
	public String imsi = "";

	public String balance = "0";

	public String points = "0";

	/**
	 * 调试模式全局变量
	 */
	public boolean debugEnabled = false;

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
	 * 用户选择的省份
	 */
	public String selectedProvince = "";

	public String productName = "";

	/**
	 * 自动更新
	 */
	public boolean autoUpdate;

	/**
	 * 软件版本(MIDlet-Version)
	 */
	public String version = "";

	/**
	 * 当前报纸的item_id
	 */
	public String paperKey;

	public String configUrl;

	public String paperVersion;

	public String paperVersionHeader;

	public String ppakVersion;

	public int jvmMemory;

	public String operator;

	public String platform;

	public String userAgent;

	public String provider;

	public int serviceProvider;

	/**
	 * -1 marks an unregistered user.
	 */
	public int registerState;

	public AppConfig() {
		subscriptions = new ItemBlock();
		baseInfo = new PaperSetting();
		location = new NameValue();
		recommended = new ItemBatch();
	}

}

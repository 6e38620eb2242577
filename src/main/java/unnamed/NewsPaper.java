package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain public-field holder with no validation. Assigning an array or an image stores the
 * reference, so callers share it.
 */
public final class NewsPaper {

	public String itemId;

	public String publisher;

	public String paperName;

	public String issueNumber; // issue/edition number

	public ElementInfo pages[];

	public int type;

	public String keywords;

	// ---extended attributes
	public String category;

	public String province;

	public String edition;

	public int width;

	public int height;

	public String subtitle;

	public int order;

	public String path;

	public Image coverImage;

	public Image thumbnailImage;

	public int currentPage = 0;

	public int startIndex;

	public int endIndex;

	public int size;

	/**
	 * indicate whether the paper has cover
	 */
	public boolean hasCover = false;// 是否有封面标识

	/**
	 * reading orientation
	 */
	public int orientation;// 阅读次序

	public String tags;// 标签

	public String source;// 来源

	public String region;// 地区

	public String periodicals;// 周期

	public String languages;// 语言

	public String categoryId;// 接口地址

	public String editor;// 编辑

	public String author;// 作者

	// ---subscription and server reply values; ints start 0, strings null

	public int status;// 订阅状态

	public int feeType;// 计费类型

	public String city;// 城市

	public int sortNumber;// 排序序号(SN)

	public String iconName;// 封面图片(IMG)

	public String price;// 价格

	public String introInfo;// 报纸介绍信息,也是订购提示

	public String subscribeSms;// 订阅时发送的短信内容

	public String cancelSms;// 退订时发送的短信内容

	public String serviceCode;// 业务编码,即短信的目的号码

	public String updateTime;// 订阅更新时间

	public String paperProvider;// 报纸提供方

	public String paperType;// 报纸类型

	public int smsCount;// 需要发送短信条数

	public int subType;// 订阅包月状态

	public int subCount;// 点播的状态

	public String updateDate;// 报纸发行日期

	public String configUrl;

	public String paperVersion;// 报纸版本

	public String headerVersion;// 报头版本

	public String publishDate;

	public String logoUrl;

	public int pageTotal;// 版面数

	public int posX;

	public int posY;

}

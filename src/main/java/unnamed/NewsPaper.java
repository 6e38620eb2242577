package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain public-field holder with no validation. Assigning an array or an image stores the
 * reference, so callers share it.
 */
public final class NewsPaper {

	public String name;

	public String publisher;

	public String date;

	public String issueNumber; // issue/edition number

	public ElementInfo pages[];

	public int type;

	public String keywords;

	// ---extended attributes
	public String category;

	public String summary;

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

	public String url;// 接口地址

	public String editor;// 编辑

	public String author;// 作者

}

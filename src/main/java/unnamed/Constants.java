/*
 * Shared static tables and fonts: province names, fixed prompt and help strings, two small system
 * fonts and carrier number prefixes. The static block also requests the small underlined system
 * font when the class loads, although the returned font is not stored in any field.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Constants {
	public static final String[] provinces = {"北京", "天津", "上海", "重庆", "河北", "河南", "云南", "辽宁", "湖南", "安徽", "山东", "新疆", "江苏", "浙江", "江西", "湖北", "广西", "甘肃", "山西", "陕西", "吉林", "福建", "贵州", "广东", "青海", "西藏", "四川", "宁夏", "海南", "内蒙古", "黑龙江"};
	public static final String[] errorMessages = {"您已取消联网！","请重启软件！"};
	/**
	 * updateMessages, upToDateMessages and updateResultMessages share one three-part shape: two
	 * message fragments followed by the continue prompt at index 2.
	 */
	public static final String[] updateMessages = {"发现","最新报纸，正在更新...","按任意键继续！"};
	public static final String[] upToDateMessages = {"已是","最新报纸！","按任意键继续！"};
	public static final String[] updateResultMessages = {"更新","报纸成功！","按任意键继续！"};
	/**
	 * tabNames holds the four tab labels; keyHints and helpTexts describe the same tabs and soft
	 * keys in short and long form.
	 */
	public static final String[] tabNames={"已订","推荐","当地","分类"};
	public static final String[] keyHints={	"左右方向键可切换栏目",
	            						"上下方向键可选择报纸",
	            						"您所定制的报纸在已订栏中",
										"当地可显示各省份的报纸",
										"左右软键可调出功能菜单"};
	public static final String[] helpTexts={"点击左、右方向键可切换不同的栏目",
											"点击上、下方向键可选择报纸阅读",
											"主要栏目有：已订、推荐、当地和分类",
											"您所定制的报纸可在已订栏目中查找",
											"查找您所在省份的报纸请点击当地",
											"分类栏目可帮助您按照报纸内容类型进行快速查找",
											"点击左、右软键可调出功能菜单"};
	public static final String[] newsTips={	"点击上、下方向键可选择不同的新闻标题",
											"点击左、右方向键可切换不同的报纸版面",
											"对于感兴趣的内容您可以进行收藏",
											"在新闻页点击数字键可直接进行相关内容",
											"首次启动软件时可能时间稍长些",
											"点击左、右软键可调出功能菜单",
											"每个新闻目录页都由不同的版式来展现",
											"推荐功能让你和朋友一起分享阅读乐趣",
											"每日定时更新报纸并有温馨提示"};
	/**
	 * boldFont differs from plainFont only in style.
	 */
	public static final Font plainFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);

	static {
		// 预先取得下划线字体
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
	}

	/**
	 * Three-digit mobile number prefixes grouped by carrier as the field names say; no prefix
	 * appears in more than one of the three lists.
	 */
	public static final String[] chinaMobilePrefixes = {"134","135","136","137","138","139","150","151","157","158","159"};
	public static final String[] chinaUnicomPrefixes = {"130","131","132","156", "185","186"};
	public static final String[] chinaTelecomPrefixes = {"133","153","189"};
	public static final int[] columnOffsets = {39, 66, 93, 139, 167, 195, 240};
}

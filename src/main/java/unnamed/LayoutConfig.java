/*
 * Holds the app's layout, colour and text settings. Each starts from a default in its field
 * initialiser and can be overridden by name=value lines in the /adapterInfo.txt resource. The
 * constructor calls loadAdapterInfo, which passes each line to parseLine to fill the adapterInfo
 * table. It then reads every setting through getInt and getString, converting colours with
 * TextUtil.parseHex and splitting list texts on SEPARATOR. If the resource yields no entries, the
 * defaults stay; if it yields any, every key the constructor reads must be present.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class LayoutConfig {

	/***************************公共部分,start***************************/
	//联网方式
	public int httpConnectType = 2;
	//cop
	public String cop = "01";
	//渠道
	public String provider = "freewap";
	//接入的商务类型
	public String type = "";
	//电子报纸的类型
	public String paperType;
	//是否触屏:0-no,1-yes
	public int touchScreen = 0;
	/***************************公共部分,end***************************/


	/***************************Logo界面,start***************************/
	//进度条默认的两个点的坐标
	public int progressX = 64;
	public int progressY = 152;
	/***************************Logo界面,end***************************/



	/***************************提示框默认参数,start***************************/
	//文字颜色
	public int dialogTextColor = 0x000000;
	//背景色
	public int dialogBoxBakRgb = 0xd8f4ff;
	//外边框颜色
	public int dialogBorderColor = 0x000000;
	//文字行间距
	public int dialogLineSpacing = 5;

	//一般提示,等待框
	//外框起始点的间隔
	public int alertBoxStart = 5;
	//大字框最大字数
	public int maxAlertMsgWord = 13;
	/***************************提示框默认参数,end***************************/


	/***************************帮助模块,start***************************/
	//帮助模块Y方向起始偏移量
	public int lineSpacing = 2;

	//帮助模块的背景色
	public int backgroundColor = 0xfffff0;
	//帮助模块文字颜色
	public int textColor = 0x000000;
	/***************************帮助模块,end***************************/


	/***************************下载提示,start***************************/
	public int textOffset = -10;
	/***************************下载提示,end***************************/


	/***************************查询框,start***************************/
	public int dateHeight = 20;
	public int dateYOffset = 2;
	public int dateBakRgb = 0xd8f4ff;
	public int isShowYear = 1;
	/***************************查询框,end***************************/

	/***************************搜索,start***************************/
	public int headerLineOffset = -1;
	public int searchRstTextRgb = 0xffffff;
	/***************************搜索,end***************************/

	/***************************我的保存里面的状态,start***************************/
	public int textYOffset = 2;
	public int mysaveListFocusRgb = 0xff6000;
	public int marginX = 6;
	public int itemColor = 0xffffff;




	/***************************我的保存里面的状态,end***************************/
	/***************************软件菜单和命令,start***************************/
	public int menuBakRgb = 0xd4e8ff;
	//条目相对于菜单的左边的起始位置－》用来计算其内容的长度
	public int menuTextX = 5;
	//条目相对于默认位置的Y方向的偏移
	public int menuItemYOffset = 1;
	public int menuTextColor = 0x000000;
	public int menuBorderColor = 0xc8c8ff;
	/***************************软件菜单和命令,end***************************/

	/***************************目录,start***************************/
	//预览面板背景色
	public int flipBgColor = 0xf2f2f2;
	//目录背景色
	public int catalogBakRgb = 0xfffaf0;
	//目录焦点矩形背景色
	public int catalogFocusTitleBakRgb = 0xff0000;
	//目录焦点矩形文字颜色
	public int catalogFocusTitleRgb = 0xffffff;
	//图片下载字的颜色
	public int placeholderColor = 0x999999;
	//目录标题项与头部的Y偏移
	public int titleYOffset = 2;
	//Catalog之间间隔竖线的颜色
	public int catalogLineRgb = 0x000000;
	//版号文字颜色
	public int catalogTitleNoRgb = 0xffffff;
	//版号和版名显示所需要向上移动的高度
	public int catalogTitleNoYOffset = 2;
	/***************************目录,end***************************/

	/***************************内容,start***************************/
	//预览面板背景色
	public int flipOverlayColor = 0xf2f2f2;
	//内容背景色
	public int contentBakRgb = 0xfffaf0;
	//内容标题背景颜色
	public int contentTitleBakRgb = 0xff0000;
	//内容标题文字颜色
	public int contentTitleRgb = 0xffffff;
	//转宽带提示框的宽度
	public int contentRectWidth = 24;

	//内容标题中多行显示的时候间隔
	public int titleLineSpace = 2;
	//内容标题中只有一行显示的时候，背景框的高度
	public int contentTitleOnelineHeight = 20;
	public int buttonPadding = 6;
	//内容主体文字颜色
	public int bodyTextColor = 0x333333;
	//内容主题文字行间距
	public int textLineSpace = 6;

	/***************************内容,end***************************/

	/***************************列表,start***************************/
	//条目名称项，分享/转宽带/发送/取消/订购键的颜色
	public int sectionLabelColor = 0xffffff;
	//条目名称距离条目左边的距离
	public int gridMargin = 10;
	//条目聚焦时具体内容项的颜色
	public int highlightColor = 0xff6000;
	//icon相对于一行的X偏移
	public int highlightOffsetX = -3;
	//分享按钮的宽度偏移
	public int highlightExtraWidth = 6;
	//分享按钮的高度偏移
	public int highlightExtraHeight = 4;
	//所有报纸列表项，相对于列表头部(定位／搜索／我的保存)
	public int highlightOffsetY = -3;
	/***************************列表,end***************************/

	/***************************推荐和帮助,start***************************/
	public int recomTextRgb = 0xffffff;
	public int recomTextXStart = 10;
	public int recomTextXOffset = -20;
	public int recomBoxRgb = 0xffffff;
	public int recomBoxWidth = 150;
	public int recomMdnRgb = 0x000000;
	/***************************推荐和帮助,end***************************/

	/***************************帮助、关于和热点网站(无适配键),start***************************/
	//标题栏高度
	public int titleBarHeight = 20;
	//标题栏及热点网站焦点条目的背景色
	public int titleBarColor = 0xff6000;
	//热点网站条目之间的间隔
	public int entrySpacing = 4;
	//设置中开关取值的背景色
	public int toggleValueColor = 0xffffff;
	/***************************帮助、关于和热点网站(无适配键),end***************************/



	public LayoutConfig(){
		// Field initialisers, including those written below this constructor, run before this
		// body. So adapterInfo is already null and SEPARATOR is set when loading starts, and the
		// table loadAdapterInfo builds is not reset afterwards.
		loadAdapterInfo();
		// A missing resource, or a file with no valid name=value line, leaves the table null or
		// empty, and every field keeps its default.
		if (adapterInfo!=null&&adapterInfo.size()>0){
			Runtime.getRuntime().freeMemory();
			getString("APP_NAME");
			paperType = getString("PAPERTYPE");
			type=getString("TYPE");
			provider=getString("PROVIDER");
			cop=getString("COP");
			// getInt passes the raw text to Integer.parseInt. A key that is absent, or whose value
			// is not plain decimal text such as "1 " with a trailing space, throws
			// NumberFormatException out of the constructor. This holds for each getInt call below,
			// whatever is done with its result.
			touchScreen=(getInt("TOUCH_SCREEN"));
			httpConnectType=(getInt("HTTP_CONNECT_TYPE"));
			progressX=(getInt("LOGO_PRO_STARTX"));
			progressY=(getInt("LOGO_PRO_STARTY"));
			loadingX=(getInt("WAIT_PRO_STARTX"));
			loadingY=(getInt("WAIT_PRO_STARTY"));
			progressStep=(getInt("PROW"));
			padding=(getInt("SPACE"));
			spaceMulti2=(getInt("SPACE_MULTI2"));
			getInt("HELP_XOFFSET");
			lineSpacing=(getInt("HELP_YOFFSET"));
			// Colour keys are read as text and converted by TextUtil.parseHex instead of getInt,
			// so they are not held to parseInt's decimal rule.
			backgroundColor=(TextUtil.parseHex(getString("HELP_BAK_RGB")));
			textColor=(TextUtil.parseHex(getString("HELP_TEXT_RGB")));
			
			dialogBorderColor=(TextUtil.parseHex(getString("DIALOG_BOX_BORDER_RGB")));
			dialogBoxBakRgb=(TextUtil.parseHex(getString("DIALOG_BOX_BAK_RGB")));
			dialogTextColor=(TextUtil.parseHex(getString("DIALOG_TEXT_RGB")));
			dialogLineSpacing=(getInt("DIALOG_LINE_SPACE"));
			alertBoxStart=(getInt("ALERT_BOX_START"));
			maxAlertMsgWord=(getInt("MAX_ALERT_MSG_WORD"));
			textOffset=(getInt("HTTP_DOWN_SCHEDULE_YOFFSET"));
			dateHeight = getInt("DATE_HEIGHT");
			dateYOffset = getInt("DATE_YOFFSET");
			dateBakRgb = TextUtil.parseHex(getString("DATE_BAK_RGB"));
			isShowYear = getInt("IS_SHOW_YEAR");
			headerLineOffset = getInt("SEARCH_YOFFSET");
			searchRstTextRgb = TextUtil.parseHex(getString("SEARCH_RST_TEXT_RGB"));
			getInt("MYSAVE_LIST_XOFFSET");
			textYOffset = getInt("MYSAVE_LIST_YOFFSET");
			mysaveListFocusRgb = TextUtil.parseHex(getString("MYSAVE_LIST_FOCUS_RGB"));
			marginX = getInt("MYSAVE_LIST_TEXT_START");
			itemColor = TextUtil.parseHex(getString("MYSAVE_LIST_TEXT_RGB"));
			getInt("LEFT_CMD_START");
			getInt("RIGHT_CMD_XOFFSET");
			menuBakRgb = TextUtil.parseHex(getString("MENU_BAK_RGB"));
			menuTextX = getInt("MENU_ITEM_START");
			menuItemYOffset = getInt("MENU_ITEM_YOFFSET");
			menuTextColor = TextUtil.parseHex(getString("MENU_ITEM_TEXT_RGB"));
			menuBorderColor = TextUtil.parseHex(getString("MENU_ITEM_BORDER_RGB"));
			flipBgColor = TextUtil.parseHex(getString("TURN_CATALOG_BAK_RGB"));
			catalogBakRgb = TextUtil.parseHex(getString("CATALOG_BAK_RGB"));
			catalogFocusTitleBakRgb = TextUtil.parseHex(getString("CATALOG_FOCUS_TITLE_BAK_RGB"));
			catalogFocusTitleRgb = TextUtil.parseHex(getString("CATALOG_FOCUS_TITLE_RGB"));
			placeholderColor = TextUtil.parseHex(getString("DOWNLOAD_PIC_RGB"));
			titleYOffset = getInt("CATALOG_TITLE_HYOFFSET");
			getInt("CATALOG_TITLE_VYOFFSET");
			getInt("CATALOG_TITLE_VHOFFSET");
			catalogLineRgb = TextUtil.parseHex(getString("CATALOG_Line_RGB"));
			catalogTitleNoRgb = TextUtil.parseHex(getString("CATALOG_TITLE_NO_RGB"));
			catalogTitleNoYOffset = getInt("CATALOG_TITLE_NO_YOFFSET");
			flipOverlayColor = TextUtil.parseHex(getString("TRUN_CONTENT_BAK_RGB"));
			contentBakRgb = TextUtil.parseHex(getString("CONTENT_BAK_RGB"));
			contentTitleBakRgb = TextUtil.parseHex(getString("CONTENT_TITLE_BAK_RGB"));
			contentTitleRgb = TextUtil.parseHex(getString("CONTENT_TITLE_RGB"));
			contentRectWidth = getInt("CONTENT_RECT_WIDTH");
			titleLineSpace = getInt("CONTENT_TITLE_LINE_SPACE");
			contentTitleOnelineHeight = getInt("CONTENT_TITLE_ONELINE_HEIGHT");
			getInt("CONTENT_TRIANGLE_XOFFSET");
			getInt("CONTENT_TRIANGLE_YOFFSET");
			buttonPadding = getInt("CONTENT_DOWNWORD_WOFFSET");
			bodyTextColor = TextUtil.parseHex(getString("CONTENT_TEXT_RGB"));
			textLineSpace = getInt("CONTENT_TEXT_LINE_SPACE");

			sectionLabelColor = TextUtil.parseHex(getString("IDENT_NAME_RGB"));
			gridMargin = getInt("ITEM_LEFT_MARGIN");
			highlightColor = TextUtil.parseHex(getString("ITEM_NAME_FOCUS_RGB"));
			TextUtil.parseHex(getString("ITEM_NAME_RGB"));
			highlightOffsetX = getInt("ITEM_XOFFSET");
			getInt("ITEM_YOFFSET");
			highlightExtraWidth = getInt("ITEM_WOFFSET");
			highlightExtraHeight = getInt("ITEM_HOFFSET");
			getInt("CLASS_ITEM_YOFFSET");
			getInt("CLASS_ITEM_HOFFSET");
			highlightOffsetY = getInt("ALL_ITEM_YOFFSET");
			recomTextRgb = TextUtil.parseHex(getString("RECOM_TEXT_RGB"));
			recomTextXStart = getInt("RECOM_TEXT_XSTART");
			recomTextXOffset = getInt("RECOM_TEXT_XOFFSET");
			recomBoxRgb = TextUtil.parseHex(getString("RECOM_BOX_RGB"));
			recomBoxWidth = getInt("RECOM_BOX_WIDTH");
			recomMdnRgb = TextUtil.parseHex(getString("RECOM_MDN_RGB"));

			// Each TURNNEWX entry is read straight from the table and split on SEPARATOR,
			// replacing one row of the default pairs. The keys TURNNEWX0 to TURNNEWX3 fill rows 0
			// to 3 in order.
			turnTexts[0]= TextUtil.split((String) adapterInfo.get("TURNNEWX0"), SEPARATOR);
			turnTexts[1]= TextUtil.split((String) adapterInfo.get("TURNNEWX1"), SEPARATOR);
			turnTexts[2]= TextUtil.split((String) adapterInfo.get("TURNNEWX2"), SEPARATOR);
			turnTexts[3]= TextUtil.split((String) adapterInfo.get("TURNNEWX3"), SEPARATOR);
			// The value is read without conversion, so a missing RECOM_TEXT sets recomText to null
			// instead of keeping the default sentence.
			recomText=(String) adapterInfo.get("RECOM_TEXT");
			// The help, notes and about screens take their lines from HELPS3, HELPS4 and HELPS5,
			// each stored as one line split on SEPARATOR.
			helpTexts = TextUtil.split((String) adapterInfo.get("HELPS3"), SEPARATOR);
			helpNotes = TextUtil.split((String) adapterInfo.get("HELPS4"), SEPARATOR);
			aboutTexts = TextUtil.split((String) adapterInfo.get("HELPS5"), SEPARATOR);
		}
	}

	/***************************Logo界面,Splash屏,start***************************/
	//默认间隔
	public int padding = 4;
	public int spaceMulti2 = 2;
	//进度条宽度
	public int progressStep = 10;
	//进度条默认的两个点的坐标
	public int loadingX = 72;
	public int loadingY = 176;

	/***************************Logo界面,end***************************/

	//帮助信息
	public String[] helpTexts = {
		"【操作方法】",
		"上、下方向键：选择/滚屏",
		"左、右方向键：翻页",
		"左功能键：调出菜单",
		"右功能键：返回/退出",
		"按相应数字键：快速进入新闻内容"
	};
	public String[] helpNotes = {
		"【流量费套餐】",
		"下载报纸内容时会产生流量费，为更实惠的使用，建议您办理流量费套餐，详情请咨询当地运营商客服电话。"
	};
	public String[] aboutTexts = {
		"【关于】",
		"发行公司：示例工作室",
		"版权所有：示例工作室",
		"客服电话：4000000000"
	};

	/***************************推荐界面,start***************************/

	public String recomText = "好东西和好朋友分享，将示例新闻与好朋友一起分享吧,请输入手机号:";

	//TURNNEWX0~TURNNEWX3 的配置值
	public String[][] turnTexts = {
		{"159", "167"},
		{"136", "113"},
		{"106", "0"},
		{"50", "0"}
	};
	//适配信息键值表
	private Hashtable adapterInfo = null;
	//键值列表分隔符
	private String SEPARATOR = "”, “";
	/***************************推荐界面,end***************************/

	/***************************键值队列,start***************************/
	/**
	 * 从资源文件/adapterInfo.txt中读取适配键值，每行格式为name=value
	 */
	private void loadAdapterInfo(){
		// Both are declared outside the try so the finally block can close whichever one was
		// opened.
		InputStream is = null;
		InputStreamReader reader = null;
		StringBuffer sb = new StringBuffer();
		Runtime.getRuntime().freeMemory();

		try {

			//加载资源文件
			is = this.getClass().getResourceAsStream("/adapterInfo.txt");
			// If the resource is missing, getResourceAsStream returns null and building the reader
			// throws before the table exists. The catch then leaves adapterInfo null.
			reader = new InputStreamReader(is,"UTF-8");
			// The table is created only after the reader opens. If an exception occurs later in
			// the loop, the pairs parsed so far stay, and the constructor applies that partial
			// set.
			adapterInfo = new Hashtable();
			//表示当前指向的字符的ASCII码
			int c =reader.read();
			//从信息文件中读取一行
			while(c !=-1){
				//指下一行
				if(c == 0x0D || c == 0x0A){
					// CR and LF each end a line, so a CRLF pair produces an empty line between
					// them. parseLine drops that line because it has no '='.
					parseLine(sb.toString());
					sb = new StringBuffer();
				}
				else if(c != 0x0A){
					//不管是字符还是数字，都转换成字符处理
					sb.append((char)c);
				}
				// read returns one UTF-16 char at a time and -1 at the end of the stream, which
				// ends the loop.
				c =  reader.read();
			}
			// Flushes the last line, which has no line break after it when the file does not end
			// with one. If the buffer is empty here, parseLine drops it.
			parseLine(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// The reader is closed before the stream. Both closes share one try, so a failure
			// closing the reader skips closing is.
			try {
				if(reader!=null){
					reader.close();
				}
				if(is!=null){
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * There is no fallback value. For "TOUCH_SCREEN=1" this returns 1, but the text is not
	 * trimmed, so "TOUCH_SCREEN=1 " with a trailing space throws.
	 */
	private int getInt(String name){
		return Integer.parseInt((String)adapterInfo.get(name));
	}

	/**
	 * Returns null for an absent key; otherwise returns the text after '=' exactly as written,
	 * spaces included.
	 */
	private String getString(String name){
		return (String)adapterInfo.get(name);
	}

	/**
	 * 解析一行name=value格式的键值对
	 * @param line
	 */
	private void parseLine(String line){
		// The line splits at its first '=', so any later '=' stays in the value: "A=b=c" stores
		// the value "b=c" under "A".
		int index = line.indexOf("=");
		// index > 0 requires a non-empty name. A line with no '=' (index -1) or starting with '='
		// (index 0) is ignored. If a name repeats, the later line replaces the earlier value,
		// because put overwrites.
		if(index >0){
			String name = line.substring(0,index);
			String value = line.substring(index+1);
			adapterInfo.put(name, value);
		}
	}

}

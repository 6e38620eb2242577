package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One recommended entry (RITEM): its form, name, logo and the papers it lists.
 */
public final class PreviewItem {
	public String title;
	public String summary;
	public String link;
	public ItemGroup content;
	public Image image;
}

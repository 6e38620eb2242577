package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One recommended entry (RITEM): its form, name, logo and the papers it lists.
 */
public final class PreviewItem {
	public String form;
	public String name;
	public String logo;
	public ItemGroup papers;
	public Image image;
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Field holder with no behaviour. Unset fields are null.
 */
public final class ItemData {
	public String title;
	public String summary;
	public String link;
	public Image image;
	public Vector entries;
	public String note;
}

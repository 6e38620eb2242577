/*
 * Plain data holder for one category: form, id, name, image, papers and logo.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemData {
	public String form;
	public String categoryId;
	public String name;
	public Image image;
	public Vector papers;
	public String logo;
}

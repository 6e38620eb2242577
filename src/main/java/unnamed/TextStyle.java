package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text layout holder: margins, box size, font, line direction, color and text.
 */
public final class TextStyle {
	public int marginLeft;
	public int marginTop;
	public int width;
	public int height;
	public Font font;
	public String direction;
	public int color;
	public String text;
}

/*
 * Mutable holder for one cell's position, size, icon image and text label.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCell {
    public int x;
    public int y;
    public int width;
    public int height;
    public Image icon;
    public String label;
}

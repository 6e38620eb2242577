package unnamed;

/**
 * One hot site (WEBSITE): id and name, its URL (code), its text (detail), and where it was last
 * drawn.
 */
public final class HotSite {
	public String id;
	public String label;
	public String url;
	public String detail;
	public int posX;
	public int posY;
	public int height;
}

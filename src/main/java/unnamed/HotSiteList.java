package unnamed;

/**
 * The hot-site list of the AD reply: a count and its entries; nothing checks one against the other.
 */
public final class HotSiteList {
	public int count;
	public HotSite[] entries;
}

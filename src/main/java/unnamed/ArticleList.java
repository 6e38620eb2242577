package unnamed;

/**
 * The hot-site list of the AD reply: a count and its entries; nothing checks one against the other.
 */
public final class ArticleList {
	public int count;
	public Article[] entries;
}

package unnamed;

/**
 * Field holder for server data, with no behaviour.
 */
public final class ServerConfig {
	public String url;
	public ItemData[] items;
	public int version;
	public String name;
	public int paperCount;
	public String[] names;
	public NewsPaper[] groups;
	public NewsPaper[] extras;
	public int count;
}

/*
 * Plain holder for package data: categories, local and server papers, deleted ids, version and
 * counts.
 */
package unnamed;

public final class ServerConfig {
	public String classId;
	public ItemData[] categories;
	public int categoryCount;
	public String packageVersion;
	public int paperCount;
	public String[] deletedIds;
	public NewsPaper[] localPapers;
	public NewsPaper[] papers;
	public int deletedCount;
}

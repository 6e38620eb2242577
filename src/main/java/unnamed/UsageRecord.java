package unnamed;

/**
 * The fields of the usage record that StatCollector.buildRecord appends. The text "null" marks a
 * field as unset; the log key each field goes out under is given on it.
 */
public final class UsageRecord {

	/**
	 * Screen code "0" to "9" (Scren).
	 */
	public String screen;

	/**
	 * Start of the record, yyyyMMddHHmmss (Date).
	 */
	public String timestamp;

	/**
	 * Seconds for the whole step (StatTm).
	 */
	public String elapsed;

	/**
	 * Seconds for the content part of the step, or "0" (ContTm).
	 */
	public String contentTime;

	/**
	 * Menu item chosen (Menu).
	 */
	public String menu;

	/**
	 * Number key pressed (NumKy).
	 */
	public String numKey;

	/**
	 * Page of the paper (WhchNws).
	 */
	public String pageId;

	/**
	 * Article id (ItmId).
	 */
	public String itemId;

	/**
	 * Seconds spent on the screen (StyTms).
	 */
	public String duration;

	/**
	 * Paper id (PaperId).
	 */
	public String paperKey;

	/**
	 * Pages read, as "n/total" (Readed).
	 */
	public String pageInfo;

	/**
	 * Article opened from the page (SeconId).
	 */
	public String detailId;

	/**
	 * Where the screen was entered from (From).
	 */
	public String from;

	/**
	 * Pages of the article seen so far; goes into pageInfo.
	 */
	public int pageNo;

	/**
	 * Start of the paper download; contentTime is measured from it.
	 */
	public String loadTime;

	/**
	 * Start of the start-parameter request; elapsed of the first record is measured from it.
	 */
	public String startTime;

	/**
	 * Channel the paper was downloaded for.
	 */
	public String source;
}

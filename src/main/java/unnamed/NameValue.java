package unnamed;

/**
 * The user's local province and city; both start null.
 */
public final class NameValue {
	public String province;
	public String city;
}

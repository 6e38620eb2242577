package unnamed;

public final class PaperSetting {
    /**
     * All strings start null and both flags start false.
     */
    public String name;
    public String key;
    public String value;
    public boolean visible;
    public boolean enabled;
}

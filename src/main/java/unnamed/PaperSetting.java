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
    /**
     * Register addresses from BASE_INFO; null when the config has none.
     */
    public String wapAddress;
    public String ucWapAddress;
    /**
     * FORBID_RECOM_SMS of N turns this on, and with it the recommend menu entry.
     */
    public boolean forbidRecomSms;
    /**
     * OTHER_NET_SMS of N turns this off.
     */
    public boolean otherNetSms;
}

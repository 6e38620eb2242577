package unnamed;

public final class PaperSetting {
    /**
     * All strings start null and both flags start false.
     */
    public String wapAddress;// WAP_ADDRESS; key is GSM_SMS, the recommend text
    public String recommendText;
    public String ucWapAddress;// UCWAP_ADDRESS
    public boolean otherNetSms;// OTHER_NET_SMS: N clears it, and a recommended number must be of the user's carrier
    public boolean recommendEnabled;// FORBID_RECOM_SMS: N sets it, and the recommend entry shows and the number is checked
}

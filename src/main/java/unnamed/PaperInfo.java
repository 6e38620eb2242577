package unnamed;

public final class PaperInfo {
    public int flags;
    public int kind;
    public int position;
    /**
     * detail, thumbnail and extra start non-null; title starts null.
     */
    public TextStyle detail = new TextStyle();
    public String title;
    public ImageCell thumbnail = new ImageCell();
    public int total;
    public int quality;
    public TextStyle extra = new TextStyle();
}

package unnamed;

public final class PaperInfo {
    public int recordId;
    public int x;
    public int height;
    /**
     * detail, thumbnail and extra start non-null; id starts null.
     */
    public TextStyle title = new TextStyle();
    public String id;
    public ImageCell thumbnail = new ImageCell();
    public int y;
    public int width;
    public TextStyle body = new TextStyle();
}

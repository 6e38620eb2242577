package unnamed;

/**
 * Public holder; fields stay zero or null until a caller fills them.
 */
public final class ElementInfo {
    public int code = 0;
    public String label = null;
    public ImageCell detail = null;
    public PaperInfo[] children = null;
}

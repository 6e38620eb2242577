/*
 * Plain data holder: a count, a label, a header cell and sections.
 */
package unnamed;

public final class ElementInfo {
    public int count = 0;
    public String label = null;
    public ImageCell header = null;
    public PaperInfo[] sections = null;
}

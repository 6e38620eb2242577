/*
 * Holds a set of preview items alongside a separately kept count.
 */
package unnamed;

public final class ItemBatch {
    public int count;
    public PreviewItem[] items;
}

/*
 * Plain holder pairing a count with an array of NewsPaper items.
 */
package unnamed;

public final class ItemBlock {
    public int count = 0; // 总的报纸份数
    public NewsPaper[] items = null;
}

package unnamed;

/**
 * A screen that a child screen returns to: back() makes it current again and repaints it.
 */
public interface ScreenController {
    void back();
}

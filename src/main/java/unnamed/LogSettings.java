package unnamed;

public final class LogSettings {
    /**
     * Static, so the log mode and the eight per-id switches are shared by the whole program.
     */
    public static int logMode = -1;
    public static int[] logEnabled = { 0, 0, 0, 0, 0, 0, 0, 0 };
}

package unnamed;

public final class DownloadState {
    /**
     * Static, so mode and the eight counters are shared by the whole program.
     */
    public static int mode = -1;
    public static int[] counters = { 0, 0, 0, 0, 0, 0, 0, 0 };
}

package unnamed;

public interface StatusListener {
    /**
     * index is passed through as given; onComplete reports the final outcome.
     */
    void onStatus(final int index);

    void onComplete(final boolean success);
}

package unnamed;

public interface StatusListener {
    /**
     * sentCount is passed through as given; onComplete reports the final outcome.
     */
    void onStatus(final int sentCount);

    void onComplete(final boolean success);
}

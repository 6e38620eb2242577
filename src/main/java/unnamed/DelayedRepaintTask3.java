package unnamed;

final class DelayedRepaintTask3 implements Runnable {
    private final MainCanvas canvas;

    DelayedRepaintTask3(final MainCanvas ma) {
		this.canvas = ma;
	}

	public final void run() {
		try {
			Thread.sleep(3000);
		} catch (Exception e) {
			// do nothing
		}

		// Clears the tip after 3 s and repaints, leaving state unchanged.
		canvas.tipIndex = -1;

		canvas.repaint();
	}

}

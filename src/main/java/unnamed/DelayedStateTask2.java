package unnamed;

final class DelayedStateTask2 implements Runnable {
    private final MainCanvas canvas;

    DelayedStateTask2(final MainCanvas ma) {
		this.canvas = ma;
	}

	public final void run() {
		try {
			Thread.sleep(3000);
		} catch (Exception e) {
			// do nothing
		}

		// Hides the tip after 3 s; with no items the canvas also moves to state 6.
		canvas.tipIndex = -1;
		if (canvas.itemCount == 0) {
			canvas.state = 6;
		}

		canvas.repaint();
	}
}

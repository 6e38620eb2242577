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

		// Clears the dialog after 3 s and repaints, leaving the mode unchanged.
		MainCanvas.setState(canvas, -1);

		canvas.repaint();
	}

}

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

		// Hides the dialog after 3 s; still on the loading screen (mode 0), it also moves to the cover.
		MainCanvas.setState(canvas, -1);
		if (canvas.mode == 0) {
			MainCanvas.showCatalog(canvas, 6);
		}

		canvas.repaint();
	}
}

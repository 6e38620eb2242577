package unnamed;

final class DelayedResetTask implements Runnable {
	private final AppCanvas canvas;

	DelayedResetTask(AppCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {

		try {
			// After 3 s, clears the message, lets keys through again and repaints.
			Thread.sleep(3000);
		} catch (Exception e) {
		}

		this.canvas.stateView.message = null;
		this.canvas.busy = false;

		this.canvas.repaint();
	}

}

/*
 * Waits about three seconds (less if interrupted), then clears the canvas message, re-enables
 * input and repaints.
 */
package unnamed;

final class DelayedClearTask implements Runnable {
	private final PhoneInputCanvas canvas;

	DelayedClearTask(PhoneInputCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {

		try {
			Thread.sleep(3000);
		} catch (Exception e) {
		}

		this.canvas.message = null;
		this.canvas.inputEnabled = true;

		this.canvas.repaint();
	}

}

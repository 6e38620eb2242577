package unnamed;

final class SplashHideTask3 implements Runnable {
	private final MainCanvas owner;

	SplashHideTask3(MainCanvas owner) {
		this.owner = owner;
	}

	/**
	 * Waits 3 s, then sets the owner's state to -1 and repaints. An interruption only cuts the
	 * wait short.
	 */
	public final void run() {
		try {
			Thread.sleep(3000L);
		} catch (Exception e) {
		}

		MainCanvas.setState(owner, -1);
		owner.repaint();
	}
}

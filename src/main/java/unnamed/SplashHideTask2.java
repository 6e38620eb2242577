package unnamed;

final class SplashHideTask2 implements Runnable {
	private final MainCanvas owner;

	SplashHideTask2(MainCanvas owner) {
		this.owner = owner;
	}

	/**
	 * After 3 s sets the owner's state to -1 and repaints. An interrupted sleep ends the wait
	 * early.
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

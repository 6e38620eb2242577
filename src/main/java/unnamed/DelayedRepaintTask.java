package unnamed;

/**
 * 重新绘制任务，以清空界面的错误提示信息
 */
final class DelayedRepaintTask implements Runnable {

	private final MainCanvas owner;

	DelayedRepaintTask(MainCanvas caller) {
		owner = caller;
	}

	/**
	 * Waits 3 s, then clears the dialog state to -1 and repaints. An interrupted sleep just ends
	 * the wait early.
	 */
	public final void run() {
		try {
			Thread.sleep(3000L);
		} catch (Exception ex) {}
		MainCanvas.setState(owner, -1);
		owner.repaint();
	}

}

package unnamed;

/**
 * 重新绘制任务，以清空界面的错误提示信息
 */
final class DialogClearTask implements Runnable {

	private final ReaderCanvas owner;

	DialogClearTask(ReaderCanvas owner) {
		this.owner = owner;
	}

	/**
	 * Waits 3 s, then clears the dialog state to -1 and repaints, leaving the mode unchanged. An
	 * interrupted sleep just ends the wait early.
	 */
	public final void run() {
		try {
			Thread.sleep(3000L);
		} catch (Exception e) {
		}

		ReaderCanvas.clearDialog(owner, -1);
		owner.repaint();
	}

}

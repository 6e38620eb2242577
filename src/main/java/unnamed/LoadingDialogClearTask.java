package unnamed;

/**
 * 重新绘制任务，以清空界面的错误提示信息
 */
final class LoadingDialogClearTask implements Runnable {

	private final ReaderCanvas owner;

	LoadingDialogClearTask(ReaderCanvas caller) {
		owner = caller;
	}

	/**
	 * Waits 3 s and clears the dialog state. If the reader is then still on the loading screen
	 * (mode 0), it also moves to the cover (mode 6) before repainting. An interrupted sleep just
	 * ends the wait early.
	 */
	public final void run() {
		try {
			Thread.sleep(3000L);
		} catch (Exception ex) {}
		ReaderCanvas.clearDialog(owner, -1);
		
		if(owner.mode == 0){
			ReaderCanvas.showCover(owner, 6);
		}
		owner.repaint();
	}

}

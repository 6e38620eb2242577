package unnamed;

/**
 * 重新绘制任务，以清空界面的错误提示信息
 */
final class DelayedStateTask implements Runnable {

	private final MainCanvas owner;

	DelayedStateTask(MainCanvas caller) {
		owner = caller;
	}

	/**
	 * Waits 3 s and resets the phase. If mode then reads 0, it also switches to screen 6 before
	 * repainting.
	 */
	public final void run() {
		try {
			Thread.sleep(3000L);
		} catch (Exception ex) {}
		MainCanvas.setState(owner, -1);
		
		if(owner.mode == 0){
			MainCanvas.showCatalog(owner, 6);
		}
		owner.repaint();
	}

}

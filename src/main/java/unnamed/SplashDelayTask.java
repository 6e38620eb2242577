package unnamed;

final class SplashDelayTask implements Runnable
{
	private final MainCanvas canvas;

	SplashDelayTask(MainCanvas canvas)
	{
		this.canvas = canvas;
	}

	public final void run()
	{
		// An interrupt only ends the wait early; the phase change and switch still run.
		try
		{
			Thread.sleep(3000);
		}
		catch (Exception e)
		{
		}
		MainCanvas.setState(canvas, -1);

		// mode为0时切换到状态6
		if (canvas.mode == 0)
		{
			MainCanvas.showCatalog(canvas, 6);
		}

		canvas.repaint();
	}
}

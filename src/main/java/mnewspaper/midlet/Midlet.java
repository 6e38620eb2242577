package mnewspaper.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.LogSettings;
import unnamed.AppCanvas;

/**
 * Start of the reader. The canvas reads display and freeMemoryAtStart in its constructor, so both
 * are set before it is built.
 */
public class Midlet extends MIDlet {
	public Display display;
	public long freeMemoryAtStart;
	private AppCanvas canvas;

	/**
	 * The canvas is built on the first call only; after a pause it is made current again. The
	 * debug log stays off (LogSettings.logMode -1) unless the JAD's Log-Mode attribute asks for
	 * one of AppLogger's outputs (0 console, 1 the log form of menu 输出, 4 the "log" record
	 * store); it is set before the canvas is built, which makes the log form in mode 1.
	 */
	protected void startApp() {
		if (canvas == null) {
			freeMemoryAtStart = Runtime.getRuntime().freeMemory();
			display = Display.getDisplay(this);
			String logMode = getAppProperty("Log-Mode");
			if (logMode != null) {
				LogSettings.logMode = Integer.parseInt(logMode.trim());
				for (int i = 0; i < LogSettings.logEnabled.length; i++) {
					LogSettings.logEnabled[i] = 1;
				}
			}
			canvas = new AppCanvas(this);
		}
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	/**
	 * Keeps the usage records not yet uploaded in the "Userlog" store, which the next start reads
	 * back (StatCollector.restoreLog) and uploads.
	 */
	public void destroyApp(boolean unconditional) {
		if (canvas != null && canvas.statCollector != null) {
			canvas.statCollector.flushLog();
		}
	}

	/**
	 * Ends the program, after the user's settings have been saved on exit.
	 */
	public void stop() {
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Ends the program after platformRequest(updateUrl), so the platform can install the update.
	 */
	public void restart() {
		destroyApp(true);
		notifyDestroyed();
	}
}

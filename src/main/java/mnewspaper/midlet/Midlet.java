package mnewspaper.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas2;

/**
 * Start of the reader. The canvas reads display and freeMemoryAtStart in its constructor, so both
 * are set before it is built.
 */
public class Midlet extends MIDlet {
	public Display display;
	public long freeMemoryAtStart;
	private MainCanvas2 canvas;

	/**
	 * The canvas is built on the first call only; after a pause it is made current again.
	 */
	protected void startApp() {
		if (canvas == null) {
			freeMemoryAtStart = Runtime.getRuntime().freeMemory();
			display = Display.getDisplay(this);
			canvas = new MainCanvas2(this);
		}
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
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

package ReadRMSMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RmsViewer;

/**
 * Debug tool of the same suite: shows the "log" record store of the reader in an RmsViewer.
 */
public class readRmsMidlet extends MIDlet {
	private RmsViewer viewer;

	protected void startApp() {
		if (viewer == null) {
			viewer = new RmsViewer(this);
		}
		Display.getDisplay(this).setCurrent(viewer);
	}

	protected void pauseApp() {
	}

	/**
	 * Public, because RmsViewer calls it from another package when it exits.
	 */
	public void destroyApp(boolean unconditional) {
	}
}

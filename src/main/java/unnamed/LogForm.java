package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LogForm extends Form implements CommandListener {
	private Command backCommand;
	private Display display;
	private Displayable previous;

	public LogForm(Display display, Displayable previous) {
		super("Log_Form");
		this.backCommand = new Command("Back", Command.BACK, 1);
		this.display = display;
		this.previous = previous;
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
	}

	/**
	 * previous must be a AppCanvas, or the cast throws. The form is emptied, and the canvas is
	 * set back to full screen and its last screen before it is shown.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.backCommand) {
			this.deleteAll();
			((AppCanvas) this.previous).setFullScreenMode(true);
			((AppCanvas) this.previous)
					.setAppState(((AppCanvas) this.previous).state);
			this.display.setCurrent(this.previous);
		}
	}
}

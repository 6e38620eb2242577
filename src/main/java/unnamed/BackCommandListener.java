/*
 * Switches the owner's display back to the previous MessageForm when the owner's cancel command
 * fires; any other command is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Returns to the previous screen on the cancel command.
 */
final class BackCommandListener implements CommandListener {

	private final MessageForm owner;

	private MessageForm previous;

	public BackCommandListener(MessageForm owner, MessageForm previous) {
		this.owner = owner;
		this.previous = previous;
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Compared by reference, so only the exact Command object held in owner.cancelCommand
		// triggers the switch.
		if (command == owner.cancelCommand) {
			owner.display.setCurrent(previous);
		}
	}

}

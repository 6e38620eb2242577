/*
 * Feedback form where the user types up to 60 characters. OK sends the text through the canvas's
 * HTTP handler and shows a three-second confirmation alert, and Cancel returns to the previous
 * canvas in full-screen mode. An empty entry shows a warning alert instead and sends nothing.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class MessageForm extends Form implements CommandListener {
	Display display;
	private Displayable previous;
	private StringItem hint = new StringItem("", "欢迎您留下意见和建议，我们将竭尽全力为您提供更好的产品和服务！");
	/**
	 * The limit is 60 characters.
	 */
	private TextField input = new TextField("请输入：  （60字以内）", null, 60, TextField.ANY);
	private Command okCommand = new Command("确定", Command.SCREEN, 1);
	/**
	 * Also added to both alerts, whose listener is a BackCommandListener built on this form.
	 */
	Command cancelCommand = new Command("取消", Command.BACK, 1);
	private Alert alert = new Alert("");
	private HttpTaskHandler feedback;

	public MessageForm(AppCanvas canvas, Displayable previous) {
		super("用户留言");
		this.display = canvas.midlet.display;
		this.previous = previous;
		this.feedback = canvas.httpHandler;
		this.append(this.hint);
		this.append(this.input);
		this.addCommand(this.okCommand);
		this.addCommand(this.cancelCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.cancelCommand) {
			((Canvas) this.previous).setFullScreenMode(true);
			this.display.setCurrent(this.previous);
		} else if (command == this.okCommand) {
			String text;
			// Null or empty text returns early, so nothing is sent and the alert is shown over
			// this form.
			if (((text = this.input.getString()) == null)
					|| (text.length() == 0)) {
				this.alert.setString("您的留言为空，请重填！");
				this.alert.setType(AlertType.INFO);
				this.alert.setTimeout(3000);
				this.alert.addCommand(this.cancelCommand);
				this.alert.setCommandListener(new BackCommandListener(this,
						this));
				// After the alert's 3000 ms timeout, the display falls back to this form.
				this.display.setCurrent(this.alert, this);
				return;
			}
			this.alert.setString("您的留言已提交，感谢您的参与！");
			this.alert.setType(AlertType.INFO);
			this.alert.setTimeout(3000);
			this.alert.addCommand(this.cancelCommand);
			this.alert.setCommandListener(new BackCommandListener(this, this));
			this.feedback.sendUserMessage(text);
			// Cleared after the text is handed off, so the field is empty if the form is shown
			// again.
			this.input.setString("");
			this.display.setCurrent(this.alert, this);
		}
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Feedback (menu 留言, MessageForm) sent to upUserMessage; an empty one is refused. */
public class FeedbackTest {

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() throws Exception {
        final AppCanvas canvas = Emulator.startReader();
        assertEquals("留言", canvas.menuItems[canvas.menuItems.length - 2]);
        // The same digit arithmetic as the menu: key 48 + length - 1 picks entry length - 2.
        Emulator.keys(-6, 48 + canvas.menuItems.length - 1); // menu, 留言
        final Form form = (Form) Emulator.current();
        assertEquals("用户留言", form.getTitle());

        // The empty submit raises the refusal alert, and the later count shows it sent nothing.
        Emulator.command("确定");
        assertEquals("您的留言为空，请重填！", ((Alert) Emulator.current()).getString());
        Emulator.waitFor("the form again", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == form;
            }
        });

        ((TextField) form.get(1)).setString("报纸很好看");
        // Field 1 holds the message text, which is set directly before confirming.
        Emulator.command("确定");
        assertEquals("您的留言已提交，感谢您的参与！", ((Alert) Emulator.current()).getString());
        Emulator.waitFor("the feedback at the portal", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.portalLog().contains("MESSAGE SEQUE=U13900000001 body=报纸很好看");
            }
        });
        // Splitting with limit -1 counts each occurrence, so exactly one MESSAGE means only the
        // filled form was sent.
        assertEquals(1, Emulator.portalLog().split("MESSAGE", -1).length - 1);
        assertEquals("", ((TextField) form.get(1)).getString());
        // The form reappears once the alert goes.
        Emulator.waitFor("the form again", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == form;
            }
        });
        Emulator.command("取消");
        Emulator.waitFor("the main screen", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == canvas;
            }
        });
    }
}

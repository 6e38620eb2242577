package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules unsubscribing rests on: what 业务退订 does by the paper's status and feeType, and the
 * portal's UnsubPaper results (-1 not subscribed, 1 cancelled). The stand-in never answers 2.
 */
public class UnsubscribeRulesTest {
    static final String NOT_SUBSCRIBED = "未定制该业务";
    static AppCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Emulator.startReader();
    }

    /** Waits until no message is shown, selects 北城晚报 on the recommended tab with the given fields, and confirms 业务退订. */
    static void unsubscribe(int status, int feeType) throws Exception {
        idle();
        assertEquals(6, canvas.state);
        // A cancel message leaves the soft keys at OK/Cancel, which do nothing on a tab; a tab
        // change sets them back to menu/exit.
        Emulator.keys(-4, -3, -1, -2); // 北城晚报
        canvas.stateView.selectedItem.status = status;
        canvas.stateView.selectedItem.feeType = feeType;
        Emulator.keys(-6, 52);
        assertEquals("确认退订北城晚报", canvas.stateView.message);
        Emulator.keys(-6);
    }

    static void idle() throws Exception {
        Emulator.waitFor("no message", new Emulator.Condition() {
            public boolean holds() {
                return canvas.stateView.message == null && !canvas.busy;
            }
        });
        Thread.sleep(1000); // a second message's 3-second clear may still be pending
    }

    static void waitForMessage(final String text) throws Exception {
        Emulator.waitFor(text, new Emulator.Condition() {
            public boolean holds() {
                return text.equals(canvas.stateView.message);
            }
        });
    }

    @Test
    public void aPaperNotSubscribedAsksNothingOfThePortal() throws Exception {
        String log = Emulator.portalLog();
        String outbox = Emulator.outbox();
        unsubscribe(0, 2);
        assertEquals(NOT_SUBSCRIBED, canvas.stateView.message);
        Thread.sleep(500);
        assertEquals(log, Emulator.portalLog());
        assertEquals(outbox, Emulator.outbox());
    }

    @Test
    public void noSelectedPaperIsNamed() throws Exception {
        idle();
        Emulator.keys(-3, -3, -3, -3); // to the subscribed tab, empty
        while (canvas.state != 8) {
            Emulator.keys(-3);
        }
        Emulator.keys(-6, 52);
        assertEquals("未选择报纸", canvas.stateView.message);
        canvas.stateView.handlePointer(120, 160); // a tap on the message
        idle();
        Emulator.keys(-4); // back to the recommended tab
    }

    @Test
    public void portalNotSubscribedAnswerMinusOneIsShown() throws Exception {
        unsubscribe(1, 1);
        waitForMessage(NOT_SUBSCRIBED);
        assertTrue(Emulator.portalLog().contains("UNSUBSCRIBE item_id=1002 SEQUE=U13900000001 feeType=1 result=-1"));
    }

    @Test
    public void portalCancelledAnswerOneSetsTheStatusBack() throws Exception {
        Emulator.portal().setPaid("1002", true);
        unsubscribe(1, 1);
        waitForMessage("您已经成功取消了北城晚报业务，感谢您的使用。");
        Emulator.waitFor("the portal's answer", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.portalLog().contains("feeType=1 result=1");
            }
        });
        Emulator.waitFor("status 0", new Emulator.Condition() {
            public boolean holds() {
                return canvas.stateView.selectedItem.status == 0;
            }
        });
    }
}

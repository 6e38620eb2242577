package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Subscribing to a fee paper by SMS from the catalogue. */
public class SubscriptionTest {

    @Test
    public void feePaperPromptSendsTheSmsTellsThePortalAndOpensOncePaid() throws Exception {
        final AppCanvas canvas = Emulator.startReader();
        Emulator.keys(-2, -5); // the second paper of the recommended tab, 北城晚报 (fee, one SMS)
        Emulator.waitFor("the subscription prompt", new Emulator.Condition() {
            public boolean holds() {
                return "北城每日晚间新闻".equals(canvas.stateView.message);
            }
        });
        Emulator.keys(-6); // OK
        Emulator.waitFor("the subPaper notice", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.portalLog().contains("SUBSCRIBE item_id=1002");
            }
        });
        assertEquals("sms://10661002\tDY1002\n", Emulator.outbox());
        String log = Emulator.portalLog();
        assertTrue(log.substring(log.indexOf("SUBSCRIBE item_id=1002")).contains(" ISSEND=0 ")); // the SMS went out
        assertEquals("您的订购请求已发送，请及时查收并回复订购确认短信，以便能成功订购。", canvas.stateView.message);
        assertEquals(6, canvas.stateView.selectedItem.status);

        // The portal bills nothing; once the subscription is confirmed there, the paper opens.
        Emulator.portal().setPaid("1002", true);
        Emulator.keys(-7, -7); // exit? → cancel: back to the tab
        Emulator.waitFor("the tab", new Emulator.Condition() {
            public boolean holds() {
                return canvas.state == 6 && canvas.stateView.message == null;
            }
        });
        Emulator.keys(-5);
        Emulator.waitFor("the reader", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof ReaderCanvas;
            }
        });
        assertEquals("1002", ((ReaderCanvas) Emulator.current()).newsPaper.itemId);
    }
}

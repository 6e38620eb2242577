/*
 * Runs the whole unsubscribe path on a paper the portal already counts as paid: the menu item, the
 * confirmation, the cancel SMS, the portal's answer, the result message and the status set back to
 * 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Unsubscribing a subscribed paper (menu 业务退订). */
public class UnsubscribeTest {

    @Test
    public void subscribedPaperIsCancelledBySmsAndThePortalConfirms() throws Exception {
        // This is set before the reader starts, so the start reply lists 1002 as subscribed and
        // the portal's later unsubscribe answer is 1.
        Emulator.portal().setPaid("1002", true);
        final AppCanvas canvas = Emulator.startReader();
        // The subscribed tab shows its covers once entered after the icon download.
        Emulator.keys(-4, -3);
        assertEquals(8, canvas.state);
        assertEquals("1002", canvas.stateView.selectedItem.itemId);
        Emulator.keys(-6, 52); // menu, 4 业务退订
        assertEquals("确认退订北城晚报", canvas.stateView.message);
        Emulator.keys(-6); // OK
        Emulator.waitFor("the portal's answer", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.portalLog().contains("UNSUBSCRIBE item_id=1002");
            }
        });
        // Exactly one message went out: TD followed by the item id, sent to the paper's service
        // code.
        assertEquals("sms://10661002\tTD1002\n", Emulator.outbox());
        assertTrue(Emulator.portalLog().contains("feeType=2 result=1"));
        Emulator.waitFor("the result message", new Emulator.Condition() {
            public boolean holds() {
                return "您已经成功取消了北城晚报业务，感谢您的使用。".equals(canvas.stateView.message);
            }
        });
        assertEquals(0, canvas.stateView.selectedItem.status);
    }
}

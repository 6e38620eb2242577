/*
 * Calls PaperScreen.onStatus directly with the number of subscription messages that went out, and
 * checks the message shown and the status set. Two tests then answer the prompt with a soft key,
 * wait for a new subPaper notice in the portal log, and check what the emulator's SMS outbox
 * gained.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules subscribing by SMS rests on: PaperScreen.onStatus's sent-count rules for feeType 1 and 2, and the
 * resend prompts. One reader serves every test; each sets the selected paper's fee fields first.
 */
public class SubscriptionRulesTest {
    static final String SENT_REPLY = "您的订购请求已发送，请及时查收并回复订购确认短信，以便能成功订购。";
    static final String SENT = "您的订购请求已发送，请继续使用！";
    static final String RESEND = "您的订购请求未正常发送，暂时不能浏览报纸！ 重发信息？";
    static final String SEND_MISSING = "您的订购请求未全部发送，暂时不能浏览报纸！ 补发信息？";
    static AppCanvas canvas;

    @BeforeClass
    public static void startOnAFeePaper() throws Exception {
        canvas = Emulator.startReader();
        Emulator.keys(-2); // selects 北城晚报
    }

    /**
     * Sets the selected paper back to unsubscribed (status 0) with the given fee type and message
     * count. The service code, keyword, provider and type set here decide the text that a resent
     * message carries.
     */
    static PaperScreen paper(int feeType, int smsCount) {
        NewsPaper p = canvas.stateView.selectedItem;
        p.feeType = feeType;
        p.smsCount = smsCount;
        p.status = 0;
        p.hasCover = false;
        p.serviceCode = "10661003";
        p.subscribeSms = "DY";
        p.paperProvider = "demo";
        p.paperType = "month";
        return canvas.stateView;
    }

    @Test
    public void feeType2NeedsItsOneMessage() throws Exception {
        // With one message expected and none sent, the resend prompt shows and status stays 0.
        // With that one message sent, status becomes 6 and the reply reminder shows.
        paper(2, 1).onStatus(0);
        assertEquals(RESEND, canvas.stateView.message);
        assertEquals(0, canvas.stateView.selectedItem.status);
        paper(2, 1).onStatus(1);
        assertEquals(SENT_REPLY, canvas.stateView.message);
        assertEquals(6, canvas.stateView.selectedItem.status);
        assertEquals(0, canvas.leftKey);
    }

    @Test
    public void feeType1WithTwoMessagesNeedsBothAndOffersTheMissingOne() throws Exception {
        paper(1, 2).onStatus(0);
        assertEquals(RESEND, canvas.stateView.message);
        paper(1, 2).onStatus(1);
        assertEquals(SEND_MISSING, canvas.stateView.message);
        assertEquals(0, canvas.stateView.selectedItem.status);
        // Status becomes 6 only when both messages went out. With one of two sent, the prompt
        // offers to send the missing one.
        paper(1, 2).onStatus(2);
        assertEquals(SENT, canvas.stateView.message);
        assertEquals(6, canvas.stateView.selectedItem.status);
        paper(1, 1).onStatus(1);
        assertEquals(SENT, canvas.stateView.message);
    }

    @Test
    public void theMissingSecondMessageIsResentAloneAndThePortalTold() throws Exception {
        // Snapshots are taken before acting, so the checks below see only what this test adds to
        // the outbox and the log.
        String before = Emulator.outbox();
        final int notices = Emulator.count(Emulator.portalLog(), "SUBSCRIBE item_id=");
        paper(1, 2).onStatus(1);
        Emulator.keys(-6); // OK on "补发信息？"
        Emulator.waitFor("the subPaper notice", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.count(Emulator.portalLog(), "SUBSCRIBE item_id=") > notices;
            }
        });
        // The appended outbox text is a single line: DY and the item id, then the reader's
        // channel, provider and paper type, sent to the service code set in paper().
        assertEquals("sms://10661003\tDY1002" + canvas.screenConfig.channel + "demomonth\n",
                Emulator.outbox().substring(before.length()));
        assertEquals(SENT, canvas.stateView.message);
    }

    @Test
    public void decliningTheResendTellsThePortalAndClosesThePrompt() throws Exception {
        final int notices = Emulator.count(Emulator.portalLog(), " ISSEND=1 "); // no SMS went out
        String before = Emulator.outbox();
        paper(2, 1).onStatus(0);
        Emulator.keys(-7); // Cancel on "重发信息？"
        Emulator.waitFor("the subPaper notice with ISSEND=1", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.count(Emulator.portalLog(), " ISSEND=1 ") > notices;
            }
        });
        assertEquals(null, canvas.stateView.message);
        assertEquals(before, Emulator.outbox());
    }
}

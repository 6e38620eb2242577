/*
 * Tests recommending the reader by SMS. The number screen opens from the main menu, digits are
 * typed as key codes, and the left soft key sends. All tests share one reader started in
 * @BeforeClass, so each ends with back(), which waits for the screen's message to clear and
 * returns to the main canvas. Outbox checks compare only what was added since the test began. The
 * strict-check test calls isValidPhone directly and restores the carrier settings it changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** Recommend to a friend (menu 推荐给好友, PhoneInputCanvas), and the number checks. */
public class RecommendTest {
    /**
     * One reader serves the whole class; each test hands it back at the main screen for the next.
     */
    static AppCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Emulator.startReader();
    }

    /** Opens the number input from the main menu (entry 1) and types the digits. */
    static PhoneInputCanvas type(String digits) throws Exception {
        Emulator.waitFor("the main screen", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == canvas;
            }
        });
        // The left soft key opens the main menu, and 49, the key code of '1', picks entry 1.
        Emulator.keys(-6, 49);
        final PhoneInputCanvas input = (PhoneInputCanvas) Emulator.current();
        for (int i = 0; i < digits.length(); i++) {
            // A char widens to its key code, so each digit is pressed as its number key.
            Emulator.keys(digits.charAt(i));
        }
        return input;
    }

    static void waitForMessage(final PhoneInputCanvas input, final String text) throws Exception {
        Emulator.waitFor(String.valueOf(text), new Emulator.Condition() {
            public boolean holds() {
                // A null text waits for the message to be gone.
                return text == null ? input.message == null : text.equals(input.message);
            }
        });
    }

    /** Waits for the message to go, then leaves the input with the right soft key. */
    static void back(PhoneInputCanvas input) throws Exception {
        waitForMessage(input, null);
        Emulator.keys(-7);
        assertTrue(Emulator.current() == canvas);
    }

    @Test
    public void theRecommendationGoesBySmsToTheTypedNumber() throws Exception {
        String before = Emulator.outbox();
        PhoneInputCanvas input = type("13800000002");
        Emulator.keys(-6); // send
        waitForMessage(input, "发送成功");
        // The outbox gains one line, the sms URL of the number, a tab, then the message; after the
        // send the typed number is cleared.
        assertEquals("sms://13800000002\t推荐你用手机看报纸\n", Emulator.outbox().substring(before.length()));
        assertEquals("", canvas.phoneNumberBuffer.toString());
        back(input);
    }

    @Test
    public void sendPressedAgainWhileSendingSendsNothingMore() throws Exception {
        String before = Emulator.outbox();
        PhoneInputCanvas input = type("13800000002");
        Field outboxLock = org.microemu.cldc.sms.Connection.class.getDeclaredField("OUTBOX_LOCK");
        outboxLock.setAccessible(true);
        // Holding the emulator's outbox lock keeps the first send from finishing, so the second
        // press comes while it runs; still only one message may appear.
        synchronized (outboxLock.get(null)) { // the SMS centre is slow to take the message
            Emulator.keys(-6, -6);
        }
        waitForMessage(input, "发送成功");
        // Leaves time for any second message to reach the outbox before comparing.
        Thread.sleep(500);
        assertEquals("sms://13800000002\t推荐你用手机看报纸\n", Emulator.outbox().substring(before.length()));
        back(input);
    }

    @Test
    public void aNumberShorterThanSevenDigitsIsRefusedAndKept() throws Exception {
        String before = Emulator.outbox();
        PhoneInputCanvas input = type("138000");
        Emulator.keys(-6);
        assertEquals("号码不正确，请重填！", input.message);
        // 50 is '2'; while the error shows it adds no digit.
        Emulator.keys(50); // ignored while the message shows
        assertEquals("138000", canvas.phoneNumberBuffer.toString());
        back(input);
        assertEquals(before, Emulator.outbox());
    }

    @Test
    public void atMostElevenDigitsAreTakenAndClearRemovesTheLast() throws Exception {
        // Twelve digits are typed and only the first eleven are kept; -8 then drops the last one.
        PhoneInputCanvas input = type("138000000029");
        assertEquals("13800000002", canvas.phoneNumberBuffer.toString());
        Emulator.keys(-8);
        assertEquals("1380000000", canvas.phoneNumberBuffer.toString());
        back(input);
    }

    @Test
    public void theStrictCheckWantsElevenDigitsOfAKnownCarrier() throws Exception {
        PaperScreen screen = canvas.stateView;
        // With other-network SMS allowed, the 138, 186 and 189 prefixes pass, while a 120 prefix
        // or ten digits fail.
        assertTrue(canvas.screenConfig.baseInfo.otherNetSms); // OTHER_NET_SMS Y: any carrier
        assertTrue(screen.isValidPhone("13800000002"));
        assertTrue(screen.isValidPhone("18600000002"));
        assertTrue(screen.isValidPhone("18900000002"));
        assertFalse(screen.isValidPhone("12000000002"));
        assertFalse(screen.isValidPhone("1380000000"));
        // With it off and the carrier set to mobile, 138 still passes but 186 fails; the finally
        // block restores both on the shared canvas.
        canvas.screenConfig.baseInfo.otherNetSms = false;
        String carrier = canvas.screenConfig.carrier;
        canvas.screenConfig.carrier = "mobile";
        try {
            assertTrue(screen.isValidPhone("13800000002"));
            assertFalse(screen.isValidPhone("18600000002"));
        } finally {
            canvas.screenConfig.baseInfo.otherNetSms = true;
            canvas.screenConfig.carrier = carrier;
        }
    }

    @Test
    public void withRecommendAllowedAWrongPrefixIsRefusedAndNothingSent() throws Exception {
        String before = Emulator.outbox();
        PhoneInputCanvas input = type("12000000002");
        Emulator.keys(-6);
        // The send refuses a 120 prefix with the same message as a short number, and the outbox
        // stays unchanged.
        assertEquals("号码不正确，请重填！", input.message);
        back(input);
        assertEquals(before, Emulator.outbox());
    }
}

/*
 * Starts the reader against portal data that names app version 1.0.1 and checks both answers to
 * the update prompt. OK must open the update URL and end the app. Cancel must keep the catalogue
 * together with the package from the same start reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import mnewspaper.midlet.Midlet;

/** The start reply's res_ver 1: a newer version than the JAD's 1.0.0 is offered. */
public class UpdateOfferTest {
    /**
     * Holds the text of every emulator message dialog shown during the class. The URL check in
     * acceptingTheOfferOpensTheUpdateUrlAndEnds reads these texts.
     */
    static final Vector<String> shown = new Vector<String>();

    @BeforeClass
    public static void portalOffersANewerVersion() throws Exception {
        Emulator.portalDataWith("app.version=1.0.1");
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                shown.add(text);
            }
        });
    }

    /**
     * Each call starts a fresh reader and waits for its first message. That message must be the
     * update offer, and the portal must have logged the app's 1.0.0 as out of date.
     */
    static AppCanvas offer() throws Exception {
        final AppCanvas canvas = Emulator.startReader();
        Emulator.waitFor("the update offer", new Emulator.Condition() {
            public boolean holds() {
                return canvas.stateView.message != null;
            }
        });
        assertEquals("发现新版本确认更新?", canvas.stateView.message);
        assertTrue(Emulator.portalLog().contains("ver=1.0.0 update=true"));
        return canvas;
    }

    @Test
    public void acceptingTheOfferOpensTheUpdateUrlAndEnds() throws Exception {
        offer();
        Emulator.keys(-6);
        Emulator.waitFor("the reader to end", new Emulator.Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
            }
        });
        // A short pause before the check, so the dialog naming the opened URL has time to reach
        // shown.
        Thread.sleep(300);
        assertTrue(shown.toString(), shown.toString().contains("URL: http://portal.example/freewap12/download/update.jad"));
    }

    @Test
    public void decliningTheOfferKeepsTheCatalogueWithTheNewPackage() throws Exception {
        AppCanvas canvas = offer();
        Emulator.keys(-7);
        assertEquals(null, canvas.stateView.message);
        assertTrue(canvas.state >= 5 && canvas.state <= 8);
        assertEquals("2026-12-17_V1_bj", canvas.data.packageVersion);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
    }
}

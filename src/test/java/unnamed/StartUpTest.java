package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class StartUpTest {

    @Test
    public void handshakeLandsOnCatalogueWithThePortalsPapers() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        assertTrue(Emulator.portalLog().contains("START"));
        assertTrue(canvas.data.paperCount > 0);
        // State 6 is the catalogue, reached with no message left on screen.
        assertEquals(6, canvas.state);
        assertNull(canvas.stateView.message);
        // startReader has waited for the icon downloads, which are stored in the image index.
        assertTrue(canvas.imageIdMap.containsKey("http://portal.example/freewap12/icon/news.png"));
        assertTrue(canvas.imageIdMap.containsKey("http://portal.example/freewap12/icon/sport.png"));
    }

    @Test
    public void userWithASubscriptionLandsOnTheSubscribedTab() throws Exception {
        Emulator.portal().setPaid("1002", true);
        try {
            final AppCanvas canvas = Emulator.startReader();
            // The tab is chosen before any cover arrives; list fills to one entry as the thumbnail
            // lands, and the state stays 8.
            assertEquals(8, canvas.state);
            // The tab's covers are the downloaded thumbnails: the tab shows them as they arrive.
            Emulator.waitFor("the subscribed paper's cover", new Emulator.Condition() {
                public boolean holds() {
                    return canvas.list != null && canvas.list.length == 1;
                }
            });
            assertEquals(8, canvas.state);
            assertEquals("1002", canvas.list[0].itemId);
        } finally {
            Emulator.portal().setPaid("1002", false);
        }
    }

    @Test
    public void startRegistersTheUnregisteredUserOverWapWithoutAsking() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        // Registration is logged by the portal only after startReader returns, so the notice is
        // awaited.
        Emulator.waitFor("the registration", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.portalLog().contains("REGISTER user=U13900000001");
            }
        });
        assertTrue(Emulator.portal().isRegistered("U13900000001"));
        // No message on screen means the user was not asked anything.
        assertNull(canvas.stateView.message);
    }

    @Test
    public void secondStartSendsTheSavedUserAndStoredPackageVersionAndKeepsItsCatalogue() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        String stored = canvas.data.packageVersion;
        // Exiting and restarting keeps RMS, so the second start has the stored package version.
        MainMenuTest.exit(canvas);
        // The stand-in prints each request line; the start request is read from there.
        Emulator.forgetConsole();
        canvas = Emulator.restartReader();
        String sent = Emulator.console();
        // The restart sends the phone number and the user id saved by the first start.
        assertTrue(sent, sent.contains("getStartParam.aspx?mdn=13900000001&SEQUE=U13900000001&"));
        assertTrue(sent, sent.contains("&v_ppak=" + stored + "&"));
        String log = Emulator.portalLog();
        String lastStart = log.substring(log.lastIndexOf(" START "));
        // The last START notice records ppak sent=false, and the package version and the three
        // papers stay as stored.
        assertTrue(lastStart, lastStart.contains("ppak sent=false"));
        assertEquals(stored, canvas.data.packageVersion);
        assertEquals(3, canvas.data.paperCount);
    }
}

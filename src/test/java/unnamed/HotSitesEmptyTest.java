package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hot sites when getAD answers result=-1 (no sites); the list stays waiting and OK opens nothing. */
public class HotSitesEmptyTest {

    @Test
    public void withNoSitesTheListWaitsAndOkLogsAndOpensNothing() throws Exception {
        Emulator.portalDataWith("ads=");
        final AppCanvas canvas = Emulator.startReader();
        Emulator.keys(-6, 50); // menu, 2 热站导航
        assertTrue(Emulator.current() instanceof HotSitesCanvas);
        Thread.sleep(1500);
        assertNull(canvas.section);
        Emulator.keys(-6, -5);
        Thread.sleep(500);
        assertFalse(Emulator.portalLog().contains("AD_CLICK"));
        Emulator.keys(-7);
        assertTrue(Emulator.current() == canvas);
    }
}

package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartUpTest {

    @Test
    public void handshakeLandsOnCatalogueWithThePortalsPapers() throws Exception {
        MainCanvas2 canvas = Emulator.startReader();
        assertTrue(Emulator.portalLog().contains("START"));
        assertTrue(canvas.data.paperCount > 0);
    }
}

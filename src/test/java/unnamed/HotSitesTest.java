package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hot sites (menu 热站导航): the list from getAD, a choice logged (upLog) and opened. */
public class HotSitesTest {

    @Test
    public void chosenSitesOpenTheirUrlsAndTheFirstClickIsLogged() throws Exception {
        final AppCanvas canvas = Emulator.startReader();
        Emulator.keys(-6, 50); // menu, 2 热站导航
        assertTrue(Emulator.current() instanceof HotSitesCanvas);
        Emulator.waitFor("the site list", new Emulator.Condition() {
            public boolean holds() {
                return canvas.section != null && canvas.section.count == 2;
            }
        });
        assertEquals("天气预报", canvas.section.entries[0].label);
        Emulator.keys(-2, -5); // the second site, 股市行情
        Emulator.waitFor("the click notice", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.portalLog().contains("AD_CLICK id=2 SEQUE=U13900000001");
            }
        });
        assertTrue(Emulator.console().contains("http://wap.example/stock"));
        Emulator.keys(-1, -6); // the first site, by the left soft key
        Thread.sleep(1000);
        assertTrue(Emulator.console().contains("http://wap.example/weather"));
        assertEquals(1, Emulator.count(Emulator.portalLog(), "AD_CLICK"));
        Emulator.keys(-7);
        assertTrue(Emulator.current() == canvas);

        // The app's own site list (state 3): the left soft key opens the site selected there.
        canvas.setAppState((byte) 3);
        Emulator.forgetConsole();
        Emulator.keys(-2, -6);
        Thread.sleep(1000);
        assertTrue(Emulator.console().contains("http://wap.example/stock"));
    }
}

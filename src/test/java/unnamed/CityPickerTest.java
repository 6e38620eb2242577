/*
 * Drives the reader in the emulator through the city picker (state 23) with a portal whose config
 * leaves the city empty. The class setup swaps in that portal data before any start. The first
 * test then picks a city by keys and checks that the choice survives an exit and a restart. The
 * second starts a 128x160 screen so the list spans pages, then picks a city with a pointer tap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The city picker (23), shown on the local tab for a user whose config names no city. */
public class CityPickerTest {

    @BeforeClass
    public static void portalGivesNoCity() throws Exception {
        // This must run before the first start, because Emulator.portal() reads portalData only
        // when it first creates the portal. The empty city keys then hold for every start in this
        // JVM.
        Emulator.portalDataWith("city.bj.prov=", "city.bj.name=");
    }

    @Test
    public void choosingACityShowsItsPapersAndIsKeptAcrossStarts() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        // With no city set, key -4 from the catalogue tab opens the picker; after the restart
        // below the same key goes straight to state 5.
        Emulator.keys(-4);
        assertEquals(23, canvas.state);
        Emulator.keys(-1);
        assertEquals(0, canvas.selectedIndex);
        // From index 0, down, down, up leaves the selection on 0 + 1 + 1 - 1 = 1.
        Emulator.keys(-2, -2, -1);
        assertEquals(1, canvas.selectedIndex);
        // Up returns to index 0 and -5 confirms. The city is written to screenConfig and the view
        // moves to state 5, listing that city's local papers.
        Emulator.keys(-1, -5);
        assertEquals("北京", canvas.screenConfig.selectedProvince);
        assertEquals(5, canvas.state);
        assertEquals(2, canvas.data.localPapers.length);
        MainMenuTest.exit(canvas);
        // A restart in the same emulator keeps the record stores, so the saved city is read back.
        canvas = Emulator.restartReader();
        assertEquals("北京", canvas.screenConfig.selectedProvince);
        Emulator.keys(-4);
        assertEquals(5, canvas.state);
    }

    /** A 128x160 screen shows the cities over pages; a tap on page two picks from that page. */
    @Test
    public void aTapOnTheSecondPageChoosesTheCityShownThere() throws Exception {
        Emulator.portal();
        // The STATS count taken before the start lets the wait below see this start's own upload.
        // This repeats startReader, but with the smaller screen.
        final int uploads = Emulator.count(Emulator.portalLog(), " STATS ");
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "128", "160",
                "mnewspaper.midlet.Midlet", "--propertiesjad", Emulator.jad});
        Emulator.waitFor("the start's uploads", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.count(Emulator.portalLog(), " STATS ") > uploads;
            }
        });
        AppCanvas canvas = (AppCanvas) Emulator.current();
        Emulator.keys(-4);
        assertEquals(23, canvas.state);
        // Moves down until the page turns; the cap of 31 presses ends the loop if it never does.
        for (int i = 0; i < 31 && canvas.pageNumber == 1; i++) {
            Emulator.keys(-2);
        }
        assertEquals(2, canvas.pageNumber);
        int first = canvas.selectedIndex;
        // Two pixels inside the grid's top-left corner land in the first cell of page two, which
        // the test expects to hold the selection made on crossing the page.
        int x = (Integer) Reader.field(canvas.stateView, "gridLeft") + 2;
        int y = (Integer) Reader.field(canvas.stateView, "gridTop") + 2;
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
        // Gives the emulator time to handle the tap before the state is read.
        Thread.sleep(300);
        assertEquals(5, canvas.state);
        assertEquals(Constants.provinces[first], canvas.screenConfig.selectedProvince);
    }
}

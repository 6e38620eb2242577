package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The city picker (23), shown on the local tab for a user whose config names no city. */
public class CityPickerTest {

    @BeforeClass
    public static void portalGivesNoCity() throws Exception {
        Emulator.portalDataWith("city.bj.prov=", "city.bj.name=");
    }

    @Test
    public void choosingACityShowsItsPapersAndIsKeptAcrossStarts() throws Exception {
        MainCanvas2 canvas = Emulator.startReader();
        Emulator.keys(-4);
        assertEquals(23, canvas.state);
        Emulator.keys(-1);
        assertEquals(0, canvas.selectedIndex);
        Emulator.keys(-2, -2, -1);
        assertEquals(1, canvas.selectedIndex);
        Emulator.keys(-1, -5);
        assertEquals("北京", canvas.screenConfig.selectedName);
        assertEquals(5, canvas.state);
        assertEquals(2, canvas.data.groups.length);
        MainMenuTest.exit(canvas);
        canvas = Emulator.restartReader();
        assertEquals("北京", canvas.screenConfig.selectedName);
        Emulator.keys(-4);
        assertEquals(5, canvas.state);
    }
}

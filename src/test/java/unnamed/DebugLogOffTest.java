/*
 * Starts the reader with the suite's unchanged JAD, which has no Log-Mode, and checks that the
 * menu has no 输出 entry and that no record store named log exists.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Without the JAD's Log-Mode the debug log is off. */
public class DebugLogOffTest {

    @Test
    public void withoutLogModeTheMenuHasNoOutputAndNoLogIsStored() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        assertFalse(Arrays.asList(canvas.menuItems).contains("输出"));
        assertFalse(Arrays.asList(MIDletBridge.getMicroEmulator().getRecordStoreManager().listRecordStores()).contains("log"));
    }
}

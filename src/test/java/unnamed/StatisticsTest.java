package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Usage records uploaded to UpLog, those not yet uploaded kept over an exit and sent on the
 * next start; and the RMS record-size probe, reported once with the next start request.
 */
public class StatisticsTest {

    static void waitForUploads(final int n) throws Exception {
        Emulator.waitFor(n + " statistics uploads", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.count(Emulator.portalLog(), "STATS") == n;
            }
        });
    }

    @Test
    public void recordsAreUploadedKeptOverAnExitAndTheRmsSizeIsReportedOnce() throws Exception {
        final AppCanvas canvas = Emulator.startReader();
        waitForUploads(1);
        assertTrue(Emulator.portalLog().contains("body=Scren=0,Date="));
        Emulator.waitFor("the record-size probe", new Emulator.Condition() {
            public boolean holds() {
                return canvas.screenConfig.rmsFlag == 1;
            }
        });
        int size = canvas.screenConfig.maxRecordSizeKb;
        assertTrue(size > 0);
        assertTrue(Emulator.console().contains("&RmsMaxRecSize=\n"));

        Emulator.keys(-4, -3); // to the local tab and back: a record for each
        Emulator.keys(-7, -6); // exit, confirmed
        Emulator.waitFor("the exit", new Emulator.Condition() {
            public boolean holds() {
                return canvas.stateView.message == null || Emulator.current() != canvas;
            }
        });
        Thread.sleep(1000);
        AppCanvas again = Emulator.restartReader();
        waitForUploads(2);
        String second = Emulator.portalLog().substring(Emulator.portalLog().lastIndexOf("STATS"));
        assertTrue(second.contains("Scren=1,"));
        assertTrue(Emulator.console().contains("&RmsMaxRecSize=" + size + "\n"));
        assertEquals(-1, again.screenConfig.rmsFlag);
    }
}

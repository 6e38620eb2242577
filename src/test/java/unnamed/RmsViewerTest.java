/*
 * Runs the reader with Log-Mode 4 and waits for it to create the "log" record store. It then ends
 * the reader and starts the viewer MIDlet in the same emulator by setting MicroEmulator's private
 * MIDlet field and re-initialising. The viewer's Ok command fills its form with a header item and
 * then the log text, at least one item per record counted before the switch. Back deletes the
 * store and ends the viewer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import mnewspaper.midlet.Midlet;
import ReadRMSMidlet.readRmsMidlet;

/**
 * The RMS viewer MIDlet lists the records of the "log" store, written by the reader with
 * the JAD's Log-Mode 4, and deletes the store on Back.
 */
public class RmsViewerTest {

    @Test
    public void theViewerListsTheReadersLogRecordsAndDeletesThem() throws Exception {
        Emulator.jad = DebugLogTest.jadWith("Log-Mode: 4");
        Emulator.startReader();
        final RecordStoreManager stores = MIDletBridge.getMicroEmulator().getRecordStoreManager();
        // The store appears only once the reader has logged something, so the test polls for it.
        Emulator.waitFor("log records", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Arrays.asList(stores.listRecordStores()).contains("log");
            }
        });
        RecordStore log = stores.openRecordStore("log", false);
        // The count is taken and the handle closed before the reader exits; the viewer is checked
        // against this number.
        int records = log.getNumRecords();
        log.closeRecordStore();
        assertTrue(records > 1);

        // The reader exits; the viewer of the same suite starts in the same emulator, with its stores.
        Emulator.keys(-7, -6);
        // The right then left soft key exit the reader; the test waits for the current MIDlet to
        // change.
        Emulator.waitFor("the reader's exit", new Emulator.Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
            }
        });
        // Common keeps the MIDlet to start in a private field; setting it and calling
        // initMIDlet(true) starts the viewer with the same stores.
        Field midlet = Common.class.getDeclaredField("midletClassOrUrl");
        midlet.setAccessible(true);
        midlet.set(MIDletBridge.getMicroEmulator(), "ReadRMSMidlet.readRmsMidlet");
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Emulator.waitFor("the viewer", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof RmsViewer;
            }
        });
        Form viewer = (Form) Emulator.current();
        assertEquals("Show Rms", viewer.getTitle());
        Emulator.command("Ok");
        assertEquals("enter getRms\n", ((StringItem) viewer.get(0)).getText());
        // Items after item 0 carry the log text, at least one item per counted record.
        assertTrue(viewer.size() - 1 >= records);
        StringBuffer text = new StringBuffer();
        for (int i = 1; i < viewer.size(); i++) {
            text.append(((StringItem) viewer.get(i)).getText());
        }
        assertTrue(text.toString().contains("INFOR: enter ReaderCanvas\n"));

        Emulator.command("Back");
        // Back deletes the log store at once, while the MIDlet ends afterwards, so its exit is
        // awaited.
        assertFalse(Arrays.asList(stores.listRecordStores()).contains("log"));
        Emulator.waitFor("the viewer's exit", new Emulator.Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof readRmsMidlet);
            }
        });
    }
}

/*
 * Starts the reader from a temporary JAD with Log-Mode: 1 added, opens the log form from the menu
 * and checks that it holds start-up log lines. Emulator.jad must be set before startReader,
 * because start passes it to Headless. After Back, the canvas must come back in its former state
 * and the form must be empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The debug log, asked for by the JAD's Log-Mode 1, shown in the log form of menu 输出. */
public class DebugLogTest {

    /** A copy of the suite's JAD with the given extra line, for Emulator.jad. */
    static String jadWith(String line) throws Exception {
        // File.createTempFile throws if the target folder does not exist. The copy is deleted when
        // the JVM exits.
        File jad = File.createTempFile("mnewspaper", ".jad", new File("target"));
        jad.deleteOnExit();
        String text = new String(Files.readAllBytes(new File("mnewspaper.jad").toPath()), StandardCharsets.UTF_8);
        Files.write(jad.toPath(), (text + line + "\n").getBytes(StandardCharsets.UTF_8));
        return jad.getPath();
    }

    @Test
    public void logModeOneFillsTheLogFormOfMenuOutput() throws Exception {
        Emulator.jad = jadWith("Log-Mode: 1");
        final AppCanvas canvas = Emulator.startReader();
        int state = canvas.state;
        assertEquals("输出", canvas.menuItems[canvas.menuItems.length - 2]);
        // Key 49 picks entry 0, so key 48 + length - 1 picks entry length - 2. With nine entries,
        // key 56 ('8') picks index 7.
        Emulator.keys(-6, 48 + canvas.menuItems.length - 1); // menu, 输出
        Emulator.waitFor("the log form", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof LogForm;
            }
        });
        LogForm form = (LogForm) Emulator.current();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            text.append(((StringItem) form.get(i)).getText());
        }
        // Each StringItem's text is joined, so a log line may span items and still match.
        assertTrue(text.toString().contains("INFOR: enter ReaderCanvas\n"));
        assertTrue(text.toString().contains("http config = "));
        Emulator.command("Back");
        Emulator.waitFor("the main screen", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == canvas;
            }
        });
        assertEquals(state, canvas.state);
        // Leaving the form empties it.
        assertEquals(0, form.size());
    }
}

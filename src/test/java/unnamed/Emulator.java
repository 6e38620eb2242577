package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import portal.PortalServer;

/**
 * Test harness: the portal stand-in in this JVM, a MIDlet of the suite started by MicroEmulator's
 * Headless (memory RMS, 240x320 screen, the suite's JAD), keys and commands sent through the
 * emulator's display as a user's, and the SMS stand-in's outbox. Surefire gives each test class a
 * JVM of its own.
 */
final class Emulator {
    static PortalServer portal;
    static File portalLog;
    static File outbox;
    /** The portal stand-in's data folder; a test may point it at an altered copy before the first start. */
    static File portalData = new File("stubs/portal-data");
    /** The JAD the MIDlets start with; a test may point it at a copy with other attributes. */
    static String jad = "mnewspaper.jad";

    /** All that this JVM printed: the emulator's requests and platformRequests, the portal's lines. */
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    static {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
    }

    private Emulator() {
    }

    static String console() {
        synchronized (console) {
            return new String(console.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static void forgetConsole() {
        synchronized (console) {
            console.reset();
        }
    }

    static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    /** Starts the portal stand-in (once) and points the emulator's HTTP and SMS at it. */
    static PortalServer portal() throws IOException {
        if (portal == null) {
            portalLog = File.createTempFile("portal", ".log");
            outbox = File.createTempFile("sms", ".txt");
            portal = new PortalServer(0, portalData, portalLog).start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(portal.getPort()));
            System.setProperty("sms.outbox", outbox.getPath());
        }
        return portal;
    }

    /** Points the portal stand-in at a copy of its data whose portal.properties ends with these lines. */
    static void portalDataWith(String... lines) throws IOException {
        final Path copy = Files.createTempDirectory("portal-data");
        final Path from = portalData.toPath();
        try (java.util.stream.Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Files.copy(p, copy.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.write(copy.resolve("portal.properties"), Arrays.asList(lines), StandardCharsets.UTF_8,
                StandardOpenOption.APPEND);
        portalData = copy.toFile();
    }

    /** Starts the MIDlet class as the README's Headless command does and returns it. */
    static MIDlet start(String midletClass) throws Exception {
        portal();
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                midletClass, "--propertiesjad", jad});
        return MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Starts the reader and waits until its start handshake has landed on a catalogue tab and its
     * icon downloads have ended with the statistics upload, so no request of this start is still
     * running when a test ends and the next one starts a reader in the same JVM.
     */
    static AppCanvas startReader() throws Exception {
        portal();
        int uploads = portalLog().split(" STATS ", -1).length;
        start("mnewspaper.midlet.Midlet");
        return landed(uploads);
    }

    /** Starts the reader again in the same emulator after it ended, so its record stores are kept. */
    static AppCanvas restartReader() throws Exception {
        int uploads = portalLog().split(" STATS ", -1).length;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return landed(uploads);
    }

    private static AppCanvas landed(final int uploads) throws Exception {
        waitFor("the reader's canvas", new Condition() {
            public boolean holds() {
                return current() instanceof AppCanvas;
            }
        });
        final AppCanvas canvas = (AppCanvas) current();
        waitFor("a catalogue tab", new Condition() {
            public boolean holds() {
                return canvas.state >= 5 && canvas.state <= 8;
            }
        });
        waitFor("the icon downloads", new Condition() {
            public boolean holds() throws Exception {
                return portalLog().split(" STATS ", -1).length > uploads;
            }
        });
        return canvas;
    }

    static Displayable current() {
        return display().getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases each key, as a user on the phone's keypad. */
    static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            display().keyPressed(code);
            display().keyReleased(code);
            Thread.sleep(150);
        }
    }

    /** Chooses the command of the current screen whose label is given, as a user's soft key. */
    static void command(String label) throws Exception {
        Displayable d = current();
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        for (Object c : (Vector) getCommands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    static String portalLog() throws IOException {
        return new String(Files.readAllBytes(portalLog.toPath()), StandardCharsets.UTF_8);
    }

    static String outbox() throws IOException {
        return new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
    }
}

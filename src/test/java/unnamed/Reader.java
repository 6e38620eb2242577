package unnamed;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Helpers for the reader tests: opening a paper from the recommended tab as a user does, the
 * reader's own fields, its menu, and the requests the portal stand-in printed (it prints every
 * request line on standard output; its log file keeps only notices).
 */
final class Reader {
    private Reader() {
    }

    /** How many requests the portal stand-in printed whose line contains the text. */
    static int requests(String text) {
        int n = 0;
        for (String line : Emulator.console().split("\n")) {
            if (line.startsWith("GET ") && line.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Moves the selection on the recommended tab to the paper and presses fire. It first waits for
     * the tab's three covers: a cover that arrives while a paper is open shows only when the tab is
     * entered again.
     */
    static void choose(final AppCanvas main, final String paperId) throws Exception {
        Emulator.waitFor("the tab's covers", () -> main.itemCount == 3 && main.stateView.selectedItem != null);
        for (int i = 0; i < 10 && !paperId.equals(main.stateView.selectedItem.itemId); i++) {
            Emulator.keys(-2);
            Thread.sleep(200);
        }
        Emulator.keys(-5);
    }

    /**
     * Chooses the paper and waits for its cover in the reader and for the download's dialogs to go
     * (the download's start and end events each clear the dialog 3 s later).
     */
    static ReaderCanvas open(AppCanvas main, String paperId) throws Exception {
        choose(main, paperId);
        waitMode(6);
        ReaderCanvas r = (ReaderCanvas) Emulator.current();
        waitNoDialog(r);
        Thread.sleep(1000);
        return r;
    }

    static void waitMode(final int mode) throws Exception {
        Emulator.waitFor("reader mode " + mode, () -> Emulator.current() instanceof ReaderCanvas
                && ((ReaderCanvas) Emulator.current()).mode == mode);
    }

    /** Waits until the reader's short dialog (saved, repeated, full, empty...) has gone. */
    static void waitNoDialog(final ReaderCanvas r) throws Exception {
        Emulator.waitFor("the dialog to close", () -> ((Integer) field(r, "dialogState")) == -1);
    }

    /** Waits until the reader's private field holds the value. */
    static void waitField(final ReaderCanvas r, final String name, final Object value) throws Exception {
        Emulator.waitFor(name + " " + value, () -> value.equals(field(r, name)));
    }

    /** Opens the reader menu with the left soft key and picks the entry by its number key. */
    static void menu(ReaderCanvas r, String label) throws Exception {
        Emulator.keys(-6);
        int index = Arrays.asList((String[]) field(r, "menuItems")).indexOf(label);
        if (index < 0) {
            throw new AssertionError("no menu entry " + label);
        }
        Emulator.keys(49 + index);
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}

/*
 * Drives the reader's main menu: searching papers by name, the help and about pages, key 0 on the
 * menu, the exit confirmation and the auto-update setting. menu, search and exit are shared
 * helpers that CityPickerTest also uses for exit. menu finds the label in canvas.menuItems and
 * presses its digit key. exit confirms 退出 and waits until the current MIDlet is no longer the
 * reader, which restartReader needs before it starts it again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import mnewspaper.midlet.Midlet;

/** The main menu's entries: search, help, about, settings and exit. */
public class MainMenuTest {

    /** Opens the menu with the left soft key and picks the entry by its number key. */
    static void menu(AppCanvas canvas, String label) throws Exception {
        Emulator.keys(-6);
        for (int i = 0; i < canvas.menuItems.length; i++) {
            if (canvas.menuItems[i].equals(label)) {
                // Entry i has digit i + 1; for example, index 2 is key 51 ('3').
                Emulator.keys(49 + i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    static void search(String name) throws Exception {
        ((TextField) ((Form) Emulator.current()).get(0)).setString(name);
        Emulator.command("确定");
        // Gives the form's command time to change the state or raise an alert.
        Thread.sleep(300);
    }

    static void exit(AppCanvas canvas) throws Exception {
        menu(canvas, "退出");
        // The second left soft key confirms the exit prompt.
        Emulator.keys(-6);
        Emulator.waitFor("the reader to end", new Emulator.Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
            }
        });
    }

    @Test
    public void searchByNameListsTheMatchingPapers() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        menu(canvas, "搜索报纸");
        // State 12 is the search form; a match moves the reader to result list state 20.
        assertEquals(12, canvas.state);
        search("北城");
        assertEquals(20, canvas.state);
        assertEquals(2, canvas.searchResults.size());
        assertEquals("北城晨报", ((NewsPaper) canvas.searchResults.elementAt(0)).paperName);
        // Down then select opens the second result, making its itemId the current paper key.
        Emulator.keys(-2, -5);
        assertEquals(((NewsPaper) canvas.searchResults.elementAt(1)).itemId, canvas.screenConfig.paperKey);
    }

    @Test
    public void emptyOrUnmatchedSearchGetsItsAlertAndKeepsTheForm() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        menu(canvas, "搜索报纸");
        // A name of spaces only counts as empty.
        search("  ");
        assertEquals("请输入报纸名称！", ((Alert) Emulator.current()).getString());
        // Dismissing the alert by its command brings the form back.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, Emulator.current());
        Thread.sleep(300);
        assertTrue(Emulator.current() instanceof Form);
        search("晨报X");
        assertEquals("对不起，没有您搜索的报纸，请重新输入！", ((Alert) Emulator.current()).getString());
        // An unmatched name keeps the reader on the search form.
        assertEquals(12, canvas.state);
    }

    @Test
    public void helpAndAboutShowTheirTextOnOnePageAndBackReturnsToTheTab() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        // The tab is remembered so Back can be checked to land on it.
        byte tab = canvas.state;
        menu(canvas, "帮助");
        assertEquals(16, canvas.state);
        assertEquals("【操作方法】", canvas.wrappedLines.elementAt(0));
        assertTrue(canvas.wrappedLines.contains("【流量费套餐】"));
        // All of it fits on the 240x320 screen's one page, so down does not scroll past the end.
        assertTrue(canvas.wrappedLines.size() <= canvas.pageLines);
        // Everything fits on one page, so down leaves the list start at 0.
        Emulator.keys(-2);
        assertEquals(0, canvas.listStart);
        Emulator.keys(-7);
        assertEquals(tab, canvas.state);
        menu(canvas, "关于");
        assertEquals(21, canvas.state);
        assertEquals("【关于】", canvas.wrappedLines.elementAt(0));
        Emulator.keys(-7);
        assertEquals(tab, canvas.state);
    }

    @Test
    public void keyZeroLeavesTheMenuSelectionOnTheFirstEntry() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        assertEquals("推荐给好友", canvas.menuItems[0]);
        // Key 48 matches no entry, since entries start at 49. The selection stays on entry 0, so
        // -5 opens 推荐给好友.
        Emulator.keys(-6, 48, -5);
        assertTrue(Emulator.current() instanceof PhoneInputCanvas);
        Emulator.keys(-7);
        assertTrue(Emulator.current() == canvas);
    }

    @Test
    public void exitKeyAsksFirstAndCancelStays() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        // Key -7 on the tab asks for confirmation first; a second -7 cancels and clears the
        // message.
        Emulator.keys(-7);
        assertEquals("确认退出?", canvas.stateView.message);
        Emulator.keys(-7);
        assertNull(canvas.stateView.message);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
        exit(canvas);
    }

    @Test
    public void autoUpdateSettingIsKeptAcrossStarts() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        boolean before = canvas.screenConfig.autoUpdate;
        menu(canvas, "设置");
        assertEquals(22, canvas.state);
        // Key -4 flips the setting and -6 keeps the change.
        Emulator.keys(-4, -6);
        assertEquals(!before, canvas.screenConfig.autoUpdate);
        exit(canvas);
        canvas = Emulator.restartReader();
        assertEquals(!before, canvas.screenConfig.autoUpdate);
        menu(canvas, "设置");
        // Flipping and then leaving with -7 discards the change: the value stays as saved and the
        // reader leaves state 22.
        Emulator.keys(-4, -7);
        assertEquals(!before, canvas.screenConfig.autoUpdate);
        assertFalse(canvas.state == 22);
    }
}

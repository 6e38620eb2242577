/*
 * Exercises the reader canvas in the emulator: cover (mode 6), fire into page view (mode 7), fire
 * into an article (mode 8), and out again with the right soft key. Tests read the reader's private
 * fields through Reader.field and wait on them instead of asserting right after a key. Two tests
 * first store an altered paper.xml in RMS with the portal's versions, so the reader opens it
 * without downloading. The menu tests pick entries by label and check the screens and requests
 * that follow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The reader: cover, page view with page turns, articles, their keys and the menu. */
public class ReaderTest {

    @Before
    public void forgetRequests() {
        Emulator.forgetConsole();
    }

    @Test
    public void coverPagesAndArticlesThenBackToMain() throws Exception {
        final AppCanvas main = Emulator.startReader();
        ReaderCanvas r = Reader.open(main, "1001");
        Emulator.keys(-5);
        Reader.waitMode(7);
        // Paper 1001 has two pages in page view.
        assertEquals(2, Reader.field(r, "pageCount"));
        Emulator.keys(-2);
        Reader.waitField(r, "itemIndex", 1);
        Emulator.keys(-4);
        // -4 turns from page 0 to page 1, and the selection set to item 1 by -2 goes back to item
        // 0.
        Reader.waitField(r, "catalogPage", 1);
        assertEquals(0, Reader.field(r, "itemIndex"));
        Emulator.keys(-5);
        Reader.waitMode(8);
        Emulator.keys(-4);
        Reader.waitField(r, "itemIndex", 1);
        // In article view the same key moves to the page's next item, the one with id 1001-2-2.
        assertEquals("1001-2-2", ((PaperInfo) Reader.field(r, "currentItem")).id);
        Emulator.keys(-7);
        Reader.waitMode(7);
        Emulator.keys(-7);
        Reader.waitMode(6);
        Emulator.keys(-7);
        Emulator.waitFor("the catalogue tab", () -> Emulator.current() == main && main.state == 6);
    }

    @Test
    public void pagesWrapAroundAndDigitsOpenOnlyExistingArticles() throws Exception {
        ReaderCanvas r = Reader.open(Emulator.startReader(), "2001");
        Emulator.keys(-5);
        Reader.waitMode(7);
        Emulator.keys(-3);
        // Paper 2001 has three pages: -3 from page 0 wraps back to page 2, and -4 from page 2
        // wraps forward to page 0.
        Reader.waitField(r, "catalogPage", 2);
        Emulator.keys(-4);
        Reader.waitField(r, "catalogPage", 0);
        // Key '9' names an article the first page lacks, so the mode stays 7; '2' then opens the
        // page's second article, id 2001-1-2.
        Emulator.keys(57);
        Thread.sleep(300);
        assertEquals(7, r.mode);
        Emulator.keys(50);
        Reader.waitMode(8);
        assertEquals("2001-1-2", ((PaperInfo) Reader.field(r, "currentItem")).id);
    }

    @Test
    public void articleDownHidesTheTitleThenPagesAndUpComesBack() throws Exception {
        AppCanvas main = Emulator.startReader();
        // The stub's paper.xml, with its ${news} placeholder replaced by a host.
        String body = new String(Files.readAllBytes(new File("stubs/portal-data/papers/1001/paper.xml").toPath()),
                StandardCharsets.UTF_8).replace("${news}", "http://news.example");
        char[] text = new char[2000];
        Arrays.fill(text, '字');
        // One article's text becomes 2000 characters so that it runs over several pages of lines.
        body = body.replace("市交通部门今日宣布新开三条公交线路，方便市民早晚出行。", new String(text));
        // Stored with the versions the portal reports, the paper counts as current, which the zero
        // paper.xml count confirms.
        new LocalStorage().savePaperContent("1001", body.getBytes(StandardCharsets.UTF_8), "20261217", "1");
        ReaderCanvas r = Reader.open(main, "1001");
        assertEquals(0, Reader.requests("/paper/1001/paper.xml"));
        // Two fire presses: cover to page view, then page view to the first article.
        Emulator.keys(-5, -5);
        Reader.waitMode(8);
        Reader.waitField(r, "showTitle", true);
        int first = (Integer) Reader.field(r, "scrollLine");
        int perPage = (Integer) Reader.field(r, "linesPerPage");
        // The first down press only hides the title and leaves scrollLine alone.
        Emulator.keys(-2);
        Reader.waitField(r, "showTitle", false);
        assertEquals(first, Reader.field(r, "scrollLine"));
        Emulator.keys(-2);
        // A second down scrolls one line less than a page, so the last line stays in view; for
        // example, first 0 and 10 lines per page give 9.
        Reader.waitField(r, "scrollLine", first + perPage - 1);
        Emulator.keys(-1);
        Reader.waitField(r, "scrollLine", first);
        Emulator.keys(-1);
        Reader.waitField(r, "showTitle", true);
    }

    @Test
    public void anArticleWhoseTextEndsWithACarriageReturnOpens() throws Exception {
        AppCanvas main = Emulator.startReader();
        String body = new String(Files.readAllBytes(new File("stubs/portal-data/papers/1001/paper.xml").toPath()),
                StandardCharsets.UTF_8).replace("${news}", "http://news.example").replace("早晚出行。", "早晚出行。\r");
        new LocalStorage().savePaperContent("1001", body.getBytes(StandardCharsets.UTF_8), "20261217", "1");
        ReaderCanvas r = Reader.open(main, "1001");
        Emulator.keys(-5, -5);
        Reader.waitMode(8);
        Reader.waitField(r, "showTitle", true);
        assertEquals("", ((String) ((Vector) Reader.field(r, "bodyLines")).lastElement()).trim());
    }

    @Test
    public void menuUpdatePaperDownloadsItAgain() throws Exception {
        ReaderCanvas r = Reader.open(Emulator.startReader(), "1001");
        Reader.menu(r, "更新报纸");
        // The menu before an article is open has no 收藏 entry; the last test sees it once an
        // article is shown.
        assertFalse(Arrays.asList((String[]) Reader.field(r, "menuItems")).contains("收藏"));
        // 更新报纸 fetches paper.xml again, making two requests, and exactly one GetPaper request goes
        // to the news host.
        Emulator.waitFor("a second download", () -> Reader.requests("/paper/1001/paper.xml") == 2);
        assertEquals(1, Reader.requests("news.example/freewap12/freewap/GetPaper.aspx"));
        Reader.waitMode(6);
    }

    @Test
    public void menuRecommendAndHotSitesOpenTheirScreensAndBackToMainLeaves() throws Exception {
        final AppCanvas main = Emulator.startReader();
        final ReaderCanvas r = Reader.open(main, "1001");
        Reader.menu(r, "推荐给好友");
        Emulator.waitFor("the phone number screen", () -> Emulator.current() instanceof PhoneInputCanvas);
        Emulator.keys(-7);
        Emulator.waitFor("the reader", () -> Emulator.current() == r);
        Reader.menu(r, "热站导航");
        Emulator.waitFor("the hot sites", () -> Emulator.current() instanceof HotSitesCanvas);
        Emulator.waitFor("the site list request", () -> Reader.requests("getAD.aspx") == 1);
        Emulator.keys(-7);
        Emulator.waitFor("the reader", () -> Emulator.current() == r);
        Emulator.keys(-5, -5);
        Reader.waitMode(8);
        Reader.menu(r, "返回主页");
        assertTrue(Arrays.asList((String[]) Reader.field(r, "menuItems")).contains("收藏"));
        Emulator.waitFor("the catalogue tab", () -> Emulator.current() == main && main.state == 6);
        // Going back to the main page from the menu leaves the reader's mode at -1.
        assertEquals(-1, r.mode);
    }
}

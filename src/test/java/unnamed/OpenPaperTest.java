package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Opening a paper: GetPaper's answer, the download, the paper kept in RMS. */
public class OpenPaperTest {

    @Before
    public void forgetRequests() {
        // Clearing the console before each test makes each test's request counts start at zero.
        Emulator.forgetConsole();
    }

    @Test
    public void freePaperDownloadsIsStoredAndOpensOnItsCover() throws Exception {
        AppCanvas main = Emulator.startReader();
        Reader.open(main, "1001");
        assertEquals(1, Reader.requests("GetPaper.aspx?"));
        assertEquals(1, Reader.requests("/paper/1001/paper.xml"));
        final LocalStorage rms = new LocalStorage();
        // The thumbnail can be stored after Reader.open has returned, so the test polls for it
        // instead of asserting at once.
        Emulator.waitFor("the thumbnail", () -> rms.loadPaperLogo("1001") != null);
        assertTrue(rms.loadPaperContent("1001").contains("城区新开三条公交线路"));
        // loadPaperInfo gives the paper version first and the header version second, the values a
        // later open sends back as v_paper and v_paper_header.
        assertEquals("20261217", rms.loadPaperInfo("1001")[0]);
        assertEquals("1", rms.loadPaperInfo("1001")[1]);
        Emulator.waitFor("the pictures", () -> Reader.requests("/paper/1001/img2.png") == 1);
    }

    @Test
    public void storedCurrentPaperOpensAgainWithoutDownload() throws Exception {
        final AppCanvas main = Emulator.startReader();
        Reader.open(main, "1001");
        // The right soft key leaves the reader for the main canvas, whose catalogue is state 6.
        Emulator.keys(-7);
        Emulator.waitFor("the catalogue", () -> Emulator.current() == main && main.state == 6);
        Reader.choose(main, "1001");
        Reader.waitMode(0);
        final ReaderCanvas r = (ReaderCanvas) Emulator.current();
        // dialogState 4 appears once GetPaper reports the versions already stored, which the
        // request below shows were sent.
        Emulator.waitFor("the up-to-date dialog", () -> ((Integer) Reader.field(r, "dialogState")) == 4);
        assertEquals(1, Reader.requests("item_id=1001&dw=240&paltform=null&ua=null&provider=freewap&v_paper=20261217&v_paper_header=1"));
        Emulator.keys(-5);
        Reader.waitMode(6);
        // After fire dismisses the dialog, the cover shows and paper.xml has still been fetched
        // only once, by the first open.
        assertEquals(1, Reader.requests("/paper/1001/paper.xml"));
    }

    @Test
    public void paperNeverStoredIsDownloadedAfterAStoredOneWasOpened() throws Exception {
        final AppCanvas main = Emulator.startReader();
        // The second pass opens 1001 from RMS, so the open of 2001 follows a paper taken from
        // storage.
        for (int i = 0; i < 2; i++) {
            Reader.open(main, "1001");
            Emulator.keys(-7);
            Emulator.waitFor("the catalogue", () -> Emulator.current() == main && main.state == 6);
        }
        ReaderCanvas r = Reader.open(main, "2001");
        // 2001 was never stored, so both version parameters go out as the text null.
        assertEquals(1, Reader.requests("item_id=2001&dw=240&paltform=null&ua=null&provider=freewap&v_paper=null&v_paper_header=null"));
        assertEquals(1, Reader.requests("/paper/2001/paper.xml"));
        assertEquals(false, Reader.field(r, "paperMissing"));
    }

    @Test
    public void unpaidFeePaperShowsTheSubscriptionPromptAndDownloadsNothing() throws Exception {
        final AppCanvas main = Emulator.startReader();
        Reader.choose(main, "1002");
        // The prompt's message is the paper's name; the soft keys become 5 and 3, and no reader
        // canvas opens.
        Emulator.waitFor("the prompt", () -> "北城每日晚间新闻".equals(main.stateView.message));
        assertEquals(5, main.leftKey);
        assertEquals(3, main.rightKey);
        assertTrue(Emulator.current() == main);
        assertEquals(0, Reader.requests("/paper/1002/paper.xml"));
    }

    @Test
    public void paidFeePaperDownloadsAndOpens() throws Exception {
        AppCanvas main = Emulator.startReader();
        Emulator.portal().setPaid("1002", true);
        try {
            Reader.open(main, "1002");
            assertEquals(1, Reader.requests("/paper/1002/paper.xml"));
            assertTrue(new LocalStorage().loadPaperContent("1002") != null);
        } finally {
            Emulator.portal().setPaid("1002", false);
        }
    }

    @Test
    public void downloadEventOfAnotherItemIdIsIgnored() throws Exception {
        AppCanvas main = Emulator.startReader();
        ReaderCanvas r = Reader.open(main, "1001");
        Emulator.keys(-5);
        Reader.waitMode(7);
        // Event 6 is fed directly with another paper's id; the reader stays in page view (mode 7)
        // and shows no dialog.
        r.onEvent(6, "2001");
        assertEquals(7, r.mode);
        assertEquals(-1, Reader.field(r, "dialogState"));
    }
}

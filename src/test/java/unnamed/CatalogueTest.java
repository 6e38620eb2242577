/*
 * Presses keys through Emulator and checks the catalogue state that AppCanvas keeps: moving
 * between tabs, the bounds of the selection, opening a paper in the reader, listing papers that
 * share one sortNumber, dropping subscribed papers the server no longer lists, and pressing fire
 * on an empty tab.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The catalogue's tabs: subscribed (8), recommended (6), local (5) and categories (7). */
public class CatalogueTest {

    @Test
    public void leftAndRightChangeTabsArrowsMoveAndFireOpensTheSelectedPaper() throws Exception {
        // The reader starts on tab 6, and each -4 steps through the order 6, 5, 7, 8, then wraps
        // back to 6.
        final AppCanvas canvas = Emulator.startReader();
        assertEquals(6, canvas.state);
        Emulator.keys(-4);
        assertEquals(5, canvas.state);
        Emulator.keys(-4);
        assertEquals(7, canvas.state);
        Emulator.keys(-4);
        assertEquals(8, canvas.state);
        Emulator.keys(-4);
        assertEquals(6, canvas.state);
        // -3 walks the same cycle backwards: two presses from 6 reach 7, and one more reaches 5.
        Emulator.keys(-3, -3);
        assertEquals(7, canvas.state);
        Emulator.keys(-3);
        assertEquals(5, canvas.state);
        assertEquals(2, canvas.itemCount);
        Emulator.keys(-2);
        assertEquals(1, canvas.selectedIndex);
        // With itemCount 2, a second -2 keeps index 1, so the selection does not wrap past the
        // last item.
        Emulator.keys(-2);
        assertEquals(1, canvas.selectedIndex);
        Emulator.keys(-1);
        assertEquals(0, canvas.selectedIndex);
        final NewsPaper chosen = canvas.stateView.selectedItem;
        assertNotNull(chosen);
        // -5 opens the selected paper, and the test waits for the reader to become current before
        // it compares paperKey.
        Emulator.keys(-5);
        Emulator.waitFor("the reader", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof ReaderCanvas;
            }
        });
        assertEquals(chosen.itemId, canvas.screenConfig.paperKey);
    }

    @Test
    public void papersOfEqualPriorityAreListedOnceInTheirCategory() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        for (int i = 0; i < canvas.data.paperCount; i++) {
            canvas.data.papers[i].sortNumber = 1; // the package gives every paper the same SN
        }
        Emulator.keys(-4, -4);
        assertEquals(7, canvas.state);
        int listed = 0;
        for (int i = 0; i < canvas.data.categoryCount; i++) {
            listed += canvas.data.categories[i].papers.size();
        }
        // The category lists together must hold exactly the tab's item count, so a shared
        // sortNumber neither drops a paper nor repeats one.
        assertEquals(canvas.itemCount, listed);
    }

    @Test
    public void aSubscribedPaperTheServerNoLongerListsIsLeftOff() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        NewsPaper listed = canvas.stateView.selectedItem;
        NewsPaper gone = new NewsPaper(); // subscribed earlier in this run, its cover still kept
        gone.itemId = "1009";
        gone.coverImage = listed.coverImage;
        canvas.addRecentItem(gone);
        canvas.addRecentItem(listed);
        // Id 1009 is not among the server's papers, so only listed stays on tab 8.
        Emulator.keys(-3);
        assertEquals(8, canvas.state);
        assertEquals(1, canvas.list.length);
        assertEquals(listed.itemId, canvas.list[0].itemId);
    }

    @Test
    public void fireOnTheEmptySubscribedTabStaysThere() throws Exception {
        AppCanvas canvas = Emulator.startReader();
        Emulator.keys(-3);
        assertEquals(8, canvas.state);
        // With nothing subscribed, list is null, and -5 must not leave tab 8.
        assertNull(canvas.list);
        Emulator.keys(-5);
        assertEquals(8, canvas.state);
    }
}

/*
 * Exercises the favourites of ReaderCanvas: saving articles, the list and its detail view,
 * deleting with a confirm step, no duplicates, and a limit of five. Each test opens paper 1001
 * with Reader.open and enters the page view (mode 7). saveArticle opens article n by its digit
 * key, chooses 收藏 and waits through the dialog that follows. In these tests dialog 24 follows an
 * accepted save, 22 a repeat and 23 a refused sixth. stored() counts what LocalStorage holds, so
 * the stored count is checked beside the screen's itemCount.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** Favourites: save an article, the list, the detail, delete with confirm, at most five. */
public class FavouritesTest {

    /** Chooses a reader menu entry and waits through the dialog it raises. */
    private static void menuWithDialog(final ReaderCanvas r, String label, final int dialog) throws Exception {
        Reader.menu(r, label);
        // Waiting for the dialog to appear first keeps waitNoDialog from passing before it is
        // raised. A dialog of -1 means the entry raises none, so this wait just sees the idle
        // state.
        Emulator.waitFor("dialog " + dialog, () -> ((Integer) Reader.field(r, "dialogState")) == dialog);
        Reader.waitNoDialog(r);
    }

    /** Opens article n (1-based) of the current page from the page view, saves it, and goes back. */
    private static void saveArticle(ReaderCanvas r, int n, int dialog) throws Exception {
        // 48 + n is digit key n; for example, n = 2 presses 50.
        Emulator.keys(48 + n);
        Reader.waitMode(8);
        menuWithDialog(r, "收藏", dialog);
        // Returning to the page view lets the next save start from the same page.
        Emulator.keys(-7);
        Reader.waitMode(7);
    }

    private static int stored() {
        // A fresh Hashtable is passed, so the size counts only what loadPapers reads from storage.
        return new LocalStorage().loadPapers(new Hashtable()).size();
    }

    @Test
    public void saveListDetailAndDeleteWithConfirm() throws Exception {
        ReaderCanvas r = Reader.open(Emulator.startReader(), "1001");
        Emulator.keys(-5);
        Reader.waitMode(7);
        saveArticle(r, 1, 24);
        saveArticle(r, 2, 24);
        // Opens article 1 (mode 8), where the menu offers 我的收藏夹.
        Emulator.keys(49);
        Reader.waitMode(8);
        menuWithDialog(r, "我的收藏夹", -1);
        Reader.waitMode(3);
        assertEquals(2, Reader.field(r, "itemCount"));
        Emulator.keys(-2);
        Reader.waitField(r, "selectedIndex", 1);
        Emulator.keys(-5);
        // Opens the detail view (mode 9) on the selected item; key -4 there steps back to the
        // previous item.
        Reader.waitMode(9);
        Vector list = (Vector) Reader.field(r, "favoriteItems");
        assertEquals(list.elementAt(1), Reader.field(r, "selectedItem"));
        Emulator.keys(-4);
        Reader.waitField(r, "selectedIndex", 0);
        assertEquals(list.elementAt(0), Reader.field(r, "selectedItem"));
        Emulator.keys(-7);
        Reader.waitMode(3);
        // The first -6 asks for confirmation (mode 10) and the second deletes. One of the two
        // saves is left, both on screen and in storage.
        Emulator.keys(-6);
        Reader.waitMode(10);
        Emulator.keys(-6);
        Reader.waitMode(3);
        assertEquals(1, Reader.field(r, "itemCount"));
        assertEquals(1, stored());
        Emulator.keys(-7);
        Reader.waitMode(8);
    }

    @Test
    public void theSameArticleIsSavedOnce() throws Exception {
        ReaderCanvas r = Reader.open(Emulator.startReader(), "1001");
        Emulator.keys(-5);
        Reader.waitMode(7);
        saveArticle(r, 1, 24);
        // Saving the same article again raises dialog 22 and leaves one stored item.
        saveArticle(r, 1, 22);
        assertEquals(1, stored());
    }

    @Test
    public void aSixthFavouriteFromAnotherPaperIsRefused() throws Exception {
        final AppCanvas main = Emulator.startReader();
        ReaderCanvas r = Reader.open(main, "1001");
        Emulator.keys(-5);
        Reader.waitMode(7);
        saveArticle(r, 1, 24);
        saveArticle(r, 2, 24);
        // Moving to catalogue page 1 gives two different articles, making four saves from paper
        // 1001.
        Emulator.keys(-4);
        Reader.waitField(r, "catalogPage", 1);
        saveArticle(r, 1, 24);
        saveArticle(r, 2, 24);
        // Two backs leave the page view, then the paper, and return to the main canvas so another
        // paper can be opened.
        Emulator.keys(-7);
        Reader.waitMode(6);
        Emulator.keys(-7);
        Emulator.waitFor("the catalogue tab", () -> Emulator.current() == main);
        r = Reader.open(main, "2001");
        Emulator.keys(-5);
        Reader.waitMode(7);
        saveArticle(r, 1, 24);
        // The fifth save is accepted; the sixth, from paper 2001, is refused with 23, so storage
        // stays at five.
        saveArticle(r, 2, 23);
        assertEquals(5, stored());
    }

    @Test
    public void deleteCancelledWithBackKeepsTheFavourite() throws Exception {
        ReaderCanvas r = Reader.open(Emulator.startReader(), "1001");
        Emulator.keys(-5);
        Reader.waitMode(7);
        saveArticle(r, 1, 24);
        menuWithDialog(r, "我的收藏夹", -1);
        Reader.waitMode(3);
        Emulator.keys(-6);
        Reader.waitMode(10);
        // Back on the confirm step cancels the delete.
        Emulator.keys(-7);
        Reader.waitMode(3);
        assertEquals(1, Reader.field(r, "itemCount"));
        assertEquals(1, stored());
    }

    @Test
    public void emptyFavouritesSayEmptyAndOfferNoDelete() throws Exception {
        ReaderCanvas r = Reader.open(Emulator.startReader(), "1001");
        // An empty list raises dialog 21, and -6 there leaves mode 3 unchanged because it offers
        // no delete.
        menuWithDialog(r, "我的收藏夹", 21);
        Reader.waitMode(3);
        Emulator.keys(-6);
        Thread.sleep(300);
        assertEquals(3, r.mode);
    }
}

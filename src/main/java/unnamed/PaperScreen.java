/*
 * Draws and drives the MIDP screens of a newspaper-style app: a tab bar, cover grids for the tab
 * screens, a province picker, search results, phone-number entry, help, about, settings and a link
 * list, plus soft keys, a pop-up menu and modal dialogs. Each screen pairs a draw method, called
 * with the canvas's Graphics, with a key handler. Draw methods write item positions, the selected
 * item and the Y of the rows next to the selection into fields, and the key and pointer handlers
 * read them back, so a repaint must come before input is judged against a changed layout. The
 * message string is the modal state: its exact text decides which dialog is drawn, what the soft
 * keys do and where taps go. Results from the SMS senders and the HTTP handler come back through
 * onStatus, onComplete and onNetworkError, which set the next message and soft-key codes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Passed as the listener to the SMS subscription senders built in keyPressedSoftKey; onStatus and
 * onComplete turn their results into the next message and soft-key codes.
 */
public final class PaperScreen implements StatusListener {

    public AppCanvas canvas;
    public ReaderCanvas reader;

    /**
     * Modal text shown over the current screen; null means no dialog. drawMessage, paintSoftKeys,
     * handlePointer, handleRightSoftKey and keyPressedSoftKey all compare it by exact text or
     * substring, so a changed literal must be changed in every one of them.
     */
    public String message = null;

    /**
     * Set as a side effect of drawing: whichever draw method paints the item at
     * canvas.selectedIndex stores it here, and the fire key, the unsubscribe menu entry and the
     * SMS callbacks act on it.
     */
    public NewsPaper selectedItem;

    /**
     * Row of the pop-up menu under the cursor; the code sets it to -1 when the menu closes and to
     * 0 when it opens.
     */
    private int menuIndex;
    /**
     * Starts true and is cleared before the first log upload, so opening a link uploads the log
     * once per instance.
     */
    public boolean logUploadPending = true;
    /**
     * Y of the rows just after and before the selection, written by the draw methods and read by
     * keyPressedColumn to decide whether to scroll.
     */
    public int nextItemY;
    public int prevItemY;

    /**
     * Shared font used for measuring; several draw methods replace it with the plain or bold font,
     * so its value depends on which screen was painted last.
     */
    private Font font;

    /**
     * Province grid geometry saved by drawProvinces so that handlePointer can turn a tap into a
     * province index.
     */
    private int gridLeft;
    private int gridTop;
    private int gridCols;
    private int gridRows;
    private int cellWidth;
    private int cellHeight;
    /**
     * Rows per search-results page, set only by drawSearchResults; it stays 0 until that screen
     * has been painted.
     */
    private int pageSize = 0;
    /**
     * Positions of the two toggle images on the settings screen, saved by drawSettings for tap
     * testing.
     */
    private int toggleX;
    private int toggleY;
    private int toggle2X;

    /**
     * Bounds of the last image dialog drawn by drawConfirmDialog; the button offsets below are
     * measured from dialogX and dialogY.
     */
    int dialogX;
    int dialogY;
    int dialogHeight;
    /**
     * Button hit areas inside the confirm dialog, relative to its top-left: OK spans x 34..86,
     * cancel 131..183, both from y 150 to the dialog's bottom edge.
     */
    int okButtonX = 34;
    int cancelButtonX = 131;
    int buttonTop = 150;
    int buttonWidth = 52;

    static {
        // table built once and never read
        int[] columnEdges = { 39, 66, 93, 139, 167, 195, 240 };
    }

    /**
     * Keeps the canvas that owns all shared state and starts measuring with the canvas font.
     */
    public PaperScreen(AppCanvas canvas) {
        this.canvas = canvas;
        this.font = canvas.appFont;
    }

    /**
     * Lays the tabs side by side, centred as a strip, and draws the label of the tab at
     * canvas.tabIndex in black on the active image and the others in grey on the inactive image.
     */
    public final void drawTabs(Graphics g) {
        int tabWidth = canvas.tabImageActive.getWidth();
        // Left edge of the centred strip; e.g. width 240, tab image 50 wide and 4 tabs give (240 -
        // 200) / 2 = 20.
        int startX = (canvas.screenConfig.width - tabWidth * Constants.tabNames.length) / 2;
        g.setFont(Constants.boldFont);
        for (int i = 0; i < Constants.tabNames.length; i++) {
            if (i == canvas.tabIndex) {
                g.setColor(0x000000);
                g.drawImage(canvas.tabImageActive, startX + i * tabWidth, 0, Graphics.TOP
                        | Graphics.LEFT);
                // Label x is the tab's left edge plus half the space left after a two-character
                // string, so two-character labels sit centred in the tab.
                g.drawString(Constants.tabNames[i], startX + i * tabWidth
                        + (canvas.tabImageActive.getWidth() - g.getFont().stringWidth("测试")) / 2,
                        0, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0x999999);
                g.drawImage(canvas.tabImageInactive, startX + i * tabWidth, 0, Graphics.TOP
                        | Graphics.LEFT);
                g.drawString(Constants.tabNames[i], startX + i * tabWidth
                        + (canvas.tabImageActive.getWidth() - g.getFont().stringWidth("测试")) / 2,
                        0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws canvas.list as a grid of covers below the header, scrolled by canvas.scrollOffset,
     * drawing the selection frame behind the selected cover and recording item positions,
     * selectedItem and the neighbours' Y for keyPressedColumn. Returns at once when the list is
     * null.
     */
    public final void drawPaperGrid(Graphics g) {
        if (null == canvas.list) {
            return;
        }
        // First row's top: below the header and padding, shifted by scrollOffset, plus half the
        // extra width the frame has over a cell so the frame fits above the first row.
        int startY = canvas.headerHeight + canvas.layoutConfig.padding + canvas.scrollOffset
                + (canvas.selectFrame.getWidth() - canvas.cellSize) / 2;

        int endY = canvas.bottomMargin + canvas.layoutConfig.padding;
        int numCols = canvas.screenConfig.width / canvas.cellSize;
        int colPadding;

        // Columns and side gap: when cells fill the width exactly one column is dropped so there
        // is room for gaps. E.g. width 240, cell 60: 4 columns become 3 and the gap is 60 / 4 =
        // 15, giving x = 15, 90, 165. With width 176 and cell 50 there are 3 columns and the gap
        // is 26 / 4 = 6, giving x = 6, 62, 118.
        if (canvas.screenConfig.width % canvas.cellSize == 0) {
            numCols--;
            colPadding = canvas.cellSize / (numCols + 1);
        } else {
            colPadding = canvas.screenConfig.width % canvas.cellSize / (numCols + 1);
        }
        // Number of whole rows that fit between startY and the bottom margin, each taking
        // rowHeight plus padding.
        int visibleRows = canvas.screenConfig.height - startY - endY;

        visibleRows /= canvas.rowHeight + canvas.layoutConfig.padding;
        // A width narrower than two cells would give 0 columns, so 2 are used instead to keep the
        // modulo and division below valid.
        if (numCols == 0) {
            numCols = 2;
        }
        int colWidth = (canvas.screenConfig.width - (canvas.layoutConfig.padding << 1))
                / numCols;
        // Row step spreads the free height evenly over the rows that fit; e.g. 240 px free with
        // rowHeight 60 and padding 4 gives 3 rows and a step of 80.
        int rowHeight = (canvas.screenConfig.height - startY - endY)
                / visibleRows;

        // Clip to the band between header and bottom margin so scrolled rows do not paint over the
        // tabs or soft keys.
        g.setClip(0, canvas.headerHeight + canvas.layoutConfig.padding, canvas.screenConfig.width,
                canvas.screenConfig.height
                        - (canvas.headerHeight + canvas.layoutConfig.padding)
                        - (canvas.bottomMargin + canvas.layoutConfig.padding));

        for (int i = 0; i < canvas.list.length; i++) {
            // Every numCols items start a new row; the first item stays on the start row.
            if (i > 0 && i % numCols == 0) {
                startY += rowHeight;
            }
            // Frame is centred on the cover by subtracting half the size difference between frame
            // and cell on each axis, and is drawn before the cover so the cover stays on top.
            if (i == canvas.selectedIndex) {
                selectedItem = canvas.list[i];
                g.drawImage(
                        canvas.selectFrame,
                        i % numCols * (colPadding + canvas.cellSize) + colPadding
                                - (canvas.selectFrame.getWidth() - canvas.cellSize) / 2,
                        startY - (canvas.selectFrame.getHeight() - canvas.rowHeight) / 2,
                        Graphics.TOP | Graphics.LEFT);
            }
            // The neighbours' Y values let the up and down keys tell whether the next move leaves
            // the visible band.
            if (i == canvas.selectedIndex - 1) {
                prevItemY = startY;
            }
            if (i == canvas.selectedIndex + 1) {
                nextItemY = startY;
            }
            // Stored position follows the colWidth grid from the left padding, while the cover
            // itself is drawn at the gap-based x.
            canvas.list[i].posX = canvas.layoutConfig.padding + i % numCols * colWidth;
            canvas.list[i].posY = startY;
            g.drawImage(canvas.list[i].coverImage, i % numCols
                    * (colPadding + canvas.cellSize) + colPadding, startY,
                    Graphics.TOP | Graphics.LEFT);
        }
        // Restore the full-screen clip so later painting in the same frame is not cut off.
        g.setClip(0, 0, canvas.screenConfig.width, canvas.screenConfig.height);
        System.gc();
    }

    /**
     * Draws the recommended groups one under another: a heading image, or the group name in
     * brackets, then that group's covers in rows. The selection index counts only covers actually
     * drawn, across all groups, through col and totalDrawn. Returns when there are no groups.
     */
    public final void drawRecommended(Graphics g) {
        if (canvas.screenConfig.recommended.items == null
                || canvas.screenConfig.recommended.items.length == 0) {
            return;
        }
        int currentY = canvas.headerHeight + canvas.layoutConfig.padding + canvas.scrollOffset;
        int bottomLimit = canvas.bottomMargin + canvas.layoutConfig.padding;
        int numCols = canvas.screenConfig.width / canvas.cellSize;
        int colPadding;

        if (canvas.screenConfig.width % canvas.cellSize == 0) {
            numCols--;
            colPadding = canvas.cellSize / (numCols + 1);
        } else {
            colPadding = canvas.screenConfig.width % canvas.cellSize / (numCols + 1);
        }

        int totalDrawn = 0;
        g.setColor(canvas.layoutConfig.sectionLabelColor);
        g.setClip(0, canvas.headerHeight + canvas.layoutConfig.padding, canvas.screenConfig.width,
                canvas.screenConfig.height
                        - (canvas.headerHeight + canvas.layoutConfig.padding)
                        - (canvas.bottomMargin + canvas.layoutConfig.padding));
        // Walks the first recommended.count groups; currentY carries on from one group to the
        // next, so the whole page scrolls as one.
        for (int group = 0; group < canvas.screenConfig.recommended.count; group++) {
            // A heading image sets the gap below the heading by its height; otherwise the
            // bracketed name takes one font line.
            if (canvas.screenConfig.recommended.items[group].image != null) {
                g.drawImage(canvas.screenConfig.recommended.items[group].image,
                        canvas.layoutConfig.padding, currentY, Graphics.TOP | Graphics.LEFT);
                currentY += canvas.screenConfig.recommended.items[group].image.getHeight()
                        + canvas.layoutConfig.padding;
            } else {
                g.drawString("[" + canvas.screenConfig.recommended.items[group].name
                        + "]", canvas.layoutConfig.padding, currentY, Graphics.TOP | Graphics.LEFT);
                currentY += font.getHeight() + canvas.layoutConfig.padding;
            }
            int col = 0;

            // col counts covers drawn in this group and sets the column, so items that are skipped
            // leave no hole in the grid.
            for (int i = 0; i < canvas.screenConfig.recommended.items[group].papers.count; i++) {
                if (col > 0 && col % numCols == 0) {
                    currentY += canvas.rowHeight + canvas.layoutConfig.padding;
                }
                int posX = col % numCols * (colPadding + canvas.cellSize) + colPadding;

                // Only items with a cover get a position and can be selected.
                if (canvas.screenConfig.recommended.items[group].papers.items[i].coverImage != null) {
                    canvas.screenConfig.recommended.items[group].papers.items[i].posX = posX;
                    canvas.screenConfig.recommended.items[group].papers.items[i].posY = currentY;
                    // Global index = covers drawn in earlier groups plus this group's column
                    // count, the same counting handlePointer uses for this tab.
                    if (col + totalDrawn == canvas.selectedIndex) {
                        selectedItem = canvas.screenConfig.recommended.items[group].papers.items[i];
                        g.drawImage(canvas.selectFrame, posX
                                - (canvas.selectFrame.getWidth() - canvas.cellSize) / 2,
                                currentY
                                        - (canvas.selectFrame.getHeight() - canvas.rowHeight) / 2,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    if (col + totalDrawn == canvas.selectedIndex - 1) {
                        prevItemY = currentY;
                    }
                    if (col + totalDrawn == canvas.selectedIndex + 1) {
                        nextItemY = currentY;
                    }
                    // Stops this group's items once the row starts below the visible band; the
                    // loop goes on with the next group's heading.
                    if (currentY > canvas.screenConfig.height - bottomLimit) {
                        break;
                    }
                    // A cover is drawn and counted only when the item has an icon name, the
                    // group's form is "icon" and the cover is loaded.
                    if (canvas.screenConfig.recommended.items[group].papers.items[i].iconName != null
                            && canvas.screenConfig.recommended.items[group].form.equals("icon")
                            && canvas.screenConfig.recommended.items[group].papers.items[i].coverImage != null) {
                        g.drawImage(
                                canvas.screenConfig.recommended.items[group].papers.items[i].coverImage,
                                posX, currentY, Graphics.TOP | Graphics.LEFT);
                        col++;
                    }
                }
            }
            // After a group, move down by one row plus double padding to get past its last row.
            currentY += canvas.rowHeight + (canvas.layoutConfig.padding << 1);
            // Adds this group's drawn count so the next group's indices carry on where this one
            // stopped.
            totalDrawn += col;
        }
        g.setClip(0, 0, canvas.screenConfig.width, canvas.screenConfig.height);
        System.gc();
    }

    /**
     * Draws canvas.data.localPapers as a cover grid using the same column rule as drawPaperGrid,
     * skipping items without a cover and stopping at the first row that starts below the visible
     * band.
     */
    public final void drawCatalogGroups(Graphics g) {
        if (canvas.data.localPapers == null) {
            return;
        }
        int endY = canvas.bottomMargin + canvas.layoutConfig.padding;
        int numCols = canvas.screenConfig.width / canvas.cellSize;
        int colPadding;

        if (canvas.screenConfig.width % canvas.cellSize == 0) {
            numCols--;
            colPadding = canvas.cellSize / (numCols + 1);
        } else {
            colPadding = canvas.screenConfig.width % canvas.cellSize / (numCols + 1);
        }
        // Reused in two roles: first half the frame's extra height, which moves the first row
        // down, then the number of rows that fit.
        int rowPadding = (canvas.selectFrame.getHeight() - canvas.rowHeight) / 2;
        int startY = rowPadding + canvas.headerHeight + canvas.layoutConfig.padding + canvas.scrollOffset;

        rowPadding = canvas.screenConfig.height - startY - endY;
        rowPadding /= canvas.rowHeight + canvas.layoutConfig.padding;

        g.setClip(0, canvas.headerHeight + canvas.layoutConfig.padding, canvas.screenConfig.width,
                canvas.screenConfig.height
                        - (canvas.headerHeight + canvas.layoutConfig.padding)
                        - (canvas.bottomMargin + canvas.layoutConfig.padding));

        if (numCols == 0) {
            numCols = 2;
        }

        int colWidth = (canvas.screenConfig.width - (canvas.layoutConfig.padding << 1))
                / numCols;
        // Row step spreads the free height over the rows that fit, as in drawPaperGrid.
        int rowHeight = (canvas.screenConfig.height - startY - endY)
                / rowPadding;

        for (int i = 0; i < canvas.data.localPapers.length; i++) {
            if (i > 0 && i % numCols == 0) {
                startY += rowHeight;
            }
            // Items without a cover keep their slot in the grid, since the index i still sets row
            // and column, but they are neither drawn nor selectable.
            if (canvas.data.localPapers[i].coverImage != null) {
                if (i == canvas.selectedIndex) {
                    selectedItem = canvas.data.localPapers[i];
                    g.drawImage(
                            canvas.selectFrame,
                            i % numCols * (colPadding + canvas.cellSize) + colPadding
                                    - (canvas.selectFrame.getWidth() - canvas.cellSize) / 2,
                            startY
                                    - (canvas.selectFrame.getHeight() - canvas.rowHeight) / 2,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (i == canvas.selectedIndex - 1) {
                    prevItemY = startY;
                }
                if (i == canvas.selectedIndex + 1) {
                    nextItemY = startY;
                }
                // Once a row starts below the band, nothing further can be seen, so the loop stops
                // and later items keep their old positions.
                if (startY > canvas.screenConfig.height - endY) {
                    break;
                }
                // Stored x starts 4 px from the left on the colWidth grid; handlePointer tests
                // taps on this tab against these stored positions.
                canvas.data.localPapers[i].posX = 4 + i % numCols * colWidth;
                canvas.data.localPapers[i].posY = startY;
                g.drawImage(canvas.data.localPapers[i].coverImage, i % numCols
                        * (colPadding + canvas.cellSize) + colPadding, startY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, canvas.screenConfig.width, canvas.screenConfig.height);
        System.gc();
    }

    /**
     * Draws each non-empty category with a heading and its papers in cover rows, setting positions
     * for every item it reaches and the frame over the selected cover. Unlike drawRecommended,
     * each category adds its full size to the running index, drawn or not.
     */
    public final void drawCatalogItems(Graphics g) {
        int currentY = canvas.headerHeight + canvas.layoutConfig.padding + canvas.scrollOffset;
        int bottomLimit = canvas.bottomMargin + canvas.layoutConfig.padding;
        int numCols = canvas.screenConfig.width / canvas.cellSize;
        int colPadding;

        if (canvas.screenConfig.width % canvas.cellSize == 0) {
            numCols--;
            colPadding = canvas.cellSize / (numCols + 1);
        } else {
            colPadding = canvas.screenConfig.width % canvas.cellSize / (numCols + 1);
        }
        int totalDrawn = 0;

        g.setClip(0, canvas.headerHeight + canvas.layoutConfig.padding, canvas.screenConfig.width,
                canvas.screenConfig.height
                        - (canvas.headerHeight + canvas.layoutConfig.padding)
                        - (canvas.bottomMargin + canvas.layoutConfig.padding));
        g.setColor(canvas.layoutConfig.sectionLabelColor);

        for (int group = 0; group < canvas.data.categoryCount; group++) {
            // Empty categories get no heading and add nothing to the index.
            if (canvas.data.categories[group].papers.size() != 0) {
                if (canvas.data.categories[group].image != null) {
                    g.drawImage(canvas.data.categories[group].image,
                            canvas.layoutConfig.padding, currentY, Graphics.TOP
                                    | Graphics.LEFT);
                    currentY += canvas.data.categories[group].image.getHeight()
                            + canvas.layoutConfig.padding;
                } else {
                    g.drawString(
                            "[" + canvas.data.categories[group].name + "]",
                            canvas.layoutConfig.padding, currentY, Graphics.TOP
                                    | Graphics.LEFT);
                    currentY += font.getHeight() + canvas.layoutConfig.padding;
                }
                for (int i = 0; i < canvas.data.categories[group].papers.size(); i++) {
                    // A new row begins every numCols items within the category; the heading
                    // already moved currentY below itself.
                    if (i != 0 && i % numCols == 0) {
                        currentY += canvas.rowHeight + canvas.layoutConfig.padding;
                    }
                    // Same gap-based x as the other grids; the stored posX and posY below are what
                    // handlePointer's category case tests taps against.
                    int posX = i % numCols * (colPadding + canvas.cellSize) + colPadding;

                    ((NewsPaper) canvas.data.categories[group].papers.elementAt(i)).posX = posX;
                    ((NewsPaper) canvas.data.categories[group].papers.elementAt(i)).posY = currentY;
                    // Index across categories is the item's place in its category plus the sizes
                    // of the earlier non-empty ones.
                    if (i + totalDrawn == canvas.selectedIndex - 1) {
                        prevItemY = currentY;
                    }
                    if (i + totalDrawn == canvas.selectedIndex + 1) {
                        nextItemY = currentY;
                    }
                    // Positions of the item that crosses the bottom are still stored before the
                    // loop stops.
                    if (currentY > canvas.screenConfig.height - bottomLimit) {
                        break;
                    }
                    // Only icon-form categories with a named, loaded cover draw the cover and can
                    // show the frame.
                    if (((NewsPaper) canvas.data.categories[group].papers.elementAt(i)).iconName != null
                            && canvas.data.categories[group].form.equals("icon")
                            && ((NewsPaper) canvas.data.categories[group].papers.elementAt(i)).coverImage != null) {
                        g.drawImage(
                                ((NewsPaper) canvas.data.categories[group].papers.elementAt(i)).coverImage,
                                posX, currentY, Graphics.TOP | Graphics.LEFT);
                        // The frame is drawn after the cover here, so it lies on top of it.
                        if (i + totalDrawn == canvas.selectedIndex) {
                            selectedItem = (NewsPaper) canvas.data.categories[group].papers.elementAt(i);
                            g.drawImage(canvas.selectFrame, posX
                                    - (canvas.selectFrame.getWidth() - canvas.cellSize) / 2,
                                    currentY
                                            - (canvas.selectFrame.getHeight() - canvas.rowHeight) / 2,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                currentY += canvas.rowHeight + (canvas.layoutConfig.padding << 1);
                // Adds the whole category size, not just the drawn covers, to match the offset
                // handlePointer adds per category.
                totalDrawn += canvas.data.categories[group].papers.size();
            }
        }
        g.setClip(0, 0, canvas.screenConfig.width, canvas.screenConfig.height);
        System.gc();
    }

    /**
     * Key handler for the tab screens. The fire key opens the selected paper, the tab keys move
     * between tabs and record a statistic, and up/down move the selection, scrolling and paging as
     * needed. It relies on the draw methods having set selectedItem, prevItemY and nextItemY in
     * the last paint.
     */
    public final void keyPressedColumn(int keyCode) {
        switch (keyCode) {
        // Fire opens selectedItem from the grid states 5, 6, 7, 8 and from search results (20);
        // other states ignore it.
        case -5:
            switch (canvas.state) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 20:
                if (null != selectedItem) {
                    new StringBuffer().append("报纸名字").append(selectedItem.paperName).append("\n")
                            .append(selectedItem.status);
                    // Saves the current screen and its previous state so state 25 can return to
                    // them through canvas.restoreState.
                    canvas.homeTab = canvas.state;
                    canvas.savedPrevState = canvas.prevState;
                    // Switches to state 25 and repaints before the request starts, so that screen
                    // shows while the paper loads.
                    canvas.setAppState((byte) 25);
                    canvas.repaint();
                    // paperKey names the paper for the request that resetAndRequestPaper sends.
                    canvas.screenConfig.paperKey = selectedItem.itemId;
                    if (canvas.storage == null) {
                        canvas.storage = new LocalStorage();
                    }
                    // Stored versions for this paper are copied onto the item when present;
                    // info[0] is the paper version and info[1] the header version.
                    String[] info = canvas.storage.loadPaperInfo(selectedItem.itemId);
                    if (info != null && info.length > 0) {
                        selectedItem.paperVersion = info[0];
                        selectedItem.headerVersion = info[1];
                    }
                    // versions of the paper chosen before must not be sent with this one
                    canvas.screenConfig.paperVersion = canvas.screenConfig.paperVersionHeader = null;
                    // A version is sent only if it is non-null, non-empty and not the literal text
                    // "null", which stored values may hold.
                    if (selectedItem.paperVersion != null && !selectedItem.paperVersion.equals("null")
                            && selectedItem.paperVersion.length() > 0) {
                        canvas.screenConfig.paperVersion = selectedItem.paperVersion;
                    }
                    if (selectedItem.headerVersion != null && !selectedItem.headerVersion.equals("null")
                            && selectedItem.headerVersion.length() > 0) {
                        canvas.screenConfig.paperVersionHeader = selectedItem.headerVersion;
                    }
                    AppLogger.log(6, "INFOR", "in keyPressedColumnOK, freeMemory is : "
                            + Runtime.getRuntime().freeMemory() / 1024L);
                    canvas.httpHandler.resetAndRequestPaper();
                }
                break;
            default:
                break;
            }
            return;
        // In search results (state 20) the tab keys do nothing; elsewhere -4 steps to the next tab
        // and wraps to 0 after the last.
        case -4:
            if (canvas.state == 20)
                return;
            canvas.tabIndex++;
            if (canvas.tabIndex > Constants.tabNames.length - 1) {
                canvas.tabIndex = 0;
            }
            break;
        case -3:
            if (canvas.state == 20)
                return;
            // -3 steps back and wraps from 0 to the last tab.
            canvas.tabIndex--;
            if (canvas.tabIndex < 0) {
                canvas.tabIndex = Constants.tabNames.length - 1;
            }
            break;
        // Down stops at the last item, itemCount - 1, and returns without repainting.
        case -2:
            if (canvas.selectedIndex + 1 > canvas.itemCount - 1)
                return;
            canvas.selectedIndex++;
            // If the row after the new selection would reach the bottom margin, the view scrolls
            // up by one row plus margin and double padding.
            if (nextItemY + canvas.rowHeight >= canvas.screenConfig.height - canvas.bottomMargin) {
                canvas.scrollOffset -= canvas.rowHeight + canvas.bottomMargin + (canvas.layoutConfig.padding << 1);
            }
            // Moves to the next page once the selection passes pageNumber * pageSize; while
            // pageSize is 0 this test holds for every index, so each down press raises pageNumber.
            if (canvas.selectedIndex + 1 > canvas.pageNumber * pageSize) {
                canvas.pageNumber++;
            }
            break;
        case -1:
            if (canvas.selectedIndex - 1 < 0)
                return;
            canvas.selectedIndex--;
            // Reaching the first item while its neighbour row is still visible returns early, with
            // no scroll and no repaint.
            if (canvas.selectedIndex == 0 && prevItemY >= canvas.headerHeight + canvas.layoutConfig.padding)
                return;
            // The row above is hidden under the header, so the view scrolls down by the same
            // amount a down move scrolls up.
            if (prevItemY < canvas.headerHeight + canvas.layoutConfig.padding) {
                canvas.scrollOffset += canvas.rowHeight + canvas.bottomMargin + (canvas.layoutConfig.padding << 1);
            }
            if (canvas.pageNumber < 1) {
                canvas.pageNumber = 1;
            }
            // Page is derived again from the index; e.g. pageSize 8 and index 9 give page 2. The
            // guard avoids division by zero before search results have been painted.
            if (pageSize != 0) {
                canvas.pageNumber = canvas.selectedIndex / pageSize + 1;
            }
            break;
        }
        // A tab change ends the current statistics record and starts a new one with the tab's
        // screen code before switching state.
        if (keyCode == -3 || keyCode == -4) {
            canvas.statCollector.buildRecord();
            switch (canvas.tabIndex) {
            case 0:
                canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                canvas.statCollector.stat.screen = "3";
                canvas.setAppState((byte) 8);
                break;
            case 1:
                canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                canvas.statCollector.stat.screen = "2";
                canvas.setAppState((byte) 6);
                break;
            case 2:
                canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                canvas.statCollector.stat.screen = "1";
                // The local tab opens the province picker (23) only when the located city, located
                // province and chosen province are all empty, null or the text "null"; otherwise
                // it shows the local papers (5).
                if (((canvas.screenConfig.location.city == null || canvas.screenConfig.location.city.equals("null") || canvas.screenConfig.location.city.trim().length() <= 0) && (canvas.screenConfig.location.province == null || canvas.screenConfig.location.province.equals("null") || canvas.screenConfig.location.province.trim().length() <= 0))
                        && (canvas.screenConfig.selectedProvince == null || canvas.screenConfig.selectedProvince.equals("null") || canvas.screenConfig.selectedProvince.trim().length() <= 0)) {
                    canvas.setAppState((byte) 23);
                } else {
                    canvas.setAppState((byte) 5);
                }
                break;
            case 3:
                canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                canvas.statCollector.stat.screen = "4";
                canvas.setAppState((byte) 7);
                break;
            }
        }
        // Repaint so the next paint draws the new selection or tab and refreshes the neighbour Y
        // values.
        canvas.repaint();
    }

    /**
     * Draws the province picker: a prompt wrapped character by character, then the current page of
     * Constants.provinces in a grid with the selected name highlighted. Saves the grid geometry to
     * the fields handlePointer and keyPressedProvince use.
     */
    public final void drawProvinces(Graphics g) {
        g.setColor(0x000000);
        font = Constants.boldFont;
        g.setFont(font);
        int currentY = canvas.headerHeight + canvas.layoutConfig.padding + canvas.scrollOffset;
        // Columns fit a two-character name plus margin into the width minus both margins; e.g.
        // width 240, margin 10 and a 24 px name give 220 / 34 = 6. At least one column is kept.
        gridCols = (canvas.screenConfig.width - (canvas.layoutConfig.gridMargin << 1)) / (font.stringWidth("省份") + canvas.layoutConfig.gridMargin);
        if (gridCols == 0) {
            gridCols = 1;
        }
        int colWidth = (canvas.screenConfig.width - (canvas.layoutConfig.gridMargin << 1)) / gridCols;
        int currentX = canvas.layoutConfig.gridMargin;

        // The prompt is wrapped by hand, breaking before any character that would pass the right
        // margin.
        for (int i = 0; i < "请选择您所在的城市以便查看本地的手机报纸：".length(); i++) {
            char ch = "请选择您所在的城市以便查看本地的手机报纸：".charAt(i);
            if (currentX + font.charWidth(ch) > canvas.screenConfig.width - (canvas.layoutConfig.gridMargin << 1)) {
                currentX = canvas.layoutConfig.gridMargin;
                currentY += font.getHeight();
            }
            g.drawChar(ch, currentX, currentY, Graphics.TOP | Graphics.LEFT);
            currentX += font.charWidth(ch);
        }
        // Leaves one line plus double padding between the prompt and the grid.
        currentY += font.getHeight() + (canvas.layoutConfig.padding << 1);

        int originX = canvas.layoutConfig.gridMargin;
        int originY = currentY;
        int totalCols = gridCols;
        int rowHeight = font.getHeight() + canvas.layoutConfig.padding;

        // Saved for tap hit testing; cellHeight is one font line plus padding.
        gridLeft = originX;
        gridTop = originY;
        cellWidth = colWidth;
        cellHeight = rowHeight;
        // Rows per page are those that fit between the grid top and the bottom margin; together
        // with gridCols they give the page size.
        gridRows = (canvas.screenConfig.height - gridTop - canvas.bottomMargin) / cellHeight;

        int rowIndex = 1;

        // Starts at the first province of the current page; e.g. 6 columns, 5 rows and page 2
        // start at index 30.
        for (int index = (canvas.pageNumber - 1) * (gridCols * gridRows); index < Constants.provinces.length; index++) {
            if (index > 0 && index % totalCols == 0) {
                originY += font.getHeight() + canvas.layoutConfig.padding;
                rowIndex++;
                // On a later page the first index is a multiple of the column count and would add
                // a row; that step is undone so the page starts on the grid's top row.
                if (canvas.pageNumber > 1 && index == (canvas.pageNumber - 1) * (gridCols * gridRows)) {
                    originY -= font.getHeight() + canvas.layoutConfig.padding;
                    rowIndex--;
                }
                // Drawing stops once the row count passes the rows that fit on a page.
                if (rowIndex > gridRows) {
                    return;
                }
            }
            // Highlight box is sized to the name's width and height, plus the layout's offsets and
            // extra size.
            if (index == canvas.selectedIndex) {
                g.setColor(canvas.layoutConfig.highlightColor);
                g.fillRect(canvas.layoutConfig.gridMargin + index % totalCols * colWidth
                        + canvas.layoutConfig.highlightOffsetX,
                        originY + canvas.layoutConfig.highlightOffsetY,
                        font.stringWidth(Constants.provinces[index])
                                + canvas.layoutConfig.highlightExtraWidth, font.getHeight()
                                + canvas.layoutConfig.highlightExtraHeight);
            }
            g.setColor(0x000000);
            g.drawString(Constants.provinces[index], originX + index % totalCols
                    * colWidth, originY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Key handler for the province picker: fire saves the chosen province and opens the local
     * papers, the tab keys use keyPressedColumn, and up/down move the selection and keep
     * pageNumber on the page that holds it.
     */
    public final void keyPressedProvince(int keyCode) {
        switch (keyCode) {
        case -5:
            // Saves the selection with the user settings before showing the local papers (state
            // 5).
            canvas.screenConfig.selectedProvince = Constants.provinces[canvas.selectedIndex];
            new StringBuffer().append("您选择了").append(canvas.screenConfig.selectedProvince);
            canvas.storage.saveUser(canvas.screenConfig);
            canvas.setAppState((byte) 5);
            break;
        // Delegates so tab switching and its statistics work the same as on the grid tabs.
        case -4:
            keyPressedColumn(-4);
            return;
        case -3:
            keyPressedColumn(-3);
            return;
        case -2:
            // The index stops at itemCount - 1, but the page check below still runs.
            if (canvas.selectedIndex + 1 <= canvas.itemCount - 1) {
                canvas.selectedIndex++;
            }
            // Page size here is gridCols * gridRows from the last drawProvinces; passing the page
            // end moves to the next page.
            if (canvas.selectedIndex + 1 > canvas.pageNumber * (gridCols * gridRows)) {
                canvas.pageNumber++;
                return;
            }
            break;
        case -1:
            if (canvas.selectedIndex - 1 >= 0) {
                canvas.selectedIndex--;
            }
            if (canvas.pageNumber < 1) {
                canvas.pageNumber = 1;
            }
            // Page from index; e.g. 30 per page and index 29 gives page 1, index 30 gives page 2.
            canvas.pageNumber = canvas.selectedIndex / (gridCols * gridRows) + 1;
            return;
        }
    }

    /**
     * Draws the search results as a numbered list under a title and a rule line, one page at a
     * time, highlighting the selected row and saving each row's position for taps. Sets pageSize
     * for the paging in keyPressedColumn.
     */
    public final void drawSearchResults(Graphics g) {
        g.setFont(Constants.plainFont);
        g.setColor(canvas.layoutConfig.searchRstTextRgb);
        g.drawString("搜索报纸", (canvas.screenConfig.width - font.stringWidth("搜索报纸"))
                / 2, (canvas.headerHeight - font.getHeight()) / 2, Graphics.TOP
                | Graphics.LEFT);
        g.drawLine(0, canvas.headerHeight + canvas.layoutConfig.headerLineOffset, canvas.screenConfig.width, canvas.headerHeight
                + canvas.layoutConfig.headerLineOffset);
        // Clip starts one pixel below the rule line so scrolled rows cannot cover it.
        g.setClip(0, canvas.headerHeight + canvas.layoutConfig.headerLineOffset + 1,
                canvas.screenConfig.width,
                canvas.screenConfig.height - canvas.bottomMargin
                        - canvas.layoutConfig.padding);
        int currentY = canvas.headerHeight + canvas.layoutConfig.headerLineOffset
                + canvas.layoutConfig.padding;
        int currentX = canvas.layoutConfig.gridMargin;
        int bottomLimit = canvas.bottomMargin + canvas.layoutConfig.padding;

        // Rows per page = free height between the rule area and the bottom margin divided by one
        // line plus padding.
        pageSize = (canvas.screenConfig.height - (canvas.headerHeight
                + canvas.layoutConfig.headerLineOffset + canvas.layoutConfig.padding) - bottomLimit)
                / (font.getHeight() + canvas.layoutConfig.padding);

        // Starts at the first row of the current page; rows past the band end the loop at the
        // height check.
        for (int i = (canvas.pageNumber - 1) * pageSize; i < canvas.searchResults
                .size(); i++) {
            ((NewsPaper) canvas.searchResults.elementAt(i)).posX = currentX;
            ((NewsPaper) canvas.searchResults.elementAt(i)).posY = currentY;
            if (i == canvas.selectedIndex) {
                selectedItem = (NewsPaper) canvas.searchResults.elementAt(i);
                g.setColor(canvas.layoutConfig.highlightColor);
                // Highlight width measures the number and name together, the same text drawn
                // below.
                g.fillRect(canvas.layoutConfig.gridMargin
                        + canvas.layoutConfig.highlightOffsetX, currentY
                        + canvas.layoutConfig.highlightOffsetY, font.stringWidth((i + 1)
                        + ((NewsPaper) canvas.searchResults.elementAt(i)).paperName)
                        + canvas.layoutConfig.highlightExtraWidth, font.getHeight()
                        + canvas.layoutConfig.highlightExtraHeight);
            }
            g.setColor(0x000000);
            if (currentY > canvas.screenConfig.height - bottomLimit)
                break;
            if (((NewsPaper) canvas.searchResults.elementAt(i)).paperName != null) {
                // Number and name are joined with no separator, e.g. "3" followed by the name.
                g.drawString((i + 1) + ((NewsPaper) canvas.searchResults.elementAt(i)).paperName,
                        canvas.layoutConfig.gridMargin, currentY, Graphics.TOP
                                | Graphics.LEFT);
            }
            currentY += font.getHeight() + canvas.layoutConfig.padding;
        }
        g.setClip(0, 0, canvas.screenConfig.width, canvas.screenConfig.height);
    }

    /**
     * Draws the phone-number entry screen: logo at the top, an optional keypad image above the
     * bottom margin, the layout's notice text, and an input box with a blinking cursor. Shows a
     * sending box while TextMessageSender is in state 4.
     */
    public final void drawPhoneInput(Graphics g) {
        g.drawImage(canvas.logoImage,
                (canvas.screenConfig.width - canvas.logoImage.getWidth()) / 2, 0,
                Graphics.TOP | Graphics.LEFT);
        if (canvas.bottomImage != null) {
            g.drawImage(
                    canvas.bottomImage,
                    (canvas.screenConfig.width - canvas.bottomImage.getWidth()) / 2,
                    (canvas.screenConfig.height - canvas.bottomImage.getHeight())
                            - canvas.bottomMargin, Graphics.TOP | Graphics.LEFT);
        }
        g.setFont(Constants.plainFont);
        g.setColor(canvas.layoutConfig.recomTextRgb);

        int noticeY = canvas.logoImage.getHeight() + canvas.layoutConfig.padding;
        // drawWrappedText returns the Y below the last notice line, which places the input box.
        noticeY = drawWrappedText(g, canvas.layoutConfig.recomText, canvas.layoutConfig.recomTextXStart, noticeY,
                canvas.screenConfig.width + canvas.layoutConfig.recomTextXOffset, canvas.screenConfig.height, font);

        g.setColor(canvas.layoutConfig.recomBoxRgb);
        g.fillRect((canvas.screenConfig.width - canvas.layoutConfig.recomBoxWidth) / 2, (noticeY + canvas.layoutConfig.padding),
                canvas.layoutConfig.recomBoxWidth, (font.getHeight() + canvas.layoutConfig.padding * canvas.layoutConfig.spaceMulti2));
        g.setColor(canvas.layoutConfig.recomMdnRgb);
        // The trailing underscore shows on even frames only, which makes the cursor blink as
        // frameIndex advances.
        if (canvas.frameIndex % 2 == 0) {
            g.drawString(canvas.phoneNumberBuffer.toString() + "_", (canvas.screenConfig.width - canvas.layoutConfig.recomBoxWidth) / 2, (noticeY
                    + canvas.layoutConfig.padding), Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(canvas.phoneNumberBuffer.toString(), (canvas.screenConfig.width - canvas.layoutConfig.recomBoxWidth)
                    / 2, (noticeY + canvas.layoutConfig.padding), Graphics.TOP | Graphics.LEFT);
        }
        // Fixed 145 x 80 box centred on screen; the local dialogX and dialogY are separate from
        // the fields used for tap testing.
        if (TextMessageSender.state == 4) {
            int dialogX = (canvas.screenConfig.width - 145) / 2;
            int dialogY = (canvas.screenConfig.height - 80) / 2;
            g.setColor(canvas.layoutConfig.dialogBoxBakRgb);
            g.fillRect(dialogX, dialogY, 145, 80);
            g.setColor(canvas.layoutConfig.dialogBorderColor);
            g.drawRect(dialogX, dialogY, 145, 80);
            g.setColor(canvas.layoutConfig.dialogTextColor);
            g.drawString("发送中", (canvas.screenConfig.width - font.stringWidth("发送中")) / 2, (canvas.screenConfig.height / 2) - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Edits canvas.phoneNumberBuffer: -8 removes the last character, and digit keys add their
     * digit. Other codes, including the KEY_POUND that handlePointer passes when a tap misses the
     * keypad, do nothing.
     */
    public final void keyPressedPhoneInput(int keyCode) {
        switch (keyCode) {
        case -8:
            if (canvas.phoneNumberBuffer.length() > 0) {
                canvas.phoneNumberBuffer.deleteCharAt(canvas.phoneNumberBuffer.length() - 1);
            }
            break;
        case Canvas.KEY_NUM1:
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM3:
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM5:
        case Canvas.KEY_NUM6:
        case Canvas.KEY_NUM7:
        case Canvas.KEY_NUM8:
        case Canvas.KEY_NUM9:
        case Canvas.KEY_NUM0:
            // Appends only while the trimmed text has 10 or fewer characters, so at most 11 digits
            // are entered.
            if (canvas.phoneNumberBuffer.toString().trim().length() <= 10) {
                // KEY_NUM0 to KEY_NUM9 are consecutive codes, so the difference is the digit value
                // 0 to 9.
                canvas.phoneNumberBuffer.append(keyCode - Canvas.KEY_NUM0);
                return;
            }
            break;
        }
    }

    /**
     * Draws the help screen: background, title bar and title, then the window of
     * canvas.wrappedLines from listStart, at most pageLines lines.
     */
    public final void drawHelp(Graphics g) {
        g.setColor(canvas.layoutConfig.backgroundColor);
        g.fillRect(0, 0, canvas.screenConfig.width, canvas.screenConfig.height);
        int i = 0;
        int y = 5 + canvas.layoutConfig.titleBarHeight;

        g.setColor(canvas.layoutConfig.titleBarColor);
        g.fillRect(0, 0, canvas.screenConfig.width, canvas.layoutConfig.titleBarHeight);
        g.setColor(canvas.layoutConfig.textColor);
        this.font = Constants.plainFont;
        g.setFont(this.font);
        g.drawString("帮  助", (canvas.screenConfig.width / 2 - this.font.stringWidth("帮  助") / 2), ((canvas.layoutConfig.titleBarHeight - this.font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
        // Characters per line from the width less two margins; x centres that many characters.
        // E.g. width 240, margin 8 and 12 px characters give 18 characters and x = 12.
        int numChars = (canvas.screenConfig.width - (canvas.layoutConfig.spaceMulti2 << 1)) / this.font.stringWidth("试");
        int x = (canvas.screenConfig.width - this.font.stringWidth("试") * numChars) / 2;

        // Shows at most pageLines lines from listStart; keyPressedTextList moves listStart.
        for (i = canvas.listStart; i < canvas.wrappedLines.size() && i < canvas.listStart + canvas.pageLines; i++) {
            g.setColor(canvas.layoutConfig.textColor);
            g.drawString(canvas.wrappedLines.elementAt(i) + "", x, y, Graphics.TOP | Graphics.LEFT);
            y += this.font.getHeight() + canvas.layoutConfig.lineSpacing;
        }
    }

    /**
     * Draws the about screen the same way as drawHelp, with the title in the bold font and the
     * body in the plain font.
     */
    public final void drawAbout(Graphics g) {
        g.setColor(canvas.layoutConfig.backgroundColor);
        g.fillRect(0, 0, canvas.screenConfig.width, canvas.screenConfig.height);
        int i = 0;
        int y = 5 + canvas.layoutConfig.titleBarHeight;

        g.setColor(canvas.layoutConfig.titleBarColor);
        g.fillRect(0, 0, canvas.screenConfig.width, canvas.layoutConfig.titleBarHeight);
        g.setColor(canvas.layoutConfig.textColor);
        g.setFont(Constants.boldFont);
        g.drawString("关  于", (canvas.screenConfig.width / 2 - Constants.boldFont.stringWidth("关 于") / 2), ((canvas.layoutConfig.titleBarHeight - this.font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
        g.setColor(canvas.layoutConfig.textColor);
        this.font = Constants.plainFont;
        int numChars = (canvas.screenConfig.width - (canvas.layoutConfig.spaceMulti2 << 1)) / this.font.stringWidth("试");
        int x = (canvas.screenConfig.width - this.font.stringWidth("试") * numChars) / 2;

        for (i = canvas.listStart; i < canvas.wrappedLines.size() && i < canvas.listStart + canvas.pageLines; i++) {
            g.setFont(this.font);
            g.drawString(canvas.wrappedLines.elementAt(i) + "", x, y, Graphics.TOP | Graphics.LEFT);
            y += this.font.getHeight() + canvas.layoutConfig.lineSpacing;
        }
    }

    /**
     * Scrolls the help or about text by one line, keeping the window inside canvas.wrappedLines.
     */
    public final void keyPressedTextList(int keyCode) {
        switch (keyCode) {
        case -2:
            canvas.listStart++;
            // A step that would push the window's end past the last line is undone, so the last
            // page stays full.
            if (canvas.listStart + canvas.pageLines > canvas.wrappedLines.size()) {
                canvas.listStart--;
            }
            break;
        case -1:
            canvas.listStart--;
            if (canvas.listStart < 0) {
                canvas.listStart = 0;
                return;
            }
            break;
        }
    }

    /**
     * Draws the settings screen: background and optional header image, the auto-update label, and
     * when toggle images are loaded, the two toggles around the current on/off value and a note.
     * Saves the toggle positions for taps.
     */
    public final void drawSettings(Graphics g) {
        g.setColor(canvas.layoutConfig.backgroundColor);
        g.fillRect(0, 0, canvas.screenConfig.width, canvas.screenConfig.height);
        g.drawImage(canvas.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        int i = 0;
        int y = 0;

        // The header image raises the label's Y by its height.
        if (canvas.swImage != null) {
            y += canvas.swImage.getHeight();
            g.drawImage(canvas.swImage, 0, i, Graphics.TOP | Graphics.LEFT);
        }
        i += canvas.layoutConfig.spaceMulti2;
        y += canvas.layoutConfig.lineSpacing;
        g.setColor(0x000000);

        font = Constants.plainFont;
        g.setFont(font);
        g.drawString("自动更新：", i, y, Graphics.TOP
                | Graphics.LEFT);
        if (canvas.toggleImages != null) {
            i = i + font.stringWidth("自动更新：") + canvas.layoutConfig.spaceMulti2;
            // The left toggle sits just after the label; its position is kept for handlePointer.
            toggleX = i;
            toggleY = y;
            g.drawImage(canvas.toggleImages[0], i, y, Graphics.TOP | Graphics.LEFT);
            i += canvas.toggleImages[0].getWidth();
            g.setColor(canvas.layoutConfig.toggleValueColor);
            i += canvas.layoutConfig.spaceMulti2;
            g.fillRect(i, y, font.stringWidth("测试"), font.getHeight());
            g.setColor(0x000000);
            // The value box is two characters wide and shows the current autoUpdate value.
            if (canvas.screenConfig.autoUpdate) {
                g.drawString("开启", i, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString("关闭", i, y, Graphics.TOP | Graphics.LEFT);
            }
            i += font.stringWidth("测试") + canvas.layoutConfig.spaceMulti2;
            // The right toggle follows the value box.
            toggle2X = i;
            g.drawImage(canvas.toggleImages[1], i, y, Graphics.TOP | Graphics.LEFT);
            y += font.getHeight() + 2 * canvas.layoutConfig.lineSpacing;
            g.drawString("注：每天定时更新。", canvas.layoutConfig.spaceMulti2, y, Graphics.TOP
                    | Graphics.LEFT);
        }
    }

    /**
     * Both -3 and -4 flip autoUpdate. The change is kept by the left soft key in state 22 and
     * undone by the right soft key, which restores savedAutoUpdate.
     */
    public final void keyPressedSettings(int keyCode) {
        switch (keyCode) {
        case -4:
            if (canvas.screenConfig.autoUpdate) {
                canvas.screenConfig.autoUpdate = false;
                return;
            }
            canvas.screenConfig.autoUpdate = true;
            break;
        case -3:
            if (canvas.screenConfig.autoUpdate) {
                canvas.screenConfig.autoUpdate = false;
                return;
            } else {
                canvas.screenConfig.autoUpdate = true;
                return;
            }
        }
    }

    /**
     * Draws the link list: the header image, then for each entry a bold label and its wrapped
     * detail, saving each entry's top and height. The entry at selectedPos is drawn again in white
     * on a filled bar. Shows a waiting message when no section has loaded.
     */
    public final void drawLinks(Graphics g) {
        g.drawImage(canvas.headerImage, (canvas.screenConfig.width - canvas.headerImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
        int x;
        int y;
        Font tipFont;
        // With no section yet, only the waiting message is drawn, in the centre.
        if (canvas.section == null) {
            tipFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            g.setFont(tipFont);
            g.drawString("下载中，请稍后", (canvas.screenConfig.width - tipFont.stringWidth("下载中，请稍后")) / 2, (canvas.screenConfig.height - tipFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            return;
        }
        x = 0;
        y = 0;
        x += canvas.layoutConfig.spaceMulti2;
        y += canvas.layoutConfig.lineSpacing + canvas.headerImage.getHeight() + canvas.scrollOffset;
        // Clip starts below the header image so scrolled entries do not cover it.
        g.setClip(0, canvas.headerImage.getHeight(), canvas.screenConfig.width, canvas.screenConfig.height
                - canvas.bottomMargin);
        for (int i = 0; i < canvas.section.entries.length; i++) {
            tipFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            g.setFont(tipFont);
            g.drawString(canvas.section.entries[i].label, x, y, Graphics.TOP | Graphics.LEFT);
            canvas.section.entries[i].posX = x;
            canvas.section.entries[i].posY = y;
            // Neighbour Y values are saved as on the other lists.
            if (i == canvas.selectedPos - 1) {
                prevItemY = y;
            }
            if (i == canvas.selectedPos + 1) {
                nextItemY = y;
            }
            y += tipFont.getHeight() + canvas.layoutConfig.entrySpacing;
            tipFont = Constants.plainFont;
            g.setFont(tipFont);
            // Detail text wraps within the width less padding; the returned Y plus spacing is
            // where the next entry starts.
            y = drawWrappedText(g, canvas.section.entries[i].detail, x, y, canvas.screenConfig.width - canvas.layoutConfig.padding, canvas.screenConfig.height, tipFont)
                    + canvas.layoutConfig.entrySpacing;
            // Height covers label and detail; keyPressedLinks scrolls by it and handlePointer
            // tests taps against it.
            canvas.section.entries[i].height = y - canvas.section.entries[i].posY;
            // The selected entry is drawn a second time over a filled bar, label and detail in
            // white, using the positions just saved.
            if (i == canvas.selectedPos) {
                g.setColor(canvas.layoutConfig.titleBarColor);
                g.fillRect(canvas.section.entries[i].posX - canvas.layoutConfig.spaceMulti2, canvas.section.entries[i].posY, canvas.screenConfig.width - canvas.layoutConfig.padding, canvas.section.entries[i].height);
                g.setColor(0xffffff);
                tipFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                g.setFont(tipFont);
                g.drawString(canvas.section.entries[i].label, canvas.section.entries[i].posX, canvas.section.entries[i].posY, Graphics.TOP | Graphics.LEFT);
                int y2 = canvas.section.entries[i].posY + tipFont.getHeight() + canvas.layoutConfig.entrySpacing;
                tipFont = Constants.plainFont;
                g.setFont(tipFont);
                drawWrappedText(g, canvas.section.entries[i].detail, x, y2, canvas.screenConfig.width - canvas.layoutConfig.padding, canvas.screenConfig.height, tipFont);
                g.setColor(0x000000);
            }
        }
        g.setClip(0, 0, canvas.screenConfig.width, canvas.screenConfig.height);
    }

    /**
     * Key handler for the link list: fire opens the selected entry's URL through the platform,
     * uploading the log first once, and up/down move selectedPos and scroll using the positions
     * from the last drawLinks.
     */
    public final void keyPressedLinks(int keyCode) {
        switch (keyCode) {
        case -5:
            try {
                // The flag is cleared before the upload, so even a failing upload is not tried
                // again.
                if (logUploadPending) {
                    logUploadPending = false;
                    canvas.httpHandler.uploadLog();
                }
                canvas.midlet.platformRequest(canvas.section.entries[canvas.selectedPos].url);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
            break;
        case -2:
            if (canvas.selectedPos + 1 >= canvas.section.entries.length) {
                return;
            }
            canvas.selectedPos++;
            // If the new entry's bottom passes the bottom margin, scroll up by that entry's
            // height.
            if (canvas.section.entries[canvas.selectedPos].posY
                    + canvas.section.entries[canvas.selectedPos].height > canvas.screenConfig.height
                    - canvas.bottomMargin) {
                canvas.scrollOffset -= canvas.section.entries[canvas.selectedPos].height;
                return;
            }
            break;
        case -1:
            if (canvas.selectedPos - 1 < 0)
                return;
            canvas.selectedPos--;
            // If the new entry starts above the header's bottom plus spacing, scroll so its top
            // meets the header's bottom; e.g. header 40 and posY 20 add 20.
            if (canvas.section.entries[canvas.selectedPos].posY < canvas.headerImage
                    .getHeight()
                    + canvas.layoutConfig.lineSpacing) {
                canvas.scrollOffset += canvas.headerImage.getHeight()
                        - canvas.section.entries[canvas.selectedPos].posY;
                return;
            }
            break;
        }
    }

    /**
     * Draws the soft-key bar from canvas.menuIcons, indexed by leftKey and rightKey, and the
     * pop-up menu when leftKey is 1 and no message is shown. An update-confirm message draws just
     * the three bar icons and no menu.
     */
    public final void paintSoftKeys(Graphics g) {
        g.setColor(0xffffff);
        if (null != message) {
            // Any message containing "确认更新?" shows the bar and returns, so no menu can appear over
            // that dialog.
            if (message.indexOf("确认更新?") != -1) {
                g.drawImage(canvas.menuIcons[canvas.leftKey], 0, canvas.screenConfig.height
                        - canvas.menuIcons[canvas.leftKey].getHeight(), Graphics.TOP
                        | Graphics.LEFT);
                g.drawImage(canvas.menuIcons[4], (canvas.screenConfig.width - canvas.menuIcons[4].getWidth()) / 2, canvas.screenConfig.height
                        - canvas.menuIcons[4].getHeight(), Graphics.TOP
                        | Graphics.LEFT);
                g.drawImage(canvas.menuIcons[canvas.rightKey], canvas.screenConfig.width
                        - canvas.menuIcons[canvas.rightKey].getWidth(),
                        canvas.screenConfig.height
                                - canvas.menuIcons[canvas.rightKey]
                                        .getHeight(), Graphics.TOP
                                | Graphics.LEFT);
                return;
            }
        }
        // Nothing is drawn until menuIcons[0] is loaded. A key code of -1 shows clickImage in that
        // corner instead of an icon.
        if (canvas.menuIcons[0] != null) {
            if (canvas.leftKey != -1) {
                g.drawImage(canvas.menuIcons[canvas.leftKey], 0, canvas.screenConfig.height
                        - canvas.menuIcons[canvas.leftKey].getHeight(), Graphics.TOP
                        | Graphics.LEFT);
            } else {
                g.drawImage(canvas.clickImage, 0, canvas.screenConfig.height
                        - canvas.clickImage.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
            }
            // In the listed states a touch layout draws backImage in the centre, whose halves
            // handlePointer maps to up and down; otherwise icon 4 is drawn.
            if (canvas.state == 8 || canvas.state == 6 || canvas.state == 23
                    || canvas.state == 5 || canvas.state == 7
                    || canvas.state == 20 || canvas.state == 21
                    || canvas.state == 16 || canvas.state == 3) {

                if (canvas.layoutConfig.touchScreen == 1) {
                    g.drawImage(canvas.backImage, (canvas.screenConfig.width - canvas.backImage.getWidth()) / 2, canvas.screenConfig.height
                            - canvas.backImage.getHeight(), Graphics.TOP
                            | Graphics.LEFT);
                } else {
                    g.drawImage(canvas.menuIcons[4], (canvas.screenConfig.width - canvas.menuIcons[4].getWidth()) / 2, canvas.screenConfig.height
                            - canvas.menuIcons[4].getHeight(),
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                g.drawImage(canvas.menuIcons[4], (canvas.screenConfig.width - canvas.menuIcons[4].getWidth()) / 2, canvas.screenConfig.height
                        - canvas.menuIcons[4].getHeight(),
                        Graphics.TOP | Graphics.LEFT);
            }
            if (canvas.rightKey != -1) {
                g.drawImage(canvas.menuIcons[canvas.rightKey], canvas.screenConfig.width
                        - canvas.menuIcons[canvas.rightKey].getWidth(),
                        canvas.screenConfig.height
                                - canvas.menuIcons[canvas.rightKey]
                                        .getHeight(), Graphics.TOP
                                | Graphics.LEFT);
            } else {
                g.drawImage(canvas.clickImage, canvas.screenConfig.width
                        - canvas.clickImage.getWidth(),
                        canvas.screenConfig.height
                                - canvas.clickImage.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
            }
            // The menu opens upward from the bottom margin; each row is as tall as menuIcons[8],
            // which is also drawn as the highlight of the row at menuIndex.
            if (canvas.leftKey == 1 && null == message) {
                g.setColor(canvas.layoutConfig.menuBakRgb);
                int menuWidth = 0;
                int menuHeight = 0;
                int startY = 0;

                menuWidth = canvas.menuIcons[8].getWidth();
                menuHeight = canvas.menuIcons[8].getHeight();
                menuHeight = menuHeight * canvas.menuItems.length;
                startY = canvas.screenConfig.height
                        - canvas.bottomMargin - menuHeight;
                g.fillRect(0, startY, menuWidth, menuHeight);
                for (int i = 0; i < canvas.menuItems.length; i++) {
                    if (i == menuIndex) {
                        g.drawImage(canvas.menuIcons[8], 0, startY + menuHeight
                                / canvas.menuItems.length * i, Graphics.TOP
                                | Graphics.LEFT);
                    }
                    g.setColor(canvas.layoutConfig.menuBorderColor);
                    g.drawRect(0, startY + menuHeight
                            / canvas.menuItems.length * i, menuWidth, menuHeight
                            / canvas.menuItems.length);
                    g.setColor(canvas.layoutConfig.menuTextColor);
                    // Rows are numbered from 1, which matches the digit shortcuts in
                    // keyPressedMenu.
                    g.drawString((i + 1) + " " + canvas.menuItems[i], canvas.layoutConfig.menuTextX, startY
                            + menuHeight / canvas.menuItems.length * i + canvas.layoutConfig.menuItemYOffset, Graphics.TOP
                            | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Acts on the right soft key's current code: 3 dismisses a message or the open menu and leaves
     * secondary screens, 6 asks to exit, and 2 returns to prevState. Other codes do nothing.
     */
    private void handleRightSoftKey(int rightKey) {
        if (rightKey == 3) {
            if (message != null) {
                // An update prompt is dismissed on its own, restoring the normal keys, with no
                // statistics or state change.
                if (message.indexOf("确认更新?") != -1) {
                    message = null;
                    canvas.leftKey = 0;
                    canvas.rightKey = 6;
                    return;
                } else if (message.equals("您的订购请求未正常发送，暂时不能浏览报纸！ 重发信息？")
                        || message.equals("您的订购请求未全部发送，暂时不能浏览报纸！ 补发信息？")) {
                    // Cancelling a resend prompt still calls requestSubscribe(1) before the
                    // message is cleared.
                    canvas.httpHandler.requestSubscribe(1);
                }
                // Cancelling the exit or unsubscribe prompt starts a new statistics entry for the
                // tab in view.
                if (message.equals("确认退出?")
                        || message.indexOf("确认退订") != -1) {
                    switch (canvas.state) {
                    case 5:
                        canvas.statCollector.stat.screen = "1";
                        break;
                    case 6:
                        canvas.statCollector.stat.screen = "2";
                        break;
                    case 7:
                        canvas.statCollector.stat.screen = "4";
                        break;
                    case 8:
                        canvas.statCollector.stat.screen = "3";
                        break;
                    }
                    canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                }
                // With the message cleared the keys return to menu and exit; search results use
                // confirm (5) and back (2) instead.
                message = null;
                canvas.leftKey = 0;
                canvas.rightKey = 6;
                if (canvas.state == 20) {
                    canvas.leftKey = 5;
                    canvas.rightKey = 2;
                }
            }
            // Closes the pop-up menu if it is open.
            if (canvas.leftKey == 1) {
                menuIndex = -1;
                canvas.leftKey = 0;
                canvas.rightKey = 6;
            }
            // The phone-entry, settings and link screens go back to prevState. autoUpdate is reset
            // to savedAutoUpdate, dropping unsaved toggles, and on the link screen the time spent
            // is recorded first.
            if (canvas.state == 11 || canvas.state == 22 || canvas.state == 3) {
                canvas.stopTimer();
                canvas.screenConfig.autoUpdate = canvas.savedAutoUpdate;
                if (canvas.state == 3) {
                    canvas.statCollector.stat.duration = TimeUtils.timeDifference(
                            canvas.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
                    canvas.statCollector.buildRecord();
                }
                switch (canvas.prevState) {
                case 5:
                    canvas.statCollector.stat.screen = "1";
                    break;
                case 6:
                    canvas.statCollector.stat.screen = "2";
                    break;
                case 7:
                    canvas.statCollector.stat.screen = "4";
                    break;
                case 8:
                    canvas.statCollector.stat.screen = "3";
                    break;
                }
                canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                canvas.setAppState(canvas.prevState);
            }
            // From the paper-loading state 25 the timer stops and canvas.restoreState brings back
            // the screen saved by the fire key.
            if (canvas.state == 25) {
                canvas.stopTimer();
                canvas.restoreState();
                return;
            }
        } else {
            // Code 6 only opens the exit prompt; the exit itself is done by the left soft key.
            if (rightKey == 6) {
                canvas.statCollector.buildRecord();
                message = "确认退出?";
                canvas.leftKey = 5;
                canvas.rightKey = 3;
                return;
            }
            if (rightKey == 2) {
                switch (canvas.prevState) {
                case 5:
                    canvas.statCollector.stat.screen = "1";
                    break;
                case 6:
                    canvas.statCollector.stat.screen = "2";
                    break;
                case 7:
                    canvas.statCollector.stat.screen = "4";
                    break;
                case 8:
                    canvas.statCollector.stat.screen = "3";
                    break;
                }
                canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                canvas.setAppState(canvas.prevState);
            }
        }
    }

    /**
     * Key handler for the open pop-up menu: up/down move menuIndex with wrap-around, fire runs the
     * entry chosen by its label, and digits 1 to 9 choose and run an entry directly.
     */
    public final void keyPressedMenu(int keyCode) {
        switch (keyCode) {
        case -2:
            // Moving past either end wraps round.
            menuIndex++;
            if (menuIndex > canvas.menuItems.length - 1) {
                menuIndex = 0;
                return;
            }
            break;
        case -1:
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = canvas.menuItems.length - 1;
                return;
            }
            break;
        case -5:
            String item = canvas.menuItems[menuIndex];

            // The menu closes before the action, so each branch starts from the normal key state.
            canvas.leftKey = 0;
            menuIndex = -1;
            if (item.equals("推荐给好友")) {
                canvas.statCollector.stat.menu = "0";
                canvas.statCollector.buildRecord();
                // Phone entry and hot sites open on their own displayables; the right key is reset
                // so returning shows the usual exit key.
                canvas.midlet.display.setCurrent(new PhoneInputCanvas(canvas));
                canvas.rightKey = 6;
            } else if (item.equals("热站导航")) {
                canvas.statCollector.stat.menu = "1";
                canvas.statCollector.buildRecord();
                canvas.statCollector.stat.screen = "9";
                canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                canvas.statCollector.stat.from = "1";
                canvas.midlet.display.setCurrent(new HotSitesCanvas(canvas));
                canvas.rightKey = 6;
                canvas.httpHandler.requestAdNow();
            } else if (item.equals("搜索报纸")) {
                canvas.statCollector.stat.menu = "2";
                canvas.statCollector.buildRecord();
                canvas.setAppState((byte) 12);
            } else if (item.equals("帮助")) {
                canvas.statCollector.stat.menu = "4";
                canvas.statCollector.buildRecord();
                canvas.setAppState((byte) 16);
            } else if (item.equals("设置")) {
                canvas.statCollector.stat.menu = "6";
                canvas.statCollector.buildRecord();
                canvas.setAppState((byte) 22);
            } else if (item.equals("关于")) {
                canvas.statCollector.stat.menu = "5";
                canvas.statCollector.buildRecord();
                canvas.setAppState((byte) 21);
            } else if (item.equals("退出")) {
                canvas.statCollector.stat.menu = "7";
                canvas.statCollector.buildRecord();
                message = "确认退出?";
                canvas.leftKey = 5;
                canvas.rightKey = 3;
            } else if (item.equals("业务退订")) {
                canvas.statCollector.stat.menu = "3";
                canvas.statCollector.buildRecord();
                // Unsubscribing needs a paper chosen in a grid; without one an error message is
                // shown through handleResultMessage.
                if (selectedItem == null) {
                    message = "未选择报纸";
                    canvas.leftKey = 0;
                    canvas.rightKey = 6;
                    canvas.handleResultMessage();
                    return;
                }
                // paperKey and the prompt text are set here; the prompt's exact text is what
                // keyPressedSoftKey and handlePointer compare against.
                canvas.screenConfig.paperKey = selectedItem.itemId;
                message = "确认退订" + selectedItem.paperName;
                canvas.leftKey = 5;
                canvas.rightKey = 3;
            } else if (item.equals("输出")) {
                // The log screen opens only in log mode 1; modes -1 and 0 return.
                switch (LogSettings.logMode) {
                case -1:
                case 0:
                    return;
                case 1:
                    AppLogger.display.setCurrent(AppLogger.logScreen);
                    break;
                }
            } else if (item.equals("留言")) {
                canvas.midlet.display.setCurrent(new MessageForm(canvas, canvas));
                canvas.rightKey = 6;
            }
            break;
        case Canvas.KEY_NUM0:
        case Canvas.KEY_NUM1:
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM3:
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM5:
        case Canvas.KEY_NUM6:
        case Canvas.KEY_NUM7:
        case Canvas.KEY_NUM8:
        case Canvas.KEY_NUM9:
            // '0' and a digit past the last entry leave the selection as it is
            if (keyCode - Canvas.KEY_NUM1 >= 0 && keyCode - Canvas.KEY_NUM1 <= canvas.menuItems.length - 1) {
                menuIndex = keyCode - Canvas.KEY_NUM1;
                // Runs the chosen entry through the fire branch so both paths behave the same.
                keyPressedMenu(-5);
                return;
            }
            break;
        }
    }

    /**
     * Left (-6) and right (-7) soft keys. The left key's meaning follows canvas.leftKey: 0 opens
     * the menu, 1 closes it, 5 confirms the current message or, with no message, does the screen's
     * main action. The right key is handed to handleRightSoftKey.
     */
    public final void keyPressedSoftKey(int keyCode) {
        switch (keyCode) {
        case -6:
            // Opening the menu selects the first row and turns the right key into cancel (3).
            if (canvas.leftKey == 0) {
                menuIndex = 0;
                canvas.leftKey = 1;
                canvas.rightKey = 3;
                return;
            }
            if (canvas.leftKey == 1) {
                menuIndex = -1;
                canvas.leftKey = 0;
                canvas.rightKey = 6;
                return;
            }
            if (canvas.leftKey == 5) {
                if (message != null) {
                    if (message.indexOf("确认更新?") != -1) {
                        message = null;
                        try {
                            // The update prompt opens the pending URL through the platform, then
                            // restarts the MIDlet.
                            canvas.midlet.platformRequest(canvas.pendingUrl);
                            canvas.midlet.restart();
                            return;
                        } catch (ConnectionNotFoundException ex) {
                            ex.printStackTrace();
                            return;
                        }
                    } else if (message.equals("确认退出?")) {
                        // Shows the saving text, hides both keys and forces an immediate paint so
                        // the text is on screen before the exit task starts on its own thread.
                        message = "关闭,保存...";
                        canvas.leftKey = -1;
                        canvas.rightKey = -1;
                        canvas.serviceRepaints();
                        new Thread(new SaveAndExitTask(this)).start();
                        return;
                    } else if (message.equals(selectedItem.introInfo)
                            || message.equals("您的订购请求未正常发送，暂时不能浏览报纸！ 重发信息？")) {
                        // Both keys are hidden while the subscription SMS is being sent; onStatus
                        // restores them.
                        canvas.leftKey = -1;
                        canvas.rightKey = -1;
                        ResultListener sender = null;
                        // Fee type 1 sends smsCount messages, whose body joins the subscribe text,
                        // item id, channel, provider and type; other fee types use a single sender
                        // with the subscribe and cancel texts.
                        if (selectedItem.feeType == 1) {
                            sender = new MultiSmsSubscription(this, selectedItem.serviceCode,
                                    selectedItem.subscribeSms + selectedItem.itemId
                                            + canvas.screenConfig.channel
                                            + selectedItem.paperProvider
                                            + selectedItem.paperType,
                                    selectedItem.smsCount);
                        } else {
                            sender = new SingleSmsSubscription(this, selectedItem.serviceCode,
                                    selectedItem.subscribeSms,
                                    selectedItem.cancelSms, 1);
                        }
                        sender.onToggle(false);
                        return;
                    } else if (message.equals("您的订购请求未全部发送，暂时不能浏览报纸！ 补发信息？")) {
                        canvas.leftKey = -1;
                        canvas.rightKey = -1;

                        // The partial-send retry sends one message with the same joined body and
                        // passes true to onToggle, where the first send passes false.
                        MultiSmsSubscription subscription = new MultiSmsSubscription(this,
                                selectedItem.serviceCode, selectedItem.subscribeSms
                                        + selectedItem.itemId
                                        + canvas.screenConfig.channel
                                        + selectedItem.paperProvider
                                        + selectedItem.paperType, 1);
                        subscription.onToggle(true);
                        return;
                    } else if (message.equals("确认退订" + selectedItem.paperName)
                            || message.equals("您的退订请求未正常发送！")) {
                        AppLogger.log(1, "INFOR", "业务退订: status is : "
                                + selectedItem.status + "; feeType is : "
                                + selectedItem.feeType);
                        // Unsubscribe depends on the paper's status, where 6 and 7 are set by
                        // onStatus and onComplete, and on its fee type.
                        switch (selectedItem.status) {
                        case 1:
                            switch (selectedItem.feeType) {
                            // Fee type 1 unsubscribes over HTTP and marks the paper as status 7
                            // straight away.
                            case 1:
                                canvas.httpHandler.requestUnsubscribe();
                                message = "您已经成功取消了" + selectedItem.paperName
                                        + "业务，感谢您的使用。";
                                selectedItem.status = 7;
                                canvas.handleResultMessage();
                                return;
                            // Fee type 2 sends the cancel SMS through a single sender; onComplete
                            // below handles a success or failure report for an unsubscribe.
                            case 2:
                                SingleSmsSubscription subscription = new SingleSmsSubscription(this, selectedItem.serviceCode,
                                        selectedItem.subscribeSms, selectedItem.cancelSms, 1);
                                subscription.onDone();
                                return;
                            default:
                                message = "未定制该业务";
                                canvas.repaint();
                                canvas.handleResultMessage();
                                return;
                            }
                        // Status 7 with fee type 2 repeats that the cancel SMS was sent; other
                        // combinations report that the service is not subscribed.
                        case 7:
                            switch (selectedItem.feeType) {
                            case 1:
                                message = "未定制该业务";
                                canvas.repaint();
                                canvas.handleResultMessage();
                                return;
                            case 2:
                                message = "退订短信已经发送，请稍后";
                                canvas.repaint();
                                canvas.handleResultMessage();
                                return;
                            default:
                                message = "未定制该业务";
                                canvas.repaint();
                                canvas.handleResultMessage();
                                return;
                            }
                        default:
                            break;
                        }
                        // Every other status reaches this default message.
                        message = "未定制该业务";
                        canvas.repaint();
                        canvas.handleResultMessage();
                        return;
                    }
                } else {
                    if (canvas.state == 11) {
                        canvas.leftKey = -1;
                        canvas.rightKey = -1;
                        // Accepts 7 to 11 characters; when recommendEnabled is set the stricter
                        // isValidPhone check is also required.
                        if (canvas.phoneNumberBuffer.toString().length() >= 7
                                && canvas.phoneNumberBuffer.toString().length() <= 11) {
                            if (canvas.screenConfig.baseInfo.recommendEnabled) {
                                if (!isValidPhone(canvas.phoneNumberBuffer.toString())) {
                                    message = "号码不正确，请重填！";
                                    canvas.handleResultMessage();
                                    return;
                                }
                            }
                            // Sending runs on its own thread; drawPhoneInput shows the sending box
                            // while the sender's state is 4.
                            TextMessageSender sender = new TextMessageSender(canvas);

                            sender.sendInThread(canvas.phoneNumberBuffer.toString(),
                                    canvas.screenConfig.baseInfo.recommendText);
                            return;
                        }
                        message = "号码不正确，请重填！";
                        canvas.handleResultMessage();
                        return;
                    } else if (canvas.state == 3) {
                        canvas.statCollector.stat.duration = TimeUtils.timeDifference(
                                canvas.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
                        canvas.statCollector.buildRecord();
                        try {
                            // The log upload is tried only once, as in keyPressedLinks, before the
                            // selected link opens.
                            if (logUploadPending) {
                                logUploadPending = false;
                                canvas.httpHandler.uploadLog();
                            }
                            canvas.midlet.platformRequest(canvas.section.entries[canvas.selectedPos].url);
                            return;
                        } catch (ConnectionNotFoundException ex) {
                            ex.printStackTrace();
                            return;
                        }
                    } else if (canvas.state == 22) {
                        // Confirming settings makes the toggled value the one the right key would
                        // restore, saves it, and returns to prevState with a new statistics entry.
                        canvas.savedAutoUpdate = canvas.screenConfig.autoUpdate;
                        canvas.storage.saveUser(canvas.screenConfig);
                        switch (canvas.prevState) {
                        case 5:
                            canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                            canvas.statCollector.stat.screen = "1";
                            break;
                        case 6:
                            canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                            canvas.statCollector.stat.screen = "2";
                            break;
                        case 7:
                            canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                            canvas.statCollector.stat.screen = "4";
                            break;
                        case 8:
                            canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                            canvas.statCollector.stat.screen = "3";
                            break;
                        }
                        canvas.setAppState(canvas.prevState);
                        return;
                    } else if (canvas.state == 20) {
                        // In search results the left key acts as the fire key.
                        canvas.keyPressed(-5);
                        return;
                    }
                }
            }
            break;
        case -7:
            handleRightSoftKey(canvas.rightKey);
            break;
        }
    }

    /**
     * Sets up shared objects on the canvas, each only if it is still null so existing state
     * survives a second call, then starts InitTask on a new thread. layoutConfig must exist first
     * because gap, screenConfig and the HTTP handler read it.
     */
    public final void init() {
        canvas.statCollector = new StatCollector();
        canvas.statCollector.restoreLog();
        canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
        canvas.statCollector.stat.screen = "0";

        if (canvas.layoutConfig == null) {
            canvas.layoutConfig = new LayoutConfig();
        }
        canvas.gap = canvas.layoutConfig.padding;
        // A new AppConfig takes the canvas size, the operator and paper fields from the layout,
        // the MIDlet-Version property and total JVM memory in KB.
        if (canvas.screenConfig == null) {
            canvas.screenConfig = new AppConfig();
            canvas.screenConfig.width = canvas.getWidth();
            canvas.screenConfig.height = canvas.getHeight();
            canvas.screenConfig.operator = canvas.layoutConfig.cop;
            canvas.screenConfig.provider = canvas.layoutConfig.provider;
            canvas.screenConfig.carrier = canvas.layoutConfig.type;
            canvas.screenConfig.platform = canvas.layoutConfig.paperType;
            canvas.screenConfig.version = canvas.midlet.getAppProperty("MIDlet-Version");
            canvas.screenConfig.jvmMemory = (int) (Runtime.getRuntime().totalMemory() / 1024L);
            new StringBuffer().append("MIDlet-Version is : ")
                    .append(canvas.screenConfig.version);
        }
        if (canvas.httpHandler == null) {
            canvas.httpHandler = new HttpTaskHandler(canvas);
            // The gateway setting is static on HttpTaskHandler and is set only when the handler is
            // first made.
            HttpTaskHandler.useGateway = canvas.layoutConfig.httpConnectType;
        }
        if (canvas.data == null) {
            canvas.data = new ServerConfig();
        }
        if (canvas.recentItem == null) {
            canvas.recentItem = new NewsPaper();
        }
        if (canvas.storage == null) {
            canvas.storage = new LocalStorage();
        }
        if (canvas.configParser == null) {
            canvas.configParser = new ConfigParser(canvas);
        }
        new Thread(new InitTask(this)).start();
    }

    /**
     * Chooses the dialog for the current message: the image dialog with buttons for subscribe,
     * resend, unsubscribe and update prompts, otherwise a plain box. Texts tied to selectedItem
     * are checked only when an item is selected.
     */
    public final void drawMessage(Graphics g) {
        boolean confirmShown = false;

        if (null != message && selectedItem != null) {
            if (message.equals(selectedItem.introInfo)) {
                confirmShown = true;
                drawConfirmDialog(g, message);
            } else if (message.equals("您的订购请求未正常发送，暂时不能浏览报纸！ 重发信息？")) {
                confirmShown = true;
                drawConfirmDialog(g, message);
            } else if (message.equals("您的订购请求未全部发送，暂时不能浏览报纸！ 补发信息？")) {
                confirmShown = true;
                drawConfirmDialog(g, message);
            } else if (message.equals("确认退订" + selectedItem.paperName)) {
                confirmShown = true;
                drawConfirmDialog(g, message);
            } else if (message.equals("您的退订请求未正常发送！")) {
                // The unsubscribe failure message is shown with different wording inside the
                // dialog.
                confirmShown = true;
                drawConfirmDialog(g, "你的退订请求未正常发送");
            }
        }
        // Update prompts are matched by substring, so extra text around "确认更新?" still gets the
        // button dialog.
        if (message != null && message.indexOf("确认更新?") != -1) {
            confirmShown = true;
            drawConfirmDialog(g, message);
        }
        // Any other non-null message falls back to the plain info box.
        if (message != null && confirmShown == false) {
            drawInfoDialog(g, message);
        }
    }

    /**
     * Draws the dialog image centred and the text wrapped to its width, centred on one line or
     * left-aligned with padding on several, with the block centred vertically. Saves the dialog
     * bounds that handlePointer uses for the OK and cancel areas.
     */
    public final void drawConfirmDialog(Graphics g, String message) {
        int totalWidth = 0;
        Vector lines = null;

        Image img = canvas.loadImage("/submsgbox.png");
        int dialogH = img.getHeight();
        int dialogW = img.getWidth();
        int startX = (canvas.screenConfig.width - dialogW) / 2;
        int startY = (canvas.screenConfig.height - dialogH) / 2;

        // These fields set where the OK and cancel tap areas are.
        dialogX = startX;
        dialogY = startY;
        dialogHeight = dialogH;
        g.drawImage(img, startX, startY, Graphics.TOP | Graphics.LEFT);
        this.font = Constants.plainFont;
        g.setColor(0x000000);
        g.setFont(this.font);

        String largeText = message;
        Font textFont = font;

        totalWidth = dialogW;

        int substrStart = 0;
        // Text may fill the image width less padding on both sides.
        int lineWidth = totalWidth - (canvas.layoutConfig.padding << 1);
        int width = 0;
        Vector wrappedLines = new Vector();
        int textLength = largeText.length();

        int i = 0;
        while (i < textLength) {
            char c = largeText.charAt(i);

            // A CR LF pair ends the line, is left out of both lines, and resets the width count.
            if ('\r' == c && '\n' == largeText.charAt(i + 1)) {
                wrappedLines.addElement(largeText.substring(substrStart, i));
                i++;
                i++;
                width = 0;
                substrStart = i;
                continue;
            }
            width += textFont.charWidth(c);
            // When the next character would pass the width, the line ends before it and the index
            // is not advanced.
            if (width > lineWidth) {
                wrappedLines.addElement(largeText.substring(substrStart, i));
                width = 0;
                substrStart = i;
                // the overflowing character starts the next line
                continue;
            }
            i++;
        }
        // The rest of the text after the last break forms the final line.
        if (substrStart != textLength) {
            wrappedLines.addElement(largeText.substring(substrStart));
        }
        lines = wrappedLines;

        int numLines = 0;
        int offsetX = 0;
        int offsetY = 0;

        if ((numLines = lines.size()) == 1) {
            offsetX = (totalWidth - this.font.stringWidth(lines.elementAt(0) + ""))
                    / 2;
            offsetX += startX;
        } else {
            offsetX = startX + canvas.layoutConfig.padding;
        }
        // Vertical centre; e.g. dialog 180 high, font 16 and spacing 4 with 3 lines give an offset
        // of (180 - 60) / 2 = 60.
        offsetY = startY
                + (dialogH - (this.font.getHeight() + canvas.layoutConfig.dialogLineSpacing)
                        * numLines) / 2;
        for (int k = 0; k < lines.size(); k++) {
            g.drawString(lines.elementAt(k) + "", offsetX, offsetY, Graphics.TOP
                    | Graphics.LEFT);
            offsetY += this.font.getHeight() + canvas.layoutConfig.dialogLineSpacing;
        }
        System.gc();
    }

    /**
     * Draws a plain box 145 px wide holding the message split into lines, taller than 80 px when
     * many lines are needed, with the lines centred as a block by the widest one.
     */
    public final void drawInfoDialog(Graphics g, String message) {
        int dialogH = 80;
        int charH = 0;
        int startX = 0;
        int startY = 0;
        int maxWidth = 0;
        Vector lines = null;

        if (message != null) {
            lines = new Vector();
            g.setFont(Constants.plainFont);
            charH = font.getHeight();
            // Splitting grows a prefix from 5 characters until it is too wide for the box less its
            // insets or longer than maxAlertMsgWord, then cuts one character earlier and goes on
            // with the rest. Messages of 5 characters or fewer stay on one line.
            int startIdx = 5;

            while (message.length() > 0 && message.length() > 5
                    && startIdx < message.length()) {
                int textWidth = font.stringWidth(message.substring(0, startIdx));

                if (textWidth >= 145 - (canvas.layoutConfig.alertBoxStart << 1)
                        || startIdx > canvas.layoutConfig.maxAlertMsgWord) {
                    lines.addElement(message.substring(0, startIdx - 1));
                    message = message.substring(startIdx - 1);
                    startIdx = 5;
                } else {
                    startIdx++;
                }
            }
            if (message != null && message.length() > 0) {
                lines.addElement(message);
            }
        }
        if (lines != null && lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                int lineWidthTemp = font.stringWidth((String) lines.elementAt(i));

                if (lineWidthTemp > maxWidth) {
                    maxWidth = lineWidthTemp;
                }
            }
        }
        // The default 80 px grows to lines * line height plus (lines + 2) spacings; e.g. 4 lines,
        // 16 px and spacing 4 give 64 + 24 = 88.
        if (lines.size() > 80 / charH || lines.size() > 3) {
            dialogH = lines.size() * charH
                    + (lines.size() + 2) * canvas.layoutConfig.dialogLineSpacing;
        }

        startX = (canvas.screenConfig.width - 145) / 2;
        startY = (canvas.screenConfig.height - dialogH) / 2;
        g.setColor(canvas.layoutConfig.dialogBoxBakRgb);
        g.fillRect(startX, startY, 145, dialogH);
        g.setColor(canvas.layoutConfig.dialogBorderColor);
        g.drawRect(startX, startY, 145, dialogH);
        g.setColor(canvas.layoutConfig.dialogTextColor);

        // Left edge of the text block centres the widest line inside the box.
        startX += (145 - maxWidth) / 2;
        // Centres lines and spacings in the box, then adds one spacing; e.g. box 80, 2 lines of 16
        // px and spacing 4 give (80 - 32 - 12) / 2 + 4 = 22.
        startY = startY
                + ((dialogH - lines.size() * charH - (lines.size() + 1)
                        * canvas.layoutConfig.dialogLineSpacing) / 2)
                + canvas.layoutConfig.dialogLineSpacing;

        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), startX, startY, Graphics.TOP
                    | Graphics.LEFT);
            startY += charH + canvas.layoutConfig.dialogLineSpacing;
        }
    }

    /**
     * Draws str one character at a time within areaWidth from xstart, wrapping at the right edge
     * and at CR LF, and returns the Y just below the last line reached. A null string returns
     * ystart unchanged. An areaHeight of -1 lifts the limit on width wraps.
     */
    public final int drawWrappedText(Graphics g, String str, int xstart, int ystart, int areaWidth, int areaHeight, Font fontObject) {
        if (str == null) {
            return ystart;
        }

        int n = str.length();
        char c;
        int x = xstart;
        int y = ystart;
        // E.g. xstart 8 and areaWidth 224 give xstop 232, and a 12 px character is drawn only
        // while x < 220.
        int xstop = xstart + areaWidth;
        int ystop = ystart + areaHeight;

        for (int i = 0; i < n; i++) {
            c = str.charAt(i);
            // CR LF starts a new line; the text stops when fewer than two lines remain before
            // ystop.
            if (c == '\r' && str.charAt(i + 1) == '\n') {
                i++;
                y += fontObject.getHeight();
                if (y >= ystop - fontObject.getHeight() * 2) {
                    break;
                }
                // indent the new paragraph by two characters
                x = xstart + fontObject.stringWidth("两字");
            } else if (x < xstop - fontObject.charWidth(c)) {
                // Characters are drawn only while two line heights still fit above the screen
                // bottom; x still advances, so wrap positions do not change.
                if (y + fontObject.getHeight() * 2 <= canvas.screenConfig.height) {
                    g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
                }
                x += fontObject.charWidth(c);
            } else {
                // Stepping back makes the loop take the same character again at the start of the
                // new line.
                i--;
                if (areaHeight == -1 || y < ystop - fontObject.getHeight() * 2) {
                    x = xstart;
                    y += fontObject.getHeight();
                } else {
                    break;
                }
            }
        }
        // Adds one line so the result is the top of the space below the text.
        return y + fontObject.getHeight();
    }

    /**
     * Maps a tap to key presses or direct selections. The bottom strip works as the soft keys and
     * centre up/down; taps elsewhere go first to the dialog buttons, then to the open menu, then
     * to a hit test against positions saved by the last paint of the current screen.
     */
    protected final void handlePointer(int x, int y) {
        // The bottom strip is as tall as clickImage; its outer parts, as wide as menuIcons[0], act
        // as the left and right soft keys.
        if (y > canvas.tabImageActive.getHeight() && y > canvas.screenConfig.height
                - canvas.clickImage.getHeight()) {
            if (x < canvas.menuIcons[0].getWidth()) {
                canvas.keyPressed(-6);
                return;
            } else if (x > canvas.screenConfig.width - canvas.menuIcons[0].getWidth()) {
                canvas.keyPressed(-7);
                return;
            } else if (x > canvas.menuIcons[0].getWidth()
                    && x < canvas.screenConfig.width - canvas.menuIcons[0].getWidth()
                    && (canvas.state == 8 || canvas.state == 6 || canvas.state == 23
                            || canvas.state == 5 || canvas.state == 7
                            || canvas.state == 20 || canvas.state == 21
                            || canvas.state == 16 || canvas.state == 3)) {

                // The left half of backImage, counted from the left icon's edge, acts as up; the
                // rest of the middle acts as down.
                if (x > canvas.menuIcons[0].getWidth()
                        && x < canvas.menuIcons[0].getWidth()
                                + canvas.backImage.getWidth() / 2) {
                    canvas.keyPressed(-1);
                    return;
                } else {
                    canvas.keyPressed(-2);
                    return;
                }
            }
        } else {
            // Dialog buttons are tested only when a message with visible text is shown, using
            // dialogX, dialogY and dialogHeight from drawConfirmDialog.
            if (null != message && message.trim().length() > 0) {
                if (message.indexOf("确认更新?") != -1) {
                    // The three dialog kinds share one button layout, so the same OK and cancel
                    // checks repeat for each.
                    if (y > dialogY + buttonTop && y < dialogY + dialogHeight) {
                        if (x > dialogX + okButtonX && x < dialogX + okButtonX + buttonWidth) {
                            canvas.keyPressed(-6);
                            return;
                        } else if (x > dialogX + cancelButtonX && x < dialogX + cancelButtonX + buttonWidth) {
                            canvas.keyPressed(-7);
                            return;
                        }
                    }
                } else if (selectedItem != null && message.equals(selectedItem.introInfo)
                        || message.equals("您的订购请求未正常发送，暂时不能浏览报纸！ 重发信息？")
                        || message.equals("您的订购请求未全部发送，暂时不能浏览报纸！ 补发信息？")) {
                    if (y > dialogY + buttonTop && y < dialogY + dialogHeight) {
                        if (x > dialogX + okButtonX && x < dialogX + okButtonX + buttonWidth) {
                            canvas.keyPressed(-6);
                            return;
                        } else if (x > dialogX + cancelButtonX && x < dialogX + cancelButtonX + buttonWidth) {
                            canvas.keyPressed(-7);
                            return;
                        }
                    }
                } else if (selectedItem != null && message.equals("确认退订" + selectedItem.paperName)) {
                    if (y > dialogY + buttonTop && y < dialogY + dialogHeight) {
                        if (x > dialogX + okButtonX && x < dialogX + okButtonX + buttonWidth) {
                            canvas.keyPressed(-6);
                            return;
                        } else if (x > dialogX + cancelButtonX && x < dialogX + cancelButtonX + buttonWidth) {
                            canvas.keyPressed(-7);
                            return;
                        }
                    }
                }
            }
            if (canvas.leftKey == 1 && null == message) {
                int menuWidth = 0;
                int menuHeight = 0;
                int startY = 0;

                menuWidth = canvas.menuIcons[8].getWidth();
                menuHeight = canvas.menuIcons[8].getHeight();
                menuHeight = menuHeight * canvas.menuItems.length;
                startY = canvas.screenConfig.height - canvas.bottomMargin - menuHeight;
                if (x < menuWidth && y > startY && y < startY + menuHeight) {
                    // Row from the tap's offset into the menu; e.g. rows of 30 px starting at 200
                    // put y = 265 in row 2.
                    menuIndex = (y - startY) / (menuHeight / canvas.menuItems.length);
                    canvas.repaint();
                    canvas.serviceRepaints();
                    canvas.keyPressed(-5);
                } else {
                    // A tap outside the open menu acts as the right soft key, which closes it.
                    canvas.keyPressed(-7);
                    return;
                }
            } else {
                switch (canvas.state) {
                case 3: {
                    // On the link list the tap picks the entry whose saved band contains y.
                    for (int i = 0; i < canvas.section.entries.length; i++) {
                        if (x > 0 && x < canvas.screenConfig.width
                                && y > canvas.section.entries[i].posY
                                && y < canvas.section.entries[i].posY + canvas.section.entries[i].height) {
                            canvas.selectedPos = i;
                            pressSelect();
                            return;
                        }
                    }
                    break;
                }
                case 7: {
                    if (y < canvas.tabImageActive.getHeight()) {
                        selectTab(x);
                        return;
                    }
                    int offset = 0;
                    boolean clickedInItem = false;
                    Vector papers = null;

                    for (int group = 0; group < canvas.data.categoryCount; group++) {
                        papers = canvas.data.categories[group].papers;
                        int i = 0;

                        for (i = 0; i < papers.size(); i++) {
                            NewsPaper p = (NewsPaper) papers.elementAt(i);

                            // Taps are tested against the cell size and row height from each
                            // paper's saved top-left.
                            if (x > p.posX && x < p.posX + canvas.cellSize && y > p.posY && y < p.posY + canvas.rowHeight) {
                                selectedItem = p;
                                // Index across categories adds the full sizes of earlier ones, the
                                // same count drawCatalogItems uses.
                                canvas.selectedIndex = i + offset;
                                clickedInItem = true;
                                // A tapped item partly hidden at the top or bottom scrolls the
                                // grid by one row step, like the key handlers.
                                if (selectedItem.posY < 0) {
                                    canvas.scrollOffset += canvas.rowHeight + canvas.bottomMargin + (canvas.layoutConfig.padding << 1);
                                }
                                if (p.posY + canvas.rowHeight >= canvas.screenConfig.height - canvas.bottomMargin) {
                                    canvas.scrollOffset -= canvas.rowHeight + canvas.bottomMargin + (canvas.layoutConfig.padding << 1);
                                }
                                // pressSelect repaints before the fire key, so selectedItem and
                                // the frame follow the new index.
                                pressSelect();
                                break;
                            }
                        }
                        if (clickedInItem) {
                            break;
                        }
                        offset += papers.size();
                    }
                    break;
                }
                case 5: {
                    if (y < canvas.tabImageActive.getHeight()) {
                        selectTab(x);
                        return;
                    }
                    // The local grid tests each local paper's saved position; the index is its
                    // place in localPapers.
                    for (int i = 0; i < canvas.data.localPapers.length; i++) {
                        if (x > canvas.data.localPapers[i].posX
                                && x < canvas.data.localPapers[i].posX + canvas.cellSize
                                && y > canvas.data.localPapers[i].posY
                                && y < canvas.data.localPapers[i].posY + canvas.rowHeight) {

                            canvas.selectedIndex = i;
                            if (canvas.data.localPapers[i].posY < 0) {
                                canvas.scrollOffset += canvas.rowHeight + canvas.bottomMargin + (canvas.layoutConfig.padding << 1);
                            }
                            if (canvas.data.localPapers[i].posY + canvas.rowHeight
                                    >= canvas.screenConfig.height - canvas.bottomMargin) {
                                canvas.scrollOffset -= canvas.rowHeight + canvas.bottomMargin + (canvas.layoutConfig.padding << 1);
                            }
                            pressSelect();
                            return;
                        }
                    }
                    break;
                }
                case 23: {
                    if (y < canvas.tabImageActive.getHeight()) {
                        selectTab(x);
                        return;
                    }
                    int selectedRow = -1;
                    int selectedCol = -1;
                    int selectedIdx = 0;

                    // Bounds are inclusive on both sides and the last match wins, so a tap on a
                    // shared edge picks the later cell; e.g. gridLeft 10 and cellWidth 36 put x =
                    // 46 in column 2.
                    for (int i = 0; i < gridCols; i++) {
                        if (x >= gridLeft + i * cellWidth
                                && x <= gridLeft + (i + 1) * cellWidth) {
                            selectedCol = i + 1;
                        }
                    }
                    for (int i = 0; i < gridRows; i++) {
                        if (y >= gridTop + i * cellHeight
                                && y <= gridTop + (i + 1) * cellHeight) {
                            selectedRow = i + 1;
                        }
                    }
                    if (selectedRow != -1 && selectedCol != -1) {
                        // Row and column are counted from 1, so both are turned back to 0-based
                        // here.
                        selectedIdx = (selectedRow - 1) * gridCols + (selectedCol - 1);
                        // the tapped cell is on the page drawProvinces shows
                        selectedIdx += (canvas.pageNumber - 1) * (gridCols * gridRows);
                        // Taps past the last province, on the last page's empty cells, are
                        // ignored.
                        if (selectedIdx >= 0 && selectedIdx < Constants.provinces.length) {
                            canvas.selectedIndex = selectedIdx;
                            pressSelect();
                            return;
                        }
                    }
                    break;
                }
                case 8: {
                    if (y < canvas.tabImageActive.getHeight()) {
                        selectTab(x);
                        return;
                    }
                    // nothing subscribed yet: no papers to tap
                    if (canvas.screenConfig.subscriptions.items == null) {
                        break;
                    }
                    // Subscribed papers are tested against their saved positions; the index is
                    // their place in subscriptions.items.
                    for (int i = 0; i < canvas.screenConfig.subscriptions.items.length; i++) {
                        if (x > canvas.screenConfig.subscriptions.items[i].posX
                                && x < canvas.screenConfig.subscriptions.items[i].posX
                                        + canvas.cellSize
                                && y > canvas.screenConfig.subscriptions.items[i].posY
                                && y < canvas.screenConfig.subscriptions.items[i].posY
                                        + canvas.rowHeight) {

                            canvas.selectedIndex = i;
                            if (canvas.screenConfig.subscriptions.items[i].posY < 0) {
                                canvas.scrollOffset += canvas.rowHeight + canvas.bottomMargin + (canvas.layoutConfig.padding << 1);
                            }
                            if (canvas.screenConfig.subscriptions.items[i].posY
                                    + canvas.rowHeight >= canvas.screenConfig
                                    .height - canvas.bottomMargin) {
                                canvas.scrollOffset -= canvas.rowHeight + canvas.bottomMargin + (canvas.layoutConfig.padding << 1);
                            }
                            pressSelect();
                            return;
                        }
                    }
                    break;
                }
                case 6: {
                    if (y < canvas.tabImageActive.getHeight()) {
                        selectTab(x);
                        return;
                    }
                    int offset = 0;
                    boolean foundItem = false;
                    NewsPaper[] items = null;

                    // Walks the groups and their items in the same order drawRecommended draws
                    // them, adding each group's cover count to offset.
                    for (int i = 0; i < canvas.screenConfig.recommended.count; i++) {
                        items = canvas.screenConfig.recommended.items[i].papers.items;
                        int j = 0;
                        // only items with a cover are counted for the selection index
                        int shown = 0;

                        while (j < canvas.screenConfig.recommended.items[i].papers.count) {
                            NewsPaper p = items[j];

                            if (p.coverImage == null) {
                                j++;
                                continue;
                            }
                            if (x > p.posX && x < p.posX + canvas.cellSize
                                    && y > p.posY
                                    && y < p.posY + canvas.rowHeight) {

                                selectedItem = p;
                                // Selection index is the covers passed in this group plus the
                                // covers in earlier groups.
                                canvas.selectedIndex = shown + offset;
                                foundItem = true;
                                if (p.posY < 0) {
                                    canvas.scrollOffset += canvas.rowHeight + canvas.bottomMargin + (canvas.layoutConfig.padding << 1);
                                }
                                if (p.posY + canvas.rowHeight >= canvas.screenConfig.height - canvas.bottomMargin) {
                                    canvas.scrollOffset -= canvas.rowHeight + canvas.bottomMargin + (canvas.layoutConfig.padding << 1);
                                }
                                pressSelect();
                                break;
                            }
                            shown++;
                            j++;
                        }
                        if (foundItem) {
                            break;
                        }
                        offset += shown;
                    }
                    break;
                }
                case 20: {
                    for (int i = 0; i < canvas.searchResults.size(); i++) {
                        NewsPaper p = (NewsPaper) canvas.searchResults.elementAt(i);

                        // A search row accepts taps over half the screen width and one line plus
                        // padding in height.
                        if (x > p.posX && x < p.posX + canvas.screenConfig.width / 2
                                && y > p.posY
                                && y < p.posY + font.getHeight() + canvas.layoutConfig.padding) {

                            canvas.selectedIndex = i;
                            pressSelect();
                            return;
                        }
                    }
                    break;
                }
                case 22: {
                    // Taps on either toggle's band raise the key codes that keyPressedSettings
                    // flips on.
                    if (y > toggleY && y < toggleY + canvas.toggleImages[0].getHeight()) {
                        if (x > toggleX && x < toggleX + canvas.toggleImages[0].getWidth()) {
                            canvas.keyPressed(-3);
                        }
                        // Both toggles use the left image's size for their hit area.
                        if (x > toggle2X && x < toggle2X + canvas.toggleImages[0].getWidth()) {
                            canvas.keyPressed(-4);
                            return;
                        }
                    }
                    break;
                }
                case 11: {
                    int startX = (canvas.screenConfig.width - canvas.bottomImage
                            .getWidth()) / 2;
                    int startY = canvas.screenConfig.height - canvas.bottomImage.getHeight() - canvas.bottomMargin;
                    // Keypad cells on the bottom image are 58 px wide and 37 px tall;
                    // AppCanvas.keyMap gives the key code for each row and column.
                    int rowStep = 37;
                    int columnStep = 58;
                    // KEY_POUND stands for no match; keyPressedPhoneInput ignores it, so a tap on
                    // a cell border does nothing.
                    byte key = Canvas.KEY_POUND;

                    if (x > startX && x < startX + canvas.bottomImage.getWidth()
                            && y > startY && y < startY + canvas.bottomImage.getHeight()) {
                        for (int i = 0; i < AppCanvas.keyMap.length; i++) {
                            for (int j = 0; j < AppCanvas.keyMap[i].length; j++) {
                                // Strict bounds skip cell borders; e.g. a tap 70 px right of and
                                // 40 px below the image's corner lands in row 1, column 1.
                                if (y - startY > i * rowStep
                                        && y - startY < rowStep * (i + 1)
                                        && x - startX > columnStep * j
                                        && x - startX < columnStep * (j + 1)) {
                                    key = AppCanvas.keyMap[i][j];
                                    break;
                                }
                            }
                            if (key != Canvas.KEY_POUND) {
                                break;
                            }
                        }
                        keyPressedPhoneInput(key);
                        return;
                    }
                    break;
                }
                }
            }
        }
    }

    /**
     * Paints at once so the draw methods set selectedItem for the new index before the fire key is
     * handled.
     */
    private void pressSelect() {
        canvas.repaint();
        canvas.serviceRepaints();
        canvas.keyPressed(-5);
    }

    /**
     * Chooses a tab by the quarter of the screen width that was tapped, then records statistics
     * and switches state as the tab keys do. Ignored while a message is shown.
     */
    private void selectTab(int x) {
        if (null != message) {
            return;
        }
        // Quarter bands map to tabs 0 to 3; e.g. width 240 and x = 130 pick tab 2.
        if (x < canvas.screenConfig.width / 4) {
            canvas.tabIndex = 0;
        } else if (x < canvas.screenConfig.width / 2) {
            canvas.tabIndex = 1;
        } else if (x < canvas.screenConfig.width * 3 / 4) {
            canvas.tabIndex = 2;
        } else if (x < canvas.screenConfig.width) {
            canvas.tabIndex = 3;
        }
        canvas.statCollector.buildRecord();
        switch (canvas.tabIndex) {
        case 0:
            canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            canvas.statCollector.stat.screen = "3";
            canvas.setAppState((byte) 8);
            break;
        case 1:
            canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            canvas.statCollector.stat.screen = "2";
            canvas.setAppState((byte) 6);
            break;
        case 2:
            canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            canvas.statCollector.stat.screen = "1";
            if (canvas.screenConfig.selectedProvince.equals("")) {
                canvas.setAppState((byte) 23);
            } else {
                canvas.setAppState((byte) 5);
            }
            break;
        case 3:
            canvas.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            canvas.statCollector.stat.screen = "4";
            canvas.setAppState((byte) 7);
            break;
        }
    }

    /**
     * Accepts only 11-character numbers whose first three characters are in the allowed prefix
     * lists: all three lists when otherNetSms is set, otherwise the list for the configured
     * carrier, with any carrier other than "unicom" or "mobile" using the telecom list.
     */
    public final boolean isValidPhone(String number) {
        if (number.length() != 11) {
            return false;
        }
        // The first three characters are compared as a whole string with the list entries.
        String prefix = number.substring(0, 3);

        if (canvas.screenConfig.baseInfo.otherNetSms) {
            if (!isMobilePrefix(prefix)) {
                if (!isUnicomPrefix(prefix)) {
                    if (!isTelecomPrefix(prefix)) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else if (canvas.screenConfig.carrier.equals("unicom")) {
            if (!isUnicomPrefix(prefix)) {
                return false;
            } else {
                return true;
            }
        } else if (canvas.screenConfig.carrier.equals("mobile")) {
            if (!isMobilePrefix(prefix)) {
                return false;
            } else {
                return true;
            }
        } else if (!isTelecomPrefix(prefix)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Linear scans of the prefix tables in Constants.
     */
    private static boolean isUnicomPrefix(String prefix) {
        for (int i = 0; i < Constants.chinaUnicomPrefixes.length; i++) {
            if (prefix.equals(Constants.chinaUnicomPrefixes[i])) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTelecomPrefix(String prefix) {
        for (int i = 0; i < Constants.chinaTelecomPrefixes.length; i++) {
            if (prefix.equals(Constants.chinaTelecomPrefixes[i])) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMobilePrefix(String prefix) {
        for (int i = 0; i < Constants.chinaMobilePrefixes.length; i++) {
            if (prefix.equals(Constants.chinaMobilePrefixes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the network failure text through the canvas's result handler and repaints.
     */
    protected final void onNetworkError() {
        message = "联网失败，请稍候再试！";
        canvas.handleResultMessage();
        canvas.repaint();
    }

    /**
     * Turns the number of subscription SMS sent into a result. Success marks the paper as status
     * 6, sets hasCover, reports with requestSubscribe(4) and adds it to the recent items. Failure
     * puts the resend prompt with confirm/cancel keys, which keyPressedSoftKey answers by sending
     * again.
     */
    public final void onStatus(int sent) {
        // Fee type 2 succeeds when one message is sent and asks the user to reply to the
        // confirmation SMS.
        if (selectedItem.feeType == 2) {
            if (sent == 1) {
                canvas.leftKey = 0;
                canvas.rightKey = 6;
                message = "您的订购请求已发送，请及时查收并回复订购确认短信，以便能成功订购。";
                selectedItem.status = 6;
                selectedItem.hasCover = true;
                canvas.httpHandler.requestSubscribe(4);
                canvas.addRecentItem(selectedItem);
            } else {
                canvas.leftKey = 5;
                canvas.rightKey = 3;
                message = "您的订购请求未正常发送，暂时不能浏览报纸！ 重发信息？";
            }
        } else if (selectedItem.smsCount != 2) {
            // Papers needing one message succeed when sent is 1.
            if (sent == 1) {
                canvas.leftKey = 0;
                canvas.rightKey = 6;
                message = "您的订购请求已发送，请继续使用！";
                selectedItem.status = 6;
                selectedItem.hasCover = true;
                canvas.httpHandler.requestSubscribe(4);
                canvas.addRecentItem(selectedItem);
            } else {
                canvas.leftKey = 5;
                canvas.rightKey = 3;
                message = "您的订购请求未正常发送，暂时不能浏览报纸！ 重发信息？";
            }
        } else if (sent == 2) {
            // Two-message papers succeed only with both sent; one sent leads to the partial
            // prompt, whose confirm resends a single message.
            canvas.leftKey = 0;
            canvas.rightKey = 6;
            message = "您的订购请求已发送，请继续使用！";
            selectedItem.status = 6;
            selectedItem.hasCover = true;
            canvas.httpHandler.requestSubscribe(4);
            canvas.addRecentItem(selectedItem);
        } else if (sent == 1) {
            canvas.leftKey = 5;
            canvas.rightKey = 3;
            message = "您的订购请求未全部发送，暂时不能浏览报纸！ 补发信息？";
        } else {
            canvas.leftKey = 5;
            canvas.rightKey = 3;
            message = "您的订购请求未正常发送，暂时不能浏览报纸！ 重发信息？";
        }
        canvas.repaint();
    }

    /**
     * Shows the unsubscribe result: success marks the paper as status 7 and reports over HTTP,
     * failure shows the failure text with confirm/cancel keys so the user can try again.
     */
    public final void onComplete(boolean success) {
        if (success) {
            canvas.leftKey = 0;
            canvas.rightKey = 6;
            message = "您的退订请求已发送！";
            selectedItem.status = 7;
            canvas.httpHandler.requestUnsubscribe();
        } else {
            canvas.leftKey = 5;
            canvas.rightKey = 3;
            message = "您的退订请求未正常发送！";
        }
        canvas.repaint();
    }
}

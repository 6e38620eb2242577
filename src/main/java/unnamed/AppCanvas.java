/*
 * Runs the application's full-screen canvas as a state machine keyed by the byte field state.
 * setAppState records the state being left, does the setup for the new one and repaints. That
 * setup covers soft-key codes in leftKey and rightKey, scroll and selection resets, image and
 * cover loading, and the menu. paint and keyPressed then pick their PaperScreen draw and key
 * methods by the same code. Server paper lists are filtered, merged and sorted here into the
 * arrays and vectors the screens show, with removeDeletedItems run before updateItems so deleted
 * slots are already null. Send and network callbacks set stateView.message and the soft keys,
 * while a java.util.Timer running AppAnimationTask moves the progress and hint animation through
 * the static accessors.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import mnewspaper.midlet.Midlet;

/**
 * Listener for send results and for the search form's commands. Screen state lives in fields:
 * state selects the drawing and the key routing, leftKey and rightKey hold the soft-key codes, and
 * selectedIndex, scrollOffset and itemCount describe the current list.
 */
public final class AppCanvas extends Canvas implements SendListener, ScreenController, CommandListener {
    /**
     * layoutConfig and screenConfig are not set here. drawState, the loaders and most states dereference
     * them, so they must be assigned before the first paint or state change that uses them.
     * stateView is created before setAppState(1) because that state calls stateView.init().
     */
    public AppCanvas(Midlet pMidlet) {
        this.searchAlert = null;
        // commandAction tells the two apart by object identity.
        this.okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
        this.cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 2);
        this.random = null;
        // Default cover cell of 70 by 28 pixels. Each loader overwrites both with the size of the
        // last cover it loaded, so with mixed cover sizes the one loaded last wins.
        this.cellSize = 70;
        this.rowHeight = 28;
        this.wrappedLines = new Vector();
        this.pageLines = 0;
        this.listStart = 0;
        this.savedAutoUpdate = false;
        this.scrollOffset = 0;
        this.pendingUrl = null;
        this.animating = true;
        // drawState draws the progress indicator at progressX + flashState * progressStep inside a
        // clip that starts at progressX. Negative values such as this -3 therefore lie left of the
        // clip and are hidden. States 1 and 25 restart it at 0.
        this.flashState = -3;
        this.loadingClasses = false;
        this.newItems = new ServerConfig();
        this.busy = false;
        // Both start at the midlet's recorded free memory, and sampleFreeMemory only ever lowers
        // the static minimum from here.
        this.startFreeMemory = pMidlet.freeMemoryAtStart;
        AppCanvas.minFreeMemory = pMidlet.freeMemoryAtStart;
        this.midlet = pMidlet;
        this.setFullScreenMode(true);
        AppLogger.log(0, "INFOR", "ManageCenter->Start()");
        // A garbage collection is requested before the shared request queue singleton is reset,
        // and every new canvas resets that queue.
        System.gc();
        RequestQueue.getInstance().reset(1, 2);
        AppLogger.log(0, "INFOR", "ManageCenter->End()");
        this.appFont = Constants.plainFont;
        // logMode 1 gets a logger tied to the display and this canvas, 0 and 4 get the plain
        // logger, and any other mode creates none here.
        if (LogSettings.logMode == 1) {
            new AppLogger(pMidlet.display, this);
        }
        else if (LogSettings.logMode == 0 || LogSettings.logMode == 4) {
            new AppLogger();
        }
        AppLogger.log(0, "INFOR", "enter ReaderCanvas");
        AppLogger.log(6, "INFOR", new StringBuffer().append("totalMemory is : ").append(Runtime.getRuntime().totalMemory() / 1024L).toString());
        this.stateView = new PaperScreen(this);
        this.cachedUrls = new Vector();
        this.imageIdMap = new Hashtable();
        this.random = new Random();
        // canvasBuffer is created only for double-buffered canvases and is sized to the canvas at
        // this moment. paint tests isDoubleBuffered again before touching it.
        if (this.isDoubleBuffered()) {
            this.canvasBuffer = Image.createImage(this.getWidth(), this.getHeight());
        }
        // This comes last because state 1 uses stateView, loads the shared images and starts the
        // 300 ms animation timer.
        this.setAppState((byte)1);
    }
    
    /**
     * Status 1 offers an update: it sets the message, pendingUrl and soft keys 5 and 3, builds the
     * menu and repaints. Status 2 only clears the message, without a repaint. Other codes are
     * ignored. A null info is appended as the text null.
     */
    public final void onStatusChanged(final int status, final String info, final String pendingUrl) {
        new StringBuffer().append("status is : ").append(status);
        new StringBuffer().append("info is : ").append(info);
        new StringBuffer().append("url is : ").append(pendingUrl);
        switch (status) {
            case 1: {
                // drawState searches for the confirmation suffix appended here in states 1 and 2
                // before drawing soft keys over the splash.
                this.stateView.message = String.valueOf(new StringBuffer().append(info).append("\u786e\u8ba4\u66f4\u65b0?"));
                this.pendingUrl = pendingUrl;
                this.leftKey = 5;
                this.rightKey = 3;
                // The center image is loaded once, and only when layoutConfig.touchScreen is 1.
                // States 6 and 8 use the same guard.
                if (this.backImage == null) {
                    if (this.layoutConfig.touchScreen == 1) {
                        this.backImage = this.loadImage("/imgs/center.png");
                    }
                }
                this.buildMenu();
                this.repaint();
                return;
            }
            case 2: {
                // Without a repaint the old message stays on screen until the next repaint, but
                // keyPressed stops filtering keys at once.
                this.stateView.message = null;
                break;
            }
        }
    }
    
    /**
     * Unlisted codes such as 2 still change state and repaint but run no setup. Most cases need
     * layoutConfig and screenConfig, and the images measured in cases 5 to 8, 11, 20 and 23 must
     * already be loaded.
     */
    public final void setAppState(final byte appState) {
        // prevState records the state being left even when the same state is re-entered, as
        // refreshState does. In that case prevState ends up equal to state.
        this.prevState = this.state;
        this.state = appState;
        switch (this.state) {
            case 1: {
                // These images are shared by later states. Cases 5 to 8 and 23 read the heights of
                // tabImageActive and clickImage, so state 1 must run first. tabImageActive holds /cmd1.png and
                // tabImageInactive holds /cmd2.png.
                this.bgImage = this.loadImage("/imgs/bg.png");
                this.logoImage = this.loadImage("/load_logo.png");
                this.tabImageActive = this.loadImage("/cmd1.png");
                this.tabImageInactive = this.loadImage("/cmd2.png");
                this.selectFrame = this.loadImage("/item_focus.png");
                this.bottomBar = this.loadImage("/imgs/cmd1.png");
                this.clickImage = this.loadImage("/imgs/cmd.png");
                this.indicatorImage = this.loadImage("/01.png");
                // Screens narrower than 240 pixels get the keyHints texts and wider ones get
                // helpTexts. drawState indexes the chosen array with currentTextIndex.
                if (this.getWidth() < 240) {
                    this.hints = Constants.keyHints;
                }
                else {
                    this.hints = Constants.helpTexts;
                }
                // Both soft-key codes are -1 on the splash, the same pair as the downloading state
                // 25.
                this.rightKey = -1;
                this.leftKey = -1;
                // Starting at 0 puts the indicator exactly at progressX.
                this.flashState = 0;
                // A timer that is already running keeps its period, so the 300 ms here applies
                // only to a timer created now.
                if (this.taskTimer == null) {
                    this.taskTimer = new Timer();
                    this.timerTask = new AppAnimationTask(this);
                    this.taskTimer.schedule(this.timerTask, 0L, 300L);
                }
                this.stateView.init();
                break;
            }
            case 3: {
                this.leftKey = 5;
                this.rightKey = 3;
                // Entering state 3 resets the selection and stateView's item positions so the list
                // shows from the top.
                this.selectedPos = 0;
                this.scrollOffset = 0;
                this.stateView.nextItemY = 0;
                this.stateView.prevItemY = 0;
                if (this.headerImage == null) {
                    this.headerImage = this.loadImage("/imgs/daohang.png");
                    break;
                }
                break;
            }
            case 5: {
                // Free memory is logged in kilobytes, so 524288 bytes is logged as 512.
                AppLogger.log(6, "INFOR", new StringBuffer().append("in APP_STATE_LOCAL, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024L).toString());
                // The soft-key pair 0 and 6 is shared by the list states 5 to 8 and 23.
                // restoreState puts it back for every state but 20.
                this.rightKey = 6;
                this.leftKey = 0;
                this.scrollOffset = 0;
                this.selectedIndex = 0;
                // itemCount is cleared because loadLocalIcons only counts upward, one per cover
                // that loads.
                this.itemCount = 0;
                this.stateView.selectedItem = null;
                this.headerHeight = this.tabImageActive.getHeight();
                this.bottomMargin = this.clickImage.getHeight();
                this.loadLocalIcons();
                this.buildMenu();
                break;
            }
            case 6: {
                if (this.backImage == null) {
                    if (this.layoutConfig.touchScreen == 1) {
                        this.backImage = this.loadImage("/imgs/center.png");
                    }
                }
                this.rightKey = 6;
                this.leftKey = 0;
                this.scrollOffset = 0;
                this.selectedIndex = 0;
                // State 6 selects tab 1 and state 8 selects tab 0, while states 5, 7 and 23 keep
                // whatever tabIndex was.
                this.tabIndex = 1;
                this.itemCount = 0;
                this.stateView.selectedItem = null;
                this.headerHeight = this.tabImageActive.getHeight();
                this.bottomMargin = this.clickImage.getHeight();
                this.stateView.nextItemY = 0;
                this.stateView.prevItemY = 0;
                this.loadRecommendedIcons();
                this.buildMenu();
                break;
            }
            case 7: {
                AppLogger.log(6, "INFOR", new StringBuffer().append("in APP_STATE_CLASS, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024L).toString());
                this.rightKey = 6;
                this.leftKey = 0;
                this.scrollOffset = 0;
                this.selectedIndex = 0;
                this.itemCount = 0;
                this.stateView.selectedItem = null;
                this.headerHeight = this.tabImageActive.getHeight();
                this.bottomMargin = this.clickImage.getHeight();
                this.stateView.nextItemY = 0;
                this.stateView.prevItemY = 0;
                this.loadCategoryIcons();
                this.buildMenu();
                break;
            }
            case 8: {
                AppLogger.log(6, "INFOR", new StringBuffer().append("in APP_STATE_SUB, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024L).toString());
                if (this.backImage == null) {
                    if (this.layoutConfig.touchScreen == 1) {
                        this.backImage = this.loadImage("/imgs/center.png");
                    }
                }
                this.rightKey = 6;
                this.leftKey = 0;
                this.scrollOffset = 0;
                this.selectedIndex = 0;
                this.tabIndex = 0;
                this.itemCount = 0;
                this.stateView.selectedItem = null;
                this.headerHeight = this.tabImageActive.getHeight();
                this.bottomMargin = this.clickImage.getHeight();
                // Any exception from mergeLocalItems is printed and setup still goes on to
                // buildMenu, so the state is entered with whatever list was built.
                try {
                    this.mergeLocalItems();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.buildMenu();
                break;
            }
            case 11: {
                this.leftKey = 5;
                this.rightKey = 3;
                // menuIcons is allocated by buildMenu. States 11 and 20 therefore need an
                // earlier state that called buildMenu (5 to 8, 23) or onStatusChanged status 1.
                this.headerHeight = this.menuIcons[0].getHeight();
                // If the 300 ms timer from state 1 or 25 is still running when state 11 is
                // entered, that timer is kept. An 800 ms timer starts only after stopTimer has
                // cleared the old one.
                if (this.taskTimer == null) {
                    this.taskTimer = new Timer();
                    this.timerTask = new AppAnimationTask(this);
                    this.taskTimer.schedule(this.timerTask, 0L, 800L);
                }
                // Each entry into state 11 starts with an empty number.
                this.phoneNumberBuffer = new StringBuffer();
                if (this.recommendImage == null) {
                    this.recommendImage = this.loadImage("/imgs/rec.png");
                }
                if (this.bottomImage == null) {
                    if (this.layoutConfig.touchScreen == 1) {
                        this.bottomImage = this.loadImage("/imgs/keybd.png");
                    }
                }
                break;
            }
            case 12: {
                this.searchForm = new Form("\u641c\u7d22\u62a5\u7eb8");
                // Allows at most 100 characters. The form replaces
                // the canvas on the display, and the canvas stays in state 12 until commandAction
                // handles OK or cancel.
                this.inputField = new TextField("\u8bf7\u8f93\u5165\u62a5\u7eb8\u540d\u5b57:", "", 100, TextField.ANY);
                this.searchForm.append(this.inputField);
                this.searchForm.addCommand(this.okCommand);
                this.searchForm.addCommand(this.cancelCommand);
                this.searchForm.setCommandListener(this);
                // From here the form, not the canvas, receives input until commandAction switches
                // back.
                this.midlet.display.setCurrent(this.searchForm);
                break;
            }
            case 16: {
                this.leftKey = -1;
                this.rightKey = 2;
                // The help text is rewrapped on every entry, so wrappedLines, pageLines and
                // listStart describe the help pages while in state 16.
                this.buildHelpLines();
                break;
            }
            case 20: {
                this.leftKey = 5;
                this.rightKey = 2;
                // Search results start at the first item on page 1.
                this.selectedIndex = 0;
                this.scrollOffset = 0;
                this.pageNumber = 1;
                // searchResults is filled by searchPapers in the OK handler before the switch to state
                // 20.
                this.itemCount = this.searchResults.size();
                this.headerHeight = this.menuIcons[0].getHeight();
                break;
            }
            case 21: {
                this.wrappedLines.removeAllElements();
                for (int i = 0; i < this.layoutConfig.aboutTexts.length; ++i) {
                    // The wrap width leaves spaceMulti2 on both sides, e.g. 240 - 2 * 8 = 224
                    // pixels.
                    this.paragraphLines = TextWrapper.wrapText(this.layoutConfig.aboutTexts[i], Constants.plainFont, this.screenConfig.width - (this.layoutConfig.spaceMulti2 << 1));
                    for (int j = 0; j < this.paragraphLines.size(); ++j) {
                        this.wrappedLines.addElement(this.paragraphLines.elementAt(j));
                    }
                }
                // pageLines is the number of text lines that fit after removing twice the click
                // image height and twice the padding. The extra lineSpacing in the numerator drops
                // the gap after the last line. Example: height 320, lineSpacing 4, click image 30,
                // padding 5 and font height 16 give (320 + 4 - 60 - 10) / 20 = 254 / 20, truncated
                // to 12.
                this.pageLines = (this.screenConfig.height + this.layoutConfig.lineSpacing - (this.clickImage.getHeight() << 1) - (this.layoutConfig.padding << 1)) / (Constants.plainFont.getHeight() + this.layoutConfig.lineSpacing);
                // Every entry into the about screen starts at its first line.
                this.listStart = 0;
                this.leftKey = -1;
                this.rightKey = 2;
                break;
            }
            case 22: {
                this.leftKey = 5;
                this.rightKey = 3;
                // Cancel restores autoUpdate from savedAutoUpdate
                this.savedAutoUpdate = this.screenConfig.autoUpdate;
                // The settings images are loaded once and kept for later visits.
                if (this.swImage == null) {
                    this.swImage = this.loadImage("/imgs/set.png");
                }
                if (this.toggleImages == null) {
                    this.toggleImages = new Image[2];
                    this.toggleImages[0] = this.loadImage("/bgcontent1.png");
                    this.toggleImages[1] = this.loadImage("/bgcontent2.png");
                    break;
                }
                break;
            }
            case 23: {
                this.rightKey = 6;
                this.leftKey = 0;
                this.scrollOffset = 0;
                this.selectedIndex = 0;
                this.pageNumber = 1;
                this.stateView.selectedItem = null;
                this.headerHeight = this.tabImageActive.getHeight();
                this.bottomMargin = this.clickImage.getHeight();
                // The province list length comes from Constants.provinces, so no loader runs for
                // state 23.
                this.itemCount = Constants.provinces.length;
                this.buildMenu();
                break;
            }
            case 25: {
                this.leftKey = -1;
                this.rightKey = -1;
                // Unlike the other images, loadingImage is reloaded on every entry into state 25.
                this.loadingImage = this.loadImage("/loading.png");
                if (this.taskTimer == null) {
                    this.taskTimer = new Timer();
                    this.timerTask = new AppAnimationTask(this);
                    this.taskTimer.schedule(this.timerTask, 0L, 300L);
                }
                this.flashState = 0;
                break;
            }
        }
        // Every call repaints, including unlisted codes and state 12, where the form is shown
        // instead of the canvas.
        this.repaint();
    }
    
    public final void startTimer(final long period) {
        // Does nothing while a timer runs, so period applies only to a new timer.
        if (this.taskTimer == null) {
            this.taskTimer = new Timer();
            (this.timerTask = new AppAnimationTask(this)).text = "Task";
            this.taskTimer.schedule(this.timerTask, 0L, period);
        }
    }
    
    /**
     * Calling this with no timer running still clears animating.
     */
    public final void stopTimer() {
        this.animating = false;
        if (this.taskTimer != null) {
            this.taskTimer.cancel();
            // Both references are dropped so the next start builds a new Timer, since a cancelled
            // java.util.Timer cannot schedule again.
            this.taskTimer = null;
            this.timerTask = null;
            System.gc();
        }
    }
    
    /**
     * Appends newsPaper to the subscription list unless an item with the same itemId is already
     * there, in which case nothing changes. Example: three items give a new array of four, with
     * the old items at 0 to 2 and newsPaper at 3. A null or empty list becomes a one-element
     * array. The field gets a new array, so a holder of the old array still sees the old contents.
     */
    public final void addRecentItem(final NewsPaper newsPaper) {
        NewsPaper[] items = null;
        if (this.screenConfig.subscriptions.items != null && this.screenConfig.subscriptions.items.length > 0) {
            for (int i = 0; i < this.screenConfig.subscriptions.items.length; ++i) {
                if (newsPaper.itemId.equals(this.screenConfig.subscriptions.items[i].itemId)) {
                    return;
                }
            }
            items = new NewsPaper[this.screenConfig.subscriptions.items.length + 1];
            for (int j = 0; j < items.length; ++j) {
                if (j < items.length - 1) {
                    items[j] = this.screenConfig.subscriptions.items[j];
                }
                else if (j == items.length - 1) {
                    items[j] = newsPaper;
                }
            }
        }
        else {
            items = new NewsPaper[1];
            items[0] = newsPaper;
        }
        if (items.length > 0) {
            this.screenConfig.subscriptions.items = items;
        }
        // The old, shorter array is no longer referenced by the subscription list before the
        // collection request.
        System.gc();
    }
    
    /**
     * Each matched slot then points at the same object as data.papers[j], so the user values
     * copied back below also show on the server list entry. Afterwards list holds, in recent-list
     * order, only the matched items that have a cover image. list is reallocated only when
     * itemCount > 0.
     */
    private void mergeLocalItems() {
        if (this.screenConfig.subscriptions.items == null) {
            return;
        }
        // only items matched to a server paper are counted, so only they go into list
        final boolean[] matched = new boolean[this.screenConfig.subscriptions.items.length];
        // Every subscription is compared with every server paper up to data.papers.length, so the
        // cost grows with the product of both lengths.
        for (int i = 0; i < this.screenConfig.subscriptions.items.length; ++i) {
            for (int j = 0; j < this.data.papers.length; ++j) {
                if (this.screenConfig.subscriptions.items[i].itemId.equals(this.data.papers[j].itemId)) {
                    matched[i] = true;
                    // keep the user's own values when replacing with the server's entry
                    String updateTime = this.screenConfig.subscriptions.items[i].updateTime;
                    int status = this.screenConfig.subscriptions.items[i].status;
                    int feeType = this.screenConfig.subscriptions.items[i].feeType;
                    String cancelSms = this.screenConfig.subscriptions.items[i].cancelSms;
                    String serviceCode = this.screenConfig.subscriptions.items[i].serviceCode;
                    this.screenConfig.subscriptions.items[i] = this.data.papers[j];
                    this.screenConfig.subscriptions.items[i].updateTime = updateTime;
                    this.screenConfig.subscriptions.items[i].status = status;
                    this.screenConfig.subscriptions.items[i].feeType = feeType;
                    this.screenConfig.subscriptions.items[i].serviceCode = serviceCode;
                    this.screenConfig.subscriptions.items[i].cancelSms = cancelSms;
                    // A cover already present on the server object is reused instead of loaded
                    // again.
                    if (this.screenConfig.subscriptions.items[i].coverImage == null) {
                        this.screenConfig.subscriptions.items[i].coverImage = this.loadImage(new StringBuffer().append("/").append(this.screenConfig.subscriptions.items[i].iconName).toString());
                    }
                    if (this.screenConfig.subscriptions.items[i].coverImage != null) {
                        // Every loaded cover overwrites the cell size, so the last cover loaded
                        // decides cellSize and rowHeight.
                        this.rowHeight = this.screenConfig.subscriptions.items[i].coverImage.getHeight();
                        this.cellSize = this.screenConfig.subscriptions.items[i].coverImage.getWidth();
                        ++this.itemCount;
                    }
                }
            }
        }
        if (this.itemCount > 0) {
            this.list = new NewsPaper[this.itemCount];
        }
        int n = 0;
        for (int k = 0; k < this.screenConfig.subscriptions.items.length; ++k) {
            if (matched[k] && this.screenConfig.subscriptions.items[k].coverImage != null) {
                this.list[n++] = this.screenConfig.subscriptions.items[k];
            }
        }
        new StringBuffer().append("index:").append(n);
        new StringBuffer().append("maxUD:").append(this.itemCount);
    }
    
    /**
     * Picks the papers for the local view. A paper enters if it is in the user's city. A paper
     * whose summary equals the user's province enters only while nothing has matched yet. If
     * nothing matches and either user value is set (non-blank and not the text "null"), the
     * nationwide list is used. Otherwise papers whose city equals selectedProvince are used, then the
     * nationwide list. Only papers whose cover loads reach data.localPapers and itemCount. Loops run to
     * paperCount, so extras must hold at least that many entries.
     */
    private void loadLocalIcons() {
        // With no server papers the method returns early and groups keeps its previous array.
        if (this.data.papers.length <= 0) {
            return;
        }
        Vector candidates = new Vector();
        // A city match is always added, but a province match is added only while candidates is
        // still empty. Example: if the province match comes before the city match in data.papers
        // both are kept; if the city match comes first, the province match is skipped.
        for (int i = 0; i < this.data.paperCount; ++i) {
            if (this.screenConfig.location.city != null && this.data.papers[i].city != null && this.data.papers[i].city.equals(this.screenConfig.location.city)) {
                candidates.addElement(this.data.papers[i]);
            }
            if (candidates.size() == 0 && this.screenConfig.location.province != null && this.data.papers[i].province != null && this.data.papers[i].province.equals(this.screenConfig.location.province)) {
                candidates.addElement(this.data.papers[i]);
            }
        }
        if (candidates.size() == 0) {
            if ((this.screenConfig.location.city != null && !this.screenConfig.location.city.equals("null") && this.screenConfig.location.city.trim().length() > 0) || (this.screenConfig.location.province != null && !this.screenConfig.location.province.equals("null") && this.screenConfig.location.province.trim().length() > 0)) {
                candidates = this.findNationwidePapers();
            }
            else {
                // selectedProvince is compared with each paper's city field here, not with its
                // province.
                for (int j = 0; j < this.data.paperCount; ++j) {
                    if (this.screenConfig.selectedProvince != null && !this.screenConfig.selectedProvince.equals("null") && this.screenConfig.selectedProvince.trim().length() > 0 && this.data.papers[j].city != null && this.data.papers[j].city.equals(this.screenConfig.selectedProvince)) {
                        candidates.addElement(this.data.papers[j]);
                    }
                }
                if (candidates.size() == 0) {
                    candidates = this.findNationwidePapers();
                }
            }
        }
        // A cover is loaded for every candidate even if one was loaded before, because coverImage
        // is overwritten without a null check.
        final Vector withCovers = new Vector();
        NewsPaper newsPaper = null;
        // candidates is drained from the front, so it is empty when the loop ends.
        while (candidates.size() > 0) {
            newsPaper = (NewsPaper)candidates.elementAt(0);
            newsPaper.coverImage = this.loadImage(new StringBuffer().append("/").append(newsPaper.iconName).toString());
            candidates.removeElementAt(0);
            if (newsPaper.coverImage != null) {
                this.rowHeight = newsPaper.coverImage.getHeight();
                this.cellSize = newsPaper.coverImage.getWidth();
                withCovers.addElement(newsPaper);
                ++this.itemCount;
            }
        }
        // localPapers is sized by the covers that actually loaded: five candidates with two
        // missing images give an array of three.
        this.data.localPapers = new NewsPaper[withCovers.size()];
        for (int k = 0; k < withCovers.size(); ++k) {
            this.data.localPapers[k] = (NewsPaper)withCovers.elementAt(k);
        }
        withCovers.removeAllElements();
        System.gc();
    }
    
    /**
     * Returns, in data.papers order, the papers within paperCount whose province equals the fixed
     * text. The constant is the receiver of equals, so a paper with a null province is skipped
     * rather than failing.
     */
    private Vector findNationwidePapers() {
        final Vector vector = new Vector();
        for (int i = 0; i < this.data.paperCount; ++i) {
            if ("\u5168\u56fd".equals(this.data.papers[i].province)) {
                vector.addElement(this.data.papers[i]);
            }
        }
        return vector;
    }
    
    /**
     * For each recommended group, every listed paper found among the server papers by itemId is
     * replaced by the server object, and its cover is loaded. Entries with no server match keep
     * their own object and get no cover. itemCount rises once per loaded cover, starting from the
     * 0 that state 6 sets.
     */
    private void loadRecommendedIcons() {
        for (int i = 0; i < this.screenConfig.recommended.count; ++i) {
            for (int j = 0; j < this.screenConfig.recommended.items[i].papers.count; ++j) {
                for (int k = 0; k < this.data.paperCount; ++k) {
                    if (this.screenConfig.recommended.items[i].papers.items[j].itemId.equals(this.data.papers[k].itemId)) {
                        this.screenConfig.recommended.items[i].papers.items[j] = this.data.papers[k];
                        // The cover is loaded on every call and replaces any earlier image.
                        this.screenConfig.recommended.items[i].papers.items[j].coverImage = this.loadImage(new StringBuffer().append("/").append(this.data.papers[k].iconName).toString());
                        if (this.screenConfig.recommended.items[i].papers.items[j].coverImage != null) {
                            this.rowHeight = this.screenConfig.recommended.items[i].papers.items[j].coverImage.getHeight();
                            this.cellSize = this.screenConfig.recommended.items[i].papers.items[j].coverImage.getWidth();
                            ++this.itemCount;
                        }
                    }
                }
            }
            // The group image comes from logo and is loaded only once.
            if (this.screenConfig.recommended.items[i].image == null) {
                this.screenConfig.recommended.items[i].image = this.loadImage(new StringBuffer().append("/").append(this.screenConfig.recommended.items[i].logo).toString());
            }
        }
        new StringBuffer().append("loadRecom maxUD:").append(this.itemCount);
    }
    
    /**
     * For each category, gathers the server papers of that category that have an icon name and
     * orders them by sortNumber. It then passes the category logo and each icon to cacheUrl, keyed
     * by categoryId plus name. cacheUrl keeps only http names, so local resource names leave no
     * entry. No image is loaded here.
     */
    public final void preloadImages() {
        for (int i = 0; i < this.data.categoryCount; ++i) {
            this.data.categories[i].papers = new Vector();
            if (this.data.categories[i].image == null && this.data.categories[i].logo != null && !this.data.categories[i].logo.equals("null")) {
                this.cacheUrl(new StringBuffer().append(this.data.categories[i].categoryId).append(this.data.categories[i].logo).toString(), this.data.categories[i].logo);
            }
            for (int j = 0; j < this.data.paperCount; ++j) {
                if (this.data.categories[i].categoryId.equals(this.data.papers[j].categoryId)) {
                    if (this.data.papers[j].iconName != null && !this.data.papers[j].iconName.equals("null")) {
                        this.data.categories[i].papers.addElement(this.data.papers[j]);
                    }
                }
            }
            this.data.categories[i].papers = this.sortByIndex(this.data.categories[i].papers);
            for (int k = 0; k < this.data.categories[i].papers.size(); ++k) {
                this.cacheUrl(new StringBuffer().append(this.data.categories[i].categoryId).append(((NewsPaper)this.data.categories[i].papers.elementAt(k)).iconName).toString(), ((NewsPaper)this.data.categories[i].papers.elementAt(k)).iconName);
            }
            // The temporary list is dropped, so afterwards every categories[i].papers is null
            // until loadCategoryIcons creates it again.
            this.data.categories[i].papers = null;
        }
        System.gc();
    }
    
    /**
     * Re-runs the setup of the current list state to reload its items, but leaves state 7 alone
     * while loadCategoryIcons is still running. Other states only get serviceRepaints, which
     * processes repaints already pending.
     */
    public final void refreshState() {
        if (this.state == 6) {
            this.setAppState((byte)6);
        }
        else if (this.state == 5) {
            this.setAppState((byte)5);
        }
        else if (this.state == 7 && !this.loadingClasses) {
            this.setAppState((byte)7);
        }
        else if (this.state == 8) {
            this.setAppState((byte)8);
        }
        this.serviceRepaints();
    }
    
    /**
     * Builds each category's paper vector from the server papers of that category whose cover
     * loads, sorted by sortNumber, and counts all of them in itemCount across every category. The
     * category logo and each cover are loaded only once, so a second call reuses the images.
     * loadingClasses stays true for the whole run, so refreshState does not re-enter state 7
     * meanwhile.
     */
    private void loadCategoryIcons() {
        this.loadingClasses = true;
        this.itemCount = 0;
        for (int i = 0; i < this.data.categoryCount; ++i) {
            // A null vector, as preloadImages leaves behind, is recreated. An existing one is
            // emptied so its papers are not listed twice.
            if (this.data.categories[i].papers == null) {
                this.data.categories[i].papers = new Vector();
            }
            else {
                this.data.categories[i].papers.removeAllElements();
            }
            if (this.data.categories[i].image == null) {
                if (this.data.categories[i].logo != null) {
                    if (!this.data.categories[i].logo.equals("null")) {
                        this.data.categories[i].image = this.loadImage(new StringBuffer().append("/").append(this.data.categories[i].logo).toString());
                    }
                }
            }
            for (int j = 0; j < this.data.paperCount; ++j) {
                if (this.data.categories[i].categoryId.equals(this.data.papers[j].categoryId)) {
                    if (this.data.papers[j].iconName != null) {
                        if (!this.data.papers[j].iconName.equals("null") && this.data.papers[j].coverImage == null) {
                            this.data.papers[j].coverImage = this.loadImage(new StringBuffer().append("/").append(this.data.papers[j].iconName).toString());
                        }
                    }
                    // A paper without a usable icon name is still added if it already has a cover
                    // from an earlier load.
                    if (this.data.papers[j].coverImage != null) {
                        this.data.categories[i].papers.addElement(this.data.papers[j]);
                        this.rowHeight = this.data.papers[j].coverImage.getHeight();
                        this.cellSize = this.data.papers[j].coverImage.getWidth();
                        ++this.itemCount;
                    }
                }
            }
            // sortByIndex returns a new Vector, which replaces the one filled above.
            this.data.categories[i].papers = this.sortByIndex(this.data.categories[i].papers);
        }
        this.loadingClasses = false;
        new StringBuffer().append("loadClass maxUD:").append(this.itemCount);
    }
    
    /**
     * Returns a new Vector ordered by ascending sortNumber, with papers of equal sortNumber kept
     * in their input order. Example: sortNumbers 3, 1, 3, 2 give sorted priorities 1, 2, 3, 3. k =
     * 0 adds the 1, k = 1 adds the 2, k = 2 adds both 3s in input order, and k = 3 is skipped.
     * Each distinct value rescans the whole input, so the cost is quadratic. An empty input
     * returns an empty Vector.
     */
    private Vector sortByIndex(final Vector papers) {
        final int[] priorities = new int[papers.size()];
        for (int i = 0; i < papers.size(); ++i) {
            priorities[i] = ((NewsPaper)papers.elementAt(i)).sortNumber;
        }
        // insertion sort of the priorities
        for (int j = 1; j < priorities.length; ++j) {
            int n = j;
            while (n > 0 && priorities[n] < priorities[n - 1]) {
                final int swap = priorities[n];
                priorities[n] = priorities[n - 1];
                priorities[n - 1] = swap;
                --n;
            }
        }
        final Vector sorted = new Vector();
        for (int k = 0; k < priorities.length; ++k) {
            // an equal priority has already added all its papers
            if (k > 0 && priorities[k] == priorities[k - 1]) {
                continue;
            }
            // One pass over the input collects every paper with this priority.
            for (int l = 0; l < papers.size(); ++l) {
                final NewsPaper newsPaper = (NewsPaper)papers.elementAt(l);
                if (newsPaper.sortNumber == priorities[k]) {
                    sorted.addElement(newsPaper);
                }
            }
        }
        return sorted;
    }
    
    /**
     * Nulls every data.papers slot whose name appears in serverConfig.deletedIds, while paperCount
     * stays the same. Later loops over extras must skip null slots, as updateItems does. A
     * serverConfig.deletedCount of 0 skips the work, but itemsToKeep is still created.
     */
    public final void removeDeletedItems(final ServerConfig serverConfig) {
        if (this.itemsToKeep == null) {
            this.itemsToKeep = new Vector();
        }
        if (serverConfig.deletedCount == 0) {
            return;
        }
        // The loop runs to paperCount, so papers beyond it are never checked.
        for (int i = 0; i < this.data.paperCount; ++i) {
            for (int j = 0; j < serverConfig.deletedIds.length; ++j) {
                final String name = serverConfig.deletedIds[j];
                if (name.equals(this.data.papers[i].itemId)) {
                    new StringBuffer().append("DEL:").append(name);
                    if (this.deletedItems == null) {
                        this.deletedItems = new Vector();
                    }
                    // The icon name is kept in deletedItems and its imageIdMap entry removed, so
                    // loadImage no longer finds a stored picture for it.
                    this.deletedItems.addElement(this.data.papers[i].iconName);
                    this.imageIdMap.remove(this.data.papers[i].iconName);
                    this.data.papers[i] = null;
                    // The inner loop stops at the first matching id, and the slot is null from
                    // here on.
                    break;
                }
            }
        }
    }
    
    /**
     * Builds itemsToKeep: each surviving local paper in order, replaced by the server paper of the
     * same name when one exists, then every server paper left unmatched as a new addition. Matched
     * server slots are nulled so they are not added twice. When serverConfig.papers is not empty,
     * every slot of it is null after the call.
     */
    public final void updateItems(final ServerConfig serverConfig) {
        if (this.itemsToKeep == null) {
            this.itemsToKeep = new Vector();
        }
        for (int i = 0; i < this.data.paperCount; ++i) {
            if (this.data.papers[i] == null) {
                continue;
            }
            // This loop runs to serverConfig.paperCount, while the final pass below runs over the
            // whole papers array.
            for (int j = 0; j < serverConfig.paperCount; ++j) {
                if (serverConfig.papers[j] != null) {
                    final String name = serverConfig.papers[j].itemId;
                    if (name.equals(this.data.papers[i].itemId)) {
                        this.itemsToKeep.addElement(serverConfig.papers[j]);
                        // The new icon name goes straight into cachedUrls, without cacheUrl's
                        // duplicate and http checks.
                        this.cachedUrls.addElement(serverConfig.papers[j].iconName);
                        new StringBuffer().append("UPDATE:").append(name);
                        if (this.deletedItems == null) {
                            this.deletedItems = new Vector();
                        }
                        // The replaced paper's icon is recorded and unmapped just like a removed
                        // paper's.
                        this.deletedItems.addElement(this.data.papers[i].iconName);
                        this.imageIdMap.remove(this.data.papers[i].iconName);
                        this.data.papers[i] = null;
                        serverConfig.papers[j] = null;
                        break;
                    }
                }
            }
            // A local paper is kept only when no server paper replaced it. Example: local papers A
            // and B, with server papers B2 (same itemId as B) and C, give itemsToKeep A, B2, C.
            if (this.data.papers[i] != null) {
                this.itemsToKeep.addElement(this.data.papers[i]);
                new StringBuffer().append("NOUPDATE:").append(this.data.papers[i].itemId);
            }
        }
        // An empty server array ends here; otherwise every server slot still non-null is a new
        // paper.
        if (serverConfig.papers.length == 0) {
            return;
        }
        for (int k = 0; k < serverConfig.papers.length; ++k) {
            if (serverConfig.papers[k] != null) {
                new StringBuffer().append("New ADD:").append(serverConfig.papers[k].itemId);
                this.itemsToKeep.addElement(serverConfig.papers[k]);
                serverConfig.papers[k] = null;
            }
        }
    }
    
    /**
     * Replaces newItems' paper array with the vector's elements in order and sets paperCount to
     * match. The vector itself is not kept.
     */
    public final void setLatestItems(final Vector vector) {
        Runtime.getRuntime().freeMemory();
        new StringBuffer().append("\u6700\u65b0").append(vector.size());
        this.newItems.paperCount = vector.size();
        this.newItems.papers = null;
        this.newItems.papers = new NewsPaper[vector.size()];
        for (int i = 0; i < vector.size(); ++i) {
            this.newItems.papers[i] = (NewsPaper)vector.elementAt(i);
        }
    }
    
    /**
     * Fills wrappedLines with the help texts followed by the help notes, each wrapped to the
     * screen width less spaceMulti2 on both sides. It then computes pageLines by the same formula
     * as state 21 and returns to the first line.
     */
    private void buildHelpLines() {
        this.wrappedLines.removeAllElements();
        for (int i = 0; i < this.layoutConfig.helpTexts.length; ++i) {
            this.paragraphLines = TextWrapper.wrapText(this.layoutConfig.helpTexts[i], Constants.plainFont, this.screenConfig.width - (this.layoutConfig.spaceMulti2 << 1));
            for (int j = 0; j < this.paragraphLines.size(); ++j) {
                this.wrappedLines.addElement(this.paragraphLines.elementAt(j));
            }
        }
        for (int k = 0; k < this.layoutConfig.helpNotes.length; ++k) {
            this.paragraphLines = TextWrapper.wrapText(this.layoutConfig.helpNotes[k], Constants.plainFont, this.screenConfig.width - (this.layoutConfig.spaceMulti2 << 1));
            for (int l = 0; l < this.paragraphLines.size(); ++l) {
                this.wrappedLines.addElement(this.paragraphLines.elementAt(l));
            }
        }
        this.pageLines = (this.screenConfig.height + this.layoutConfig.lineSpacing - (this.clickImage.getHeight() << 1) - (this.layoutConfig.padding << 1)) / (Constants.plainFont.getHeight() + this.layoutConfig.lineSpacing);
        this.listStart = 0;
    }
    
    /**
     * The first entry appears only when baseInfo.recommendEnabled, and the entry before exit only in
     * LogSettings.logMode 1. Later positions shift with these flags: 8 entries at least, 10 at most,
     * with exit always last.
     */
    private void buildMenu() {
        final Vector vector = new Vector();
        if (this.screenConfig.baseInfo.recommendEnabled) {
            vector.addElement("\u63a8\u8350\u7ed9\u597d\u53cb");
        }
        vector.addElement("\u70ed\u7ad9\u5bfc\u822a");
        vector.addElement("\u641c\u7d22\u62a5\u7eb8");
        vector.addElement("\u4e1a\u52a1\u9000\u8ba2");
        vector.addElement("\u5e2e\u52a9");
        vector.addElement("\u5173\u4e8e");
        vector.addElement("\u8bbe\u7f6e");
        vector.addElement("\u7559\u8a00");
        if (LogSettings.logMode == 1) {
            vector.addElement("\u8f93\u51fa");
        }
        vector.addElement("\u9000\u51fa");
        // menuItems is a fresh array on each call, so its length follows the flags at the time of
        // the call.
        this.menuItems = new String[vector.size()];
        for (int i = 0; i < vector.size(); ++i) {
            this.menuItems[i] = vector.elementAt(i).toString();
        }
        vector.removeAllElements();
        // The nine icons cmenu0 to cmenu8 are loaded only once, whatever the menu length. States
        // 11 and 20 read menuIcons[0].
        if (this.menuIcons == null) {
            this.menuIcons = new Image[9];
            for (int j = 0; j < 9; ++j) {
                this.menuIcons[j] = this.loadImage(new StringBuffer().append("/imgs/cmenu").append(j).append(".png").toString());
            }
        }
    }
    
    /**
     * While a message is shown, keys are dropped when busy, and otherwise only -6 and -7 pass.
     * Those two codes always go to keyPressedSoftKey. With leftKey 1, every other key goes to the
     * menu handler whatever the state.
     */
    public final void keyPressed(final int keyCode) {
        // The message filter runs first, so the menu route below never sees keys the message
        // blocked.
        if (this.stateView.message != null) {
            if (this.busy) {
                return;
            }
            if (keyCode != -6 && keyCode != -7) {
                return;
            }
        }
        if (this.leftKey == 1 && keyCode != -6 && keyCode != -7) {
            this.stateView.keyPressedMenu(keyCode);
            this.repaint();
            return;
        }
        // Other keys go by state. States with no case here, such as 1 or 25, ignore them but still
        // repaint.
        switch (keyCode) {
            case -7:
            case -6: {
                this.stateView.keyPressedSoftKey(keyCode);
                break;
            }
            default: {
                switch (this.state) {
                    case 3: {
                        this.stateView.keyPressedLinks(keyCode);
                        break;
                    }
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 20: {
                        this.stateView.keyPressedColumn(keyCode);
                        break;
                    }
                    case 11: {
                        this.stateView.keyPressedPhoneInput(keyCode);
                        break;
                    }
                    case 16:
                    case 21: {
                        this.stateView.keyPressedTextList(keyCode);
                        break;
                    }
                    case 22: {
                        this.stateView.keyPressedSettings(keyCode);
                        break;
                    }
                    case 23: {
                        this.stateView.keyPressedProvince(keyCode);
                        break;
                    }
                }
                break;
            }
        }
        this.repaint();
    }
    
    protected final void paint(final Graphics graphics) {
        // Exceptions while drawing into the buffer are swallowed, so whatever was drawn is still
        // copied. Without double buffering, exceptions reach the caller.
        if (this.isDoubleBuffered()) {
            final Graphics bufferGraphics = this.canvasBuffer.getGraphics();
            try {
                this.drawState(bufferGraphics);
            }
            catch (Exception ex) {}
            graphics.drawImage(this.canvasBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        this.drawState(graphics);
    }
    
    /**
     * Draws the current state into graphics, then draws the message box on top in any state. Most
     * list states paint a filled background with bgImage centred, then their content, tabs and
     * soft keys in that order, so later calls cover earlier ones.
     */
    private void drawState(final Graphics graphics) {
        graphics.setClip(0, 0, this.screenConfig.width, this.screenConfig.height);
        switch (this.state) {
            case 1:
            case 2: {
                graphics.setFont(this.appFont);
                graphics.fillRect(0, 0, this.screenConfig.width, this.screenConfig.height);
                graphics.drawImage(this.logoImage, 0, 0, 0);
                // The indicator clip is 12 pixels high, and its width argument is progressX plus
                // ten steps.
                graphics.setClip(this.layoutConfig.progressX, this.layoutConfig.progressY, this.layoutConfig.progressX + 10 * this.layoutConfig.progressStep, 12);
                // Example: progressX 20, progressStep 8 and flashState 3 draw the indicator at x =
                // 20 + 24 = 44.
                graphics.drawImage(this.indicatorImage, this.layoutConfig.progressX + this.flashState * this.layoutConfig.progressStep, this.layoutConfig.progressY, 0);
                graphics.setClip(0, 0, this.screenConfig.width, this.screenConfig.height);
                graphics.setColor(this.layoutConfig.textColor);
                // A hint wider than the screen less twice the padding is split after its tenth
                // character into two centred lines, but only on screens wider than 176 pixels.
                // Narrower screens draw it on one line even if it overflows. Example: width 240
                // and padding 5 leave 230 pixels.
                if (this.appFont.stringWidth(this.hints[this.currentTextIndex]) > this.screenConfig.width - (this.layoutConfig.padding << 1) && this.screenConfig.width > 176) {
                    final String firstLine = this.hints[this.currentTextIndex].substring(0, 10);
                    final String secondLine = this.hints[this.currentTextIndex].substring(10);
                    graphics.drawString(firstLine, (this.screenConfig.width - this.appFont.stringWidth(firstLine)) / 2, this.screenConfig.height - this.appFont.getHeight() + 5 * this.layoutConfig.textOffset, 0);
                    graphics.drawString(secondLine, (this.screenConfig.width - this.appFont.stringWidth(secondLine)) / 2, this.screenConfig.height + 5 * this.layoutConfig.textOffset, 0);
                }
                else {
                    graphics.drawString(this.hints[this.currentTextIndex], (this.screenConfig.width - this.appFont.stringWidth(this.hints[this.currentTextIndex])) / 2, this.screenConfig.height - this.appFont.getHeight() + 5 * this.layoutConfig.textOffset, 0);
                }
                // Soft keys appear over the splash only for the update confirmation that
                // onStatusChanged builds.
                if (this.stateView.message != null && this.stateView.message.indexOf("\u786e\u8ba4\u66f4\u65b0?") != -1) {
                    try {
                        this.stateView.paintSoftKeys(graphics);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                break;
            }
            case 3: {
                graphics.fillRect(0, 0, this.screenConfig.width, this.screenConfig.height);
                graphics.drawImage(this.bgImage, (this.screenConfig.width - this.bgImage.getWidth()) / 2, (this.screenConfig.height - this.bgImage.getHeight()) / 2, 0);
                this.stateView.drawLinks(graphics);
                this.stateView.paintSoftKeys(graphics);
                break;
            }
            case 5: {
                graphics.fillRect(0, 0, this.screenConfig.width, this.screenConfig.height);
                graphics.drawImage(this.bgImage, (this.screenConfig.width - this.bgImage.getWidth()) / 2, (this.screenConfig.height - this.bgImage.getHeight()) / 2, 0);
                this.stateView.drawCatalogGroups(graphics);
                this.stateView.drawTabs(graphics);
                this.stateView.paintSoftKeys(graphics);
                break;
            }
            case 6: {
                graphics.fillRect(0, 0, this.screenConfig.width, this.screenConfig.height);
                graphics.drawImage(this.bgImage, (this.screenConfig.width - this.bgImage.getWidth()) / 2, (this.screenConfig.height - this.bgImage.getHeight()) / 2, 0);
                // A NullPointerException from drawRecommended is dropped so the tabs and soft keys
                // are still drawn.
                try {
                    this.stateView.drawRecommended(graphics);
                }
                catch (NullPointerException ex2) {}
                this.stateView.drawTabs(graphics);
                this.stateView.paintSoftKeys(graphics);
                break;
            }
            case 7: {
                graphics.fillRect(0, 0, this.screenConfig.width, this.screenConfig.height);
                graphics.drawImage(this.bgImage, (this.screenConfig.width - this.bgImage.getWidth()) / 2, (this.screenConfig.height - this.bgImage.getHeight()) / 2, 0);
                this.stateView.drawCatalogItems(graphics);
                this.stateView.drawTabs(graphics);
                this.stateView.paintSoftKeys(graphics);
                break;
            }
            case 8: {
                graphics.fillRect(0, 0, this.screenConfig.width, this.screenConfig.height);
                graphics.drawImage(this.bgImage, (this.screenConfig.width - this.bgImage.getWidth()) / 2, (this.screenConfig.height - this.bgImage.getHeight()) / 2, 0);
                this.stateView.drawPaperGrid(graphics);
                this.stateView.drawTabs(graphics);
                this.stateView.paintSoftKeys(graphics);
                break;
            }
            case 11: {
                graphics.fillRect(0, 0, this.screenConfig.width, this.screenConfig.height);
                graphics.drawImage(this.bgImage, (this.screenConfig.width - this.bgImage.getWidth()) / 2, (this.screenConfig.height - this.bgImage.getHeight()) / 2, 0);
                this.stateView.drawPhoneInput(graphics);
                this.stateView.paintSoftKeys(graphics);
                break;
            }
            case 16: {
                this.stateView.drawHelp(graphics);
                this.stateView.paintSoftKeys(graphics);
                break;
            }
            case 20: {
                graphics.fillRect(0, 0, this.screenConfig.width, this.screenConfig.height);
                graphics.drawImage(this.bgImage, (this.screenConfig.width - this.bgImage.getWidth()) / 2, (this.screenConfig.height - this.bgImage.getHeight()) / 2, 0);
                this.stateView.drawSearchResults(graphics);
                this.stateView.paintSoftKeys(graphics);
                break;
            }
            case 21: {
                this.stateView.drawAbout(graphics);
                this.stateView.paintSoftKeys(graphics);
                break;
            }
            case 22: {
                this.stateView.drawSettings(graphics);
                this.stateView.paintSoftKeys(graphics);
                break;
            }
            case 23: {
                graphics.fillRect(0, 0, this.screenConfig.width, this.screenConfig.height);
                graphics.drawImage(this.bgImage, (this.screenConfig.width - this.bgImage.getWidth()) / 2, (this.screenConfig.height - this.bgImage.getHeight()) / 2, 0);
                this.stateView.drawProvinces(graphics);
                this.stateView.drawTabs(graphics);
                this.stateView.paintSoftKeys(graphics);
                break;
            }
            case 25: {
                this.paintDownloading(graphics);
                break;
            }
        }
        // The message is drawn last, so it covers whatever the state drew.
        if (this.stateView.message != null) {
            this.stateView.drawMessage(graphics);
        }
    }
    
    /**
     * Draws the downloading screen: loadingImage, the indicator at loadingX moved by flashState
     * steps, and the news tip chosen by currentTextIndex, split the same way as on the splash. Any
     * exception ends drawing silently. A collection is requested after each paint.
     */
    private void paintDownloading(final Graphics graphics) {
        try {
            this.appFont = Constants.plainFont;
            graphics.setFont(this.appFont);
            graphics.fillRect(0, 0, this.screenConfig.width, this.screenConfig.height);
            graphics.drawImage(this.loadingImage, 0, 0, 0);
            graphics.setClip(this.layoutConfig.loadingX, this.layoutConfig.loadingY, this.layoutConfig.loadingX + this.layoutConfig.progressStep * 10, 12);
            graphics.drawImage(this.indicatorImage, this.layoutConfig.loadingX + this.flashState * this.layoutConfig.progressStep, this.layoutConfig.loadingY, 0);
            graphics.setClip(0, 0, this.screenConfig.width, this.screenConfig.height);
            graphics.setColor(this.layoutConfig.textColor);
            if (this.appFont.stringWidth(Constants.newsTips[this.currentTextIndex]) > this.screenConfig.width - (this.layoutConfig.padding << 1) && this.screenConfig.width > 176) {
                final String firstLine = Constants.newsTips[this.currentTextIndex].substring(0, 10);
                final String secondLine = Constants.newsTips[this.currentTextIndex].substring(10);
                // The two-line layout here places text with 6 text offsets, while the one-line
                // layout uses 5.
                graphics.drawString(firstLine, (this.screenConfig.width - this.appFont.stringWidth(firstLine)) / 2, this.screenConfig.height - this.appFont.getHeight() + 6 * this.layoutConfig.textOffset, 0);
                graphics.drawString(secondLine, (this.screenConfig.width - this.appFont.stringWidth(secondLine)) / 2, this.screenConfig.height + 6 * this.layoutConfig.textOffset, 0);
            }
            else {
                graphics.drawString(Constants.newsTips[this.currentTextIndex], (this.screenConfig.width - this.appFont.stringWidth(Constants.newsTips[this.currentTextIndex])) / 2, this.screenConfig.height - this.appFont.getHeight() + 5 * this.layoutConfig.textOffset, 0);
            }
        }
        catch (Exception ex) {}
        System.gc();
    }
    
    /**
     * Every press goes to stateView whatever the state, and no repaint is requested here.
     */
    protected final void pointerPressed(final int downPointerX, final int downPointerY) {
        this.stateView.handlePointer(downPointerX, downPointerY);
    }
    
    /**
     * Both texts must equal the literals handleResultMessage compares against. That branch also
     * clears phoneNumberBuffer.
     */
    public final void onSendResult(final boolean success) {
        if (success) {
            this.stateView.message = "\u53d1\u9001\u6210\u529f";
        }
        else {
            this.stateView.message = "\u53d1\u9001\u5931\u8d25";
        }
        this.repaint();
        this.handleResultMessage();
    }
    
    /**
     * Returns to homeTab and savedPrevState without calling setAppState, so no per-state setup
     * runs. State 20 gets its own soft-key icons; every other state gets 0 and 6.
     */
    public final void restoreState() {
        this.state = this.homeTab;
        this.prevState = this.savedPrevState;
        if (this.state == 20) {
            this.leftKey = 5;
            this.rightKey = 2;
        }
        else {
            this.leftKey = 0;
            this.rightKey = 6;
        }
        this.serviceRepaints();
        this.repaint();
    }
    
    /**
     * Sets busy, picks soft keys for known message texts and then starts a DelayedResetTask
     * thread. Unknown texts keep the current soft keys, and a null message does nothing. While
     * busy and a message is shown, keyPressed drops every key.
     */
    public final void handleResultMessage() {
        if (this.stateView.message != null) {
            this.busy = true;
            if (this.stateView.message.equals("\u672a\u5b9a\u5236\u8be5\u4e1a\u52a1")) {
                this.leftKey = 0;
                this.rightKey = 6;
            }
            else if (this.stateView.message.equals("\u53f7\u7801\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u586b\uff01")) {
                this.leftKey = 5;
                this.rightKey = 3;
            }
            else if (this.stateView.message.equals("\u53d1\u9001\u6210\u529f") || this.stateView.message.equals("\u53d1\u9001\u5931\u8d25")) {
                this.leftKey = 5;
                this.rightKey = 3;
                // phoneNumberBuffer must be non-null here; state 11 creates it.
                this.phoneNumberBuffer = this.phoneNumberBuffer.delete(0, this.phoneNumberBuffer.length());
            }
            else if (this.stateView.message.equals("\u8be5\u4efd\u62a5\u7eb8\u6b63\u5728\u8ba2\u8d2d\u8fc7\u7a0b\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8fdb\u884c\u9605\u8bfb")) {
                this.leftKey = 0;
                this.rightKey = 6;
            }
            else if (this.stateView.message.equals("\u8054\u7f51\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\uff01")) {
                // The timer is stopped only when the failure arrives in state 25. restoreState
                // then returns to homeTab.
                if (this.state == 25) {
                    this.stopTimer();
                }
                this.restoreState();
            }
            else if (this.stateView.message.equals("\u5bf9\u4e0d\u8d77\uff0c\u60a8\u6240\u9000\u8ba2\u7684\u4e1a\u52a1\u5728\u5f53\u65e5\u4e0d\u80fd\u518d\u6b21\u8ba2\u8d2d\uff0c\u60a8\u53ef\u5728\u660e\u5929\u8fdb\u884c\u4e1a\u52a1\u7684\u5b9a\u5236")) {
                this.leftKey = 0;
                this.rightKey = 6;
            }
            else if (this.stateView.message.equals("\u60a8\u7684\u9000\u8ba2\u8bf7\u6c42\u5df2\u53d1\u9001\uff01")) {
                this.leftKey = 0;
                this.rightKey = 6;
            }
            else if (this.stateView.message.equals("\u672a\u9009\u62e9\u62a5\u7eb8")) {
                this.leftKey = 0;
                this.rightKey = 6;
            }
            // The thread starts for every non-null message, including the network failure after
            // restoreState.
            new Thread(new DelayedResetTask(this)).start();
        }
    }
    
    /**
     * Returns null for the names /null and /NULL, for http paths with no cached id, and when
     * loading fails with IOException or NullPointerException.
     */
    public final Image loadImage(final String path) {
        Image image = null;
        if (path.equals("/null") || path.equals("/NULL")) {
            return null;
        }
        try {
            // Remote paths keep their leading slash, so the map key is the path without its first
            // character. That key is the plain icon name removed by removeDeletedItems and
            // updateItems.
            if (path.indexOf("http://") > -1 || path.indexOf("HTTP://") > -1) {
                // remote images are read from the local store by their cached id
                if (this.imageIdMap.containsKey(path.substring(1, path.length()))) {
                    if (this.storage == null) {
                        // LocalStorage is created on first use.
                        this.storage = new LocalStorage();
                    }
                    image = this.storage.loadPicImage("aiyue", (Integer)this.imageIdMap.get(path.substring(1, path.length())));
                }
            }
            else {
                // Any other path is read as an application resource.
                image = Image.createImage(path);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (NullPointerException ex2) {
            ex2.printStackTrace();
        }
        return image;
    }
    
    public final void cacheUrl(final String key, final String url) {
        if (this.cachedUrls == null) {
            this.cachedUrls = new Vector();
        }
        for (int i = 0; i < this.cachedUrls.size(); ++i) {
            if (url != null && url.equals(this.cachedUrls.elementAt(i))) {
                return;
            }
        }
        if (url != null && (url.indexOf("http://") != -1 || url.indexOf("HTTP://") != -1)) {
            this.cachedUrls.addElement(url);
        }
    }
    
    /**
     * Only the search form's OK and cancel reach here, and OK outside state 12 does nothing.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            switch (this.state) {
                case 12: {
                    // Trimming makes input of only spaces count as empty.
                    final String query = this.inputField.getString().trim();
                    if (query == null || query.equals("")) {
                        (this.searchAlert = new Alert("\u641c\u7d22\u63d0\u793a")).setString("\u8bf7\u8f93\u5165\u62a5\u7eb8\u540d\u79f0\uff01");
                        // The alert stays until dismissed, then the form shows again.
                        this.searchAlert.setTimeout(Alert.FOREVER);
                        this.midlet.display.setCurrent(this.searchAlert);
                        return;
                    }
                    // Cleared because searchPapers reuses a non-null searchResults.
                    this.searchResults = null;
                    this.searchPapers(query);
                    if (this.searchResults == null || this.searchResults.size() == 0) {
                        (this.searchAlert = new Alert("\u641c\u7d22\u63d0\u793a")).setString("\u5bf9\u4e0d\u8d77\uff0c\u6ca1\u6709\u60a8\u641c\u7d22\u7684\u62a5\u7eb8\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01");
                        this.searchAlert.setTimeout(Alert.FOREVER);
                        this.midlet.display.setCurrent(this.searchAlert);
                        return;
                    }
                    // The form is emptied and dropped, so the next entry into state 12 builds a
                    // new one.
                    this.searchForm.deleteAll();
                    this.searchForm = null;
                    this.midlet.display.setCurrent(this);
                    this.setFullScreenMode(true);
                    // the search form is not a state to return to
                    final byte prevState = this.prevState;
                    // Example: opening the search from state 5 leaves prevState 5. setAppState(20)
                    // would set it to 12, and the next line puts 5 back.
                    this.setAppState((byte)20);
                    this.prevState = prevState;
                    return;
                }
            }
            return;
        }
        if (command == this.cancelCommand) {
            this.searchForm.deleteAll();
            this.searchForm = null;
            this.midlet.display.setCurrent(this);
            this.setFullScreenMode(true);
            // prevState holds the state before 12, so cancel re-enters that state with its full
            // setup, and prevState becomes 12.
            this.setAppState(this.prevState);
        }
    }
    
    /**
     * Returns the text to show, or null when there is nothing to show or a browser page was
     * opened. result "-1" with status null means network failure. feeType "3" opens page result
     * without looking at status. Otherwise status must hold an integer, because Integer.parseInt
     * throws NumberFormatException. The timer is stopped on every path except feeType "3" and
     * unknown codes.
     */
    public final String handleResponse(final String feeType, final String result, final String subtype, final String status) {
        if (result.equals("-1") && status == null) {
            this.stopTimer();
            return "\u8054\u7f51\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\uff01";
        }
        if (feeType.equals("3")) {
            return this.openPage(result);
        }
        // Status codes -2, -1, 0, 4 and 5 lead to the selected paper's own status text. Codes 1,
        // 2, 3 and 6 open the page. Any other code returns null.
        switch (Integer.parseInt(status)) {
            case -2:
            case -1:
            case 0:
            case 4:
            case 5: {
                this.stopTimer();
                // A subtype of "3" opens the page even for these codes.
                if (subtype != null && subtype.equals("3")) {
                    return this.openPage(result);
                }
                // stateView.selectedItem must be set here. Status 5 returns a fixed text that
                // handleResultMessage matches exactly to return to soft keys 0 and 6.
                switch (this.stateView.selectedItem.status) {
                    case -2: {
                        this.leftKey = 5;
                        this.rightKey = 3;
                        return this.stateView.selectedItem.introInfo;
                    }
                    case -1: {
                        this.leftKey = 5;
                        this.rightKey = 3;
                        return this.stateView.selectedItem.introInfo;
                    }
                    case 0: {
                        this.leftKey = 5;
                        this.rightKey = 3;
                        return this.stateView.selectedItem.introInfo;
                    }
                    case 4: {
                        this.leftKey = 5;
                        this.rightKey = 3;
                        return this.stateView.selectedItem.introInfo;
                    }
                    case 5: {
                        return "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u6240\u9000\u8ba2\u7684\u4e1a\u52a1\u5728\u5f53\u65e5\u4e0d\u80fd\u518d\u6b21\u8ba2\u8d2d\uff0c\u60a8\u53ef\u5728\u660e\u5929\u8fdb\u884c\u4e1a\u52a1\u7684\u5b9a\u5236";
                    }
                    default: {
                        return null;
                    }
                }
            }
            case 1:
            case 2:
            case 3:
            case 6: {
                this.stopTimer();
                return this.openPage(result);
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * For "0" and "1" the old browser screen is dropped and System.gc() is requested before a new
     * ReaderCanvas is made. "0" also calls statCollector.buildRecord(), so statCollector must be
     * set, and loads with 4. "1" loads with 5. Any other value returns the network failure text.
     * Success returns null.
     */
    private String openPage(final String result) {
        if (result.equals("0")) {
            if (this.stateView.reader == null) {
                this.stateView.reader = new ReaderCanvas(this);
            }
            else {
                this.stateView.reader = null;
                System.gc();
                this.stateView.reader = new ReaderCanvas(this);
            }
            // The collector record is built only for result "0".
            this.statCollector.buildRecord();
            // The reader opens HttpTaskHandler.currentUrl, which must hold the page to show.
            this.stateView.reader.openPaper(HttpTaskHandler.currentUrl);
            this.midlet.display.setCurrent(this.stateView.reader);
            this.stateView.reader.onEvent(4, null);
        }
        else {
            if (!result.equals("1")) {
                return "\u8054\u7f51\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\uff01";
            }
            if (this.stateView.reader == null) {
                this.stateView.reader = new ReaderCanvas(this);
            }
            else {
                this.stateView.reader = null;
                System.gc();
                this.stateView.reader = new ReaderCanvas(this);
            }
            this.stateView.reader.openPaper(HttpTaskHandler.currentUrl);
            this.midlet.display.setCurrent(this.stateView.reader);
            this.stateView.reader.onEvent(5, null);
        }
        return null;
    }
    
    /**
     * Case-sensitive substring match on title; every title must be non-null. searchResults is built only
     * when null and reused otherwise. itemCount is always set to its size.
     */
    private void searchPapers(final String query) {
        this.itemCount = 0;
        // A non-null searchResults is reused, so commandAction clears it first. Otherwise the
        // query is compared with each paperName up to paperCount.
        if (this.searchResults == null) {
            this.searchResults = new Vector();
            for (int i = 0; i < this.data.paperCount; ++i) {
                if (this.data.papers[i].paperName.indexOf(query) != -1) {
                    this.searchResults.addElement(this.data.papers[i]);
                }
            }
        }
        this.itemCount = this.searchResults.size();
    }
    
    /**
     * Clears the message, restores soft keys 0 and 6 and asks httpHandler to reset and request a
     * paper, so httpHandler must be set.
     */
    public final void resetToMain() {
        this.stateView.message = null;
        this.leftKey = 0;
        this.rightKey = 6;
        this.httpHandler.resetAndRequestPaper();
    }
    
    /**
     * True only when registerState is -1, serviceProvider is 2129 and a WAP address is present.
     * The values are logged on every call.
     */
    public final boolean isNeedWapRegister() {
        AppLogger.log(3, "INFOR", new StringBuffer().append("enter isNeedWAPRegister, isRegister is : ").append(this.screenConfig.registerState).append("; SERVICE_PROVIDER is : ").append(this.screenConfig.serviceProvider).append("; WAPADDRESS is : ").append(this.screenConfig.baseInfo.wapAddress).toString());
        return this.screenConfig.registerState == -1 && this.screenConfig.serviceProvider == 2129 && this.screenConfig.baseInfo.wapAddress != null;
    }
    
    /**
     * Reads free memory, lowers minFreeMemory if the reading is smaller and returns the reading.
     * Example: a minimum of 300000 and a reading of 250000 set the minimum to 250000.
     */
    public static long sampleFreeMemory() {
        final long freeMemory = Runtime.getRuntime().freeMemory();
        if (AppCanvas.minFreeMemory > freeMemory) {
            AppCanvas.minFreeMemory = freeMemory;
        }
        return freeMemory;
    }
    
    /**
     * Makes this canvas the current displayable again and repaints it.
     */
    public final void back() {
        this.midlet.display.setCurrent(this);
        this.repaint();
    }
    
    // accessors used by the animation task
    static boolean enableAnimation(final AppCanvas canvas, final boolean enabled) {
        canvas.animating = true;
        return true;
    }
    
    static boolean isAnimating(final AppCanvas canvas) {
        return canvas.animating;
    }
    
    static int getFlashState(final AppCanvas canvas) {
        return canvas.flashState;
    }
    
    /**
     * Post-increment: returns the old value and advances it, so 4 is returned and 5 stored.
     */
    static int nextFlashState(final AppCanvas canvas) {
        return canvas.flashState++;
    }
    
    static int resetFlashState(final AppCanvas canvas, final int value) {
        canvas.flashState = -3;
        return -3;
    }
    
    /**
     * drawState indexes hints and paintDownloading indexes Constants.newsTips with this value, so
     * it must be valid for the array of the state being drawn.
     */
    static int setTextIndex(final AppCanvas canvas, final int index) {
        canvas.currentTextIndex = index;
        return index;
    }
    
    static String[] getHints(final AppCanvas canvas) {
        return canvas.hints;
    }
    
    public Midlet midlet;
    public int displayMode;
    public PaperScreen stateView;
    private Form searchForm;
    private TextField inputField;
    private Alert searchAlert;
    private Command okCommand;
    private Command cancelCommand;
    public LayoutConfig layoutConfig;
    public AppConfig screenConfig;
    /**
     * Server catalog with papers and paperCount, categories and categoryCount, and localPapers.
     * Loops here run to the counts, not the array lengths.
     */
    public ServerConfig data;
    public NewsPaper recentItem;
    public HotSiteList section;
    public ConfigParser configParser;
    public LocalStorage storage;
    public HttpTaskHandler httpHandler;
    public Vector cachedUrls;
    /**
     * Maps an icon name to the Integer record id that loadImage passes to LocalStorage.
     */
    public Hashtable imageIdMap;
    public Random random;
    private int currentTextIndex;
    public Font appFont;
    /**
     * prevState is the state left by the last setAppState, or the same value when a state is
     * re-entered.
     */
    public byte state;
    public byte prevState;
    /**
     * restoreState returns to these two values without running any state setup.
     */
    public byte homeTab;
    public byte savedPrevState;
    /**
     * In keyPressed, leftKey 1 sends every key except -6 and -7 to the menu handler.
     */
    public int rightKey;
    public int leftKey;
    public Image bgImage;
    public Image logoImage;
    public Image tabImageActive;
    public Image tabImageInactive;
    public Image selectFrame;
    public Image bottomBar;
    public Image clickImage;
    public Image recommendImage;
    public Image bottomImage;
    public Image dialogBox;
    public Image swImage;
    public Image backImage;
    public Image headerImage;
    private Image loadingImage;
    public Image indicatorImage;
    public Image[] menuIcons;
    public Image[] toggleImages;
    public int headerHeight;
    public int bottomMargin;
    /**
     * Size of the last cover loaded, 70 by 28 until one loads.
     */
    public int cellSize;
    public int rowHeight;
    /**
     * Wrapped help or about lines, shared by states 16 and 21. pageLines is how many lines fit on
     * one page and listStart the first one shown.
     */
    public Vector wrappedLines;
    public int pageLines;
    public int listStart;
    public boolean savedAutoUpdate;
    public int scrollOffset;
    // animation tick of AppAnimationTask; the phone-input cursor blinks on its parity
    public int frameIndex;
    // spacing between title, thumbnail and text lines, from layoutConfig
    public int gap;
    // not set or read anywhere
    public String region;
    public int selectedIndex;
    public int tabIndex;
    /**
     * Number of entries in the current list, set by the loaders, by states 20 and 23 and by
     * searchPapers.
     */
    public int itemCount;
    public int pageNumber;
    public int selectedPos;
    public String[] menuItems;
    public StringBuffer phoneNumberBuffer;
    /**
     * Three rows of four key codes: the digits 1 to 9 row by row in the first three columns, and
     * -8, star and 0 in the last column.
     */
    public static final byte[][] keyMap;
    /**
     * Off-screen image that paint draws into when the canvas is double buffered.
     */
    private Image canvasBuffer;
    public StatCollector statCollector;
    public long startFreeMemory;
    public long freeMemoryBefore;
    public String pendingUrl;
    private Timer taskTimer;
    private AppAnimationTask timerTask;
    /**
     * Cleared by stopTimer and set again by enableAnimation.
     */
    private boolean animating;
    private int flashState;
    /**
     * Recent papers with covers, filled by mergeLocalItems for state 8.
     */
    public NewsPaper[] list;
    private boolean loadingClasses;
    /**
     * Result of updateItems. deletedItems collects the icon names of removed or replaced papers.
     */
    Vector itemsToKeep;
    ServerConfig newItems;
    Vector deletedItems;
    private Vector paragraphLines;
    /**
     * Set by handleResultMessage while a result message is shown.
     */
    public boolean busy;
    /**
     * Matches of the last search, read by state 20.
     */
    Vector searchResults;
    private String[] hints;
    /**
     * Lowest free memory seen by sampleFreeMemory, seeded with the midlet's start value.
     */
    public static long minFreeMemory;
    
    static {
        keyMap = new byte[][] { { Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, -8 }, { Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_STAR }, { Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_NUM0 } };
        // Stays zero until the first constructor seeds it.
        minFreeMemory = 0L;
    }
}

/*
 * Shows one newspaper on a full-screen canvas and lets the user move through it with keys or
 * touch. The field `mode` picks the screen: loading, cover, catalog page, item text, favorites
 * list, favorite detail, delete step or subscription prompt. changeMode switches screens, sets the
 * two soft-key icons and swaps the images each screen needs. keyPressed and pointerPressed send
 * input by mode to handleMenuKey, handleContentKey, handleItemKey and handleDownloadKey, and paint
 * sends drawing to the matching painter, then draws the bottom bar and any dialog on top. Download
 * and storage results come in through onEvent, which sets dialogState and works through the
 * pendingUrls image queue; SMS send counts come in through onStatus. openPaper must run before the
 * canvas is shown, because it fills newsPaper and creates the parser, storage and connection that
 * the other methods use.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ConfigParser, PaperHttpConnect and both SMS senders are built with this canvas as an argument,
 * and onEvent and onStatus are the public methods that results come back through. One instance is
 * reused for every paper opened through openPaper, so any state a screen depends on has to be
 * reset there or in changeMode rather than in the constructor.
 */
public final class ReaderCanvas extends Canvas implements ScreenController, StatusListener {
   /**
    * mode values as the paint switch uses them: 0 loading, 3 favorites list, 6 cover, 7 catalog
    * page, 8 item text, 9 favorite item text, 10 delete step, 11 subscription prompt, -1 closed.
    * leftKey and rightKey are indexes into parent.menuIcons for the bottom corners, and -1 means
    * no icon there. changeMode stores the outgoing mode in prevMode. It copies that mode into
    * savedMode only when entering the favorites list from modes 6, 7 or 8, so the list can find
    * its way back after modes 9 and 10.
    */
   protected AppCanvas parent; public int mode; private int prevMode; private int savedMode; private int leftKey; private int rightKey; Font font;

   /**
    * startUrl is kept by openPaper and handed to paperConnect only when the server reports a newer
    * paper (event 5). paperMissing is true while the bundled fallback paper is shown; it hides the
    * favorite menu entry and the subscription gate.
    */
   private String startUrl = null; private boolean paperMissing; private PaperHttpConnect paperConnect = null;

   /**
    * Both are created on first use in openPaper. changeMode(-1) drops configParser, so the next
    * openPaper builds a new one.
    */
   protected LocalStorage storage = null; protected ConfigParser configParser = null;
   /**
    * Each row is an x,y corner for one step of the page-flip animation, and the row count sets
    * both the number of steps and the number of /page/N.png overlay images. openPaper can
    * overwrite the rows from layoutConfig.turnTexts. flipStep indexes a row while flipNext or
    * flipPrev is set.
    */
   private int[][] cornerBounds = {{159, 167}, {136, 113}, {106, 0}, {50, 0}}; private int flipStep; private boolean flipNext; private boolean flipPrev;
   /**
    * imageIds maps a remote image URL to the index under which storage keeps its picture; onEvent
    * reloads it from storage. pendingUrls is the FIFO of remote image URLs still to download,
    * filled by preloadImage.
    */
   private int bottomBarHeight; private String paperId; protected Hashtable imageIds = null; public Vector pendingUrls = null;
   /**
    * hasConfigUrl records whether the selected item supplied its own config URL. exiting stops
    * late download callbacks in onEvent once returnToMain has run. scrollY is the vertical shift
    * paintElement worked out for the current catalog page; pointerPressed reuses it for hit tests.
    * currentElement is the catalog page on show.
    */
   public boolean hasConfigUrl = true; private int scrollY; private boolean exiting = false; private ElementInfo currentElement; protected NewsPaper newsPaper;

   /**
    * The menu is a column of equal rows, each the size of parent.menuIcons[8], anchored just above
    * the bottom bar. buildMenuItems computes menuTop and menuHeight from the item count.
    */
   private boolean menuOpen = false; private String[] menuItems = null; private int menuIndex; private int menuItemWidth; private int menuItemHeight; private int menuHeight; private int menuTop;
   /**
    * Screen-specific images. changeMode clears all of them and loads only what the new mode needs,
    * so each one is null outside its own screens.
    */
   private Image tagImage = null; private Image saveImage = null; private Image centerImage = null; private Image[] pageImages = null; private Image cmdImage = null; private Image loadingImage = null;
   /**
    * catalogPage is the zero-based index into newsPaper.pages; pageCount is newsPaper.pageTotal,
    * copied by prepareContent.
    */
   private int catalogPage; private int pageCount;
   /**
    * Line caches filled by layoutItemText for the item being read; paintItem, paintLines and
    * paintLinesFixed draw from them without wrapping again.
    */
   private Vector titleLines = null; private Vector bodyLines = null; private int titleHeight = 0;
   /**
    * itemIndex is the focused section on the catalog page and also the item read in mode 8.
    * visibleLines is how many body lines fit under the title block, linesPerPage how many fit once
    * the title is hidden, and scrollLine the first body line drawn with the title hidden.
    * showTitle chooses between the two views.
    */
   private int itemIndex; private int pageItemCount; private int linesPerPage; private int visibleLines; private int scrollLine; private PaperInfo currentItem; private boolean showTitle;
   /**
    * Cursor over favoriteItems for modes 3, 9 and 10. itemCount is the list size, refreshed
    * whenever the list changes.
    */
   private int selectedIndex; private int itemCount; private PaperInfo selectedItem;
   /**
    * favorites holds the ids of saved items (values unused), so membership and size checks need no
    * storage read. visibleRows caps the rows paintFavorites draws. busy blocks handleDownloadKey
    * from the moment an SMS send starts until onStatus runs. sendFailed picks the resend prompt
    * for status -2.
    */
   private Hashtable favorites; private int visibleRows; private Vector favoriteItems; private boolean busy = false; private boolean sendFailed = false;
   /**
    * dialogState is the event code of the dialog drawn over the screen, with -1 meaning none.
    * softKeyBounds holds ascending x edges of the touch zones in the bottom bar for modes 7 to 9.
    * horizontalScroll and verticalScroll are marquee offsets for long titles.
    */
   private int dialogState = -1; private static final int[] softKeyBounds; private int horizontalScroll; private int verticalScroll;
   /**
    * A single Timer runs at most one ReaderAnimationTask at a time, referenced by animationTask;
    * every path that cancels it also nulls the field so a new one can be scheduled. tipIndex and
    * progress drive the loading screen and are exposed through the static accessors at the end.
    */
   private Timer timer = new Timer(); private ReaderAnimationTask animationTask; private int tipIndex; private int progress;
   /**
    * Ticker state for paintScrollingText's horizontal mode: charIndex is how many leading
    * characters have scrolled off, and textOffset is where the wrapped-around head is drawn. Both
    * go back to 0 on every navigation key, so a new focus starts unscrolled.
    */
   private int textOffset = 0; private int charIndex = 0;

   static {
      // Used only in pointerPressed. Neighbouring values bound one tap zone each. No zone is
      // mapped between the third and fourth value, so taps there fire no key.
      softKeyBounds = new int[] { 0x27, 0x42, 0x5D, 0x8B, 0xA7, 0xC3, 0xF0 };
   }
   /**
    * Prepares the canvas for the paper chosen on the parent's list and starts the loading screen.
    * The selected item's fields are copied into newsPaper first, because the parse below and the
    * subscription logic read newsPaper. Then the paper stored for paperKey is parsed, or the
    * bundled /paper.xml if that fails, and the download connection is armed. The caller still has
    * to make this canvas current; the actual update check starts outside this method, and its
    * answer comes back through onEvent.
    */
   protected final void openPaper(String url) {
      // Starts a new stats record for this screen; later handlers close it with buildRecord and
      // open the next one.
      this.parent.statCollector.stat.screen = "5";
      this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
      this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
      this.paperId = this.parent.screenConfig.paperKey;
      this.newsPaper.itemId = this.paperId;
      this.newsPaper.introInfo = this.parent.stateView.selectedItem.introInfo;
      this.newsPaper.subscribeSms = this.parent.stateView.selectedItem.subscribeSms;
      this.newsPaper.subType = this.parent.stateView.selectedItem.subType;
      this.newsPaper.subCount = this.parent.stateView.selectedItem.subCount;
      this.newsPaper.status = this.parent.stateView.selectedItem.status;
      this.newsPaper.updateDate = this.parent.stateView.selectedItem.updateDate;

      this.newsPaper.feeType = this.parent.stateView.selectedItem.feeType;
      this.newsPaper.serviceCode = this.parent.stateView.selectedItem.serviceCode;
      this.newsPaper.paperProvider = this.parent.stateView.selectedItem.paperProvider;
      this.newsPaper.paperType = this.parent.stateView.selectedItem.paperType;
      this.newsPaper.smsCount = this.parent.stateView.selectedItem.smsCount;
      this.hasConfigUrl = true;

      // A configUrl counts as missing when it is null, empty or the text "null". The entry then
      // takes newsPaper's value and hasConfigUrl becomes false.
      if (this.parent.stateView.selectedItem.configUrl == null || this.parent.stateView.selectedItem.configUrl.equals("") || this.parent.stateView.selectedItem.configUrl.equals("null") || this.parent.stateView.selectedItem.configUrl.length() == 0) {
         this.hasConfigUrl = false;
         this.parent.screenConfig.configUrl = this.parent.stateView.selectedItem.configUrl = this.newsPaper.configUrl;
      } else {
         this.hasConfigUrl = true;
         // A non-empty URL flows the other way, from the list item into both newsPaper and
         // screenConfig.
         this.parent.screenConfig.configUrl = this.newsPaper.configUrl = this.parent.stateView.selectedItem.configUrl;
      }

      // Icon indexes 0 and 2 in parent.menuIcons; changeMode(0) below leaves them as they are.
      this.leftKey = 0;
      this.rightKey = 2;
      this.paperMissing = false;
      if (this.imageIds == null) {
         this.imageIds = new Hashtable();
      }

      if (this.configParser == null) {
         this.configParser = new ConfigParser(this);
      }

      this.menuOpen = false;
      this.menuIndex = 0;
      this.itemIndex = 0;
      this.selectedIndex = 0;
      this.catalogPage = 0;
      this.pageCount = 0;
      this.itemCount = 0;
      // Cached because buildMenuItems and pointerPressed both measure from the bottom edge minus
      // this height.
      this.bottomBarHeight = this.parent.bottomBar.getHeight();
      this.font = Constants.plainFont;
      // Every row of turnTexts must hold two decimal strings, and the number of rows must not
      // exceed the four rows of cornerBounds. A longer table, or text that is not a number, throws
      // out of this method.
      if (this.parent.layoutConfig.turnTexts != null && this.parent.layoutConfig.turnTexts.length > 0) {
         for(int i = 0; i < this.parent.layoutConfig.turnTexts.length; ++i) {
            for(int j = 0; j < 2; ++j) {
               this.cornerBounds[i][j] = Integer.parseInt(this.parent.layoutConfig.turnTexts[i][j]);
            }
         }
      }

      if (this.storage == null) {
         this.storage = new LocalStorage();
      }

      // The stored XML may be absent; tryParsePaper's false result is what triggers the bundled
      // fallback below.
      String paperXml = this.storage.loadPaperContent(this.paperId);
      if (this.pendingUrls == null) {
         this.pendingUrls = new Vector();
      }

      // Free memory is sampled around the parse only so the difference can be logged.
      long freeMemBeforeParse = AppCanvas.sampleFreeMemory();
      boolean parseSuccess = this.configParser.tryParsePaper(paperXml);
      if (!parseSuccess) {
         // no stored paper could be parsed, fall back to the bundled one
         this.paperMissing = true;
         // The bundled template always gets parsed, so newsPaper has pages even when nothing is
         // stored. paperMissing tells the rest of the class that this content is not the real
         // paper.
         String template = this.configParser.readResourceText("/paper.xml");
         this.configParser.parsePaper(template);
      }

      long freeMemAfterParse = AppCanvas.sampleFreeMemory();
      AppLogger.log(6, "INFOR", "导入报纸XML时消耗内存大小:" + (freeMemBeforeParse - freeMemAfterParse));
      // screenConfig, which PaperHttpConnect receives when it is built, is given the version of
      // whatever was just parsed, stored or bundled.
      this.parent.screenConfig.paperVersion = this.newsPaper.paperVersion;
      // a download is stored with the header version GetPaper answered, not the parsed one's
      this.newsPaper.headerVersion = this.parent.stateView.selectedItem.headerVersion;
      this.newsPaper.thumbnailImage = this.storage.loadPaperLogo(this.paperId);
      // The connection object is reused between papers. Clearing downloading on reuse lets a new
      // request start after a transfer that an earlier exit cut short.
      if (this.paperConnect == null) {
         this.paperConnect = new PaperHttpConnect(this, this.parent.screenConfig);
      } else {
         this.paperConnect.downloading = false;
      }

      this.paperConnect.useGateway = this.parent.layoutConfig.httpConnectType;
      this.flipNext = false;
      this.flipPrev = false;
      // Any old list is emptied before the reload, and loadPapers also receives the favorites
      // table.
      if (this.favoriteItems != null && !this.favoriteItems.isEmpty()) {
         this.favoriteItems.removeAllElements();
         this.favoriteItems = null;
      }

      this.favoriteItems = this.storage.loadPapers(this.favorites);
      this.exiting = false;
      // Mode 0 resets tipIndex and progress, schedules the 500 ms animation task and loads the
      // loading image.
      this.changeMode(0);
      this.startUrl = url;
      // Stops the parent's own timer while this canvas owns the screen.
      this.parent.stopTimer();
   }

   /**
    * Setting exiting first makes onEvent ignore callbacks from downloads that are still running.
    * changeMode(-1) then drops the parser, image index, favorites and animation task before the
    * parent takes back the display.
    */
   protected final void returnToMain() {
      this.exiting = true;
      this.changeMode(-1);
      this.parent.restoreState();
      this.parent.midlet.display.setCurrent(this.parent);
      System.gc();
   }

   /**
    * Turns the number of subscription SMS that were sent into newsPaper.status. feeType 2 needs
    * one message. feeType 1 needs smsCount messages, either one or two. Example: feeType 1,
    * smsCount 2, sucsmsCount 1 gives status -1 with sendFailed left false, so the mode 11 prompt
    * shows the partial-send text and the next send passes true to onToggle. Any other feeType
    * leaves status as it was. Status 6 marks the paper as subscribed and, on the prompt screen,
    * moves on through event 41 or 42.
    */
   public final void onStatus(int sucsmsCount) {
      AppLogger.log(2, "INFOR", "enter setSubResult, sucsmsCount is : " + sucsmsCount + "; feeType is : " + this.newsPaper.feeType + "; smsCount is : " + this.newsPaper.smsCount);
      if (this.newsPaper.feeType == 2) {
         if (sucsmsCount == 1) {
            this.newsPaper.status = 6;
         } else {
            this.newsPaper.status = -2;
            this.sendFailed = true;
         }
      } else if (this.newsPaper.feeType == 1) {
         if (this.newsPaper.smsCount == 2) {
            if (sucsmsCount == 2) {
               this.newsPaper.status = 6;
            } else if (sucsmsCount == 1) {
               this.newsPaper.status = -1;
            } else {
               this.newsPaper.status = -2;
               this.sendFailed = true;
            }
         } else if (sucsmsCount == 1) {
            this.newsPaper.status = 6;
         } else {
            this.newsPaper.status = -2;
            this.sendFailed = true;
         }
      }

      // A completed subscription unlocks the cover flag on both the list item and newsPaper, tells
      // the server through requestSubscribe and records the paper among the parent's recent items.
      if (this.newsPaper.status == 6) {
         this.parent.stateView.selectedItem.hasCover = true;
         this.newsPaper.hasCover = true;
         this.parent.httpHandler.requestSubscribe(4);
         this.parent.addRecentItem(this.newsPaper);
         // Only the prompt screen moves on. Events 41 and 42 both open the current catalog page
         // and differ only in the message shown.
         if (this.mode == 11) {
            if (this.newsPaper.feeType == 2) {
               this.onEvent(42, (String)null);
            } else {
               this.onEvent(41, (String)null);
            }
         }
      }

      this.repaint();
      // Cleared last so handleDownloadKey stays blocked until the status and any mode change are
      // in place.
      this.busy = false;
   }

   public final void onComplete(boolean success) {
   }

   /**
    * Builds the menu label list. Its order sets both the numbers paintMenu shows and the digit
    * keys handleMenuKey accepts. The share entry depends on baseInfo.recommendEnabled, the
    * favorite entry on includeFavorite (true only from the item screen) and a real paper, and the
    * output entry on LogSettings.logMode 1. The return-home entry is always last. Example:
    * menuItemHeight 24 with five labels, screen height 320 and a bottom bar of 30 gives menuHeight
    * 120 and menuTop 170.
    */
   private void buildMenuItems(boolean includeFavorite) {
      Vector options = new Vector();
      options.addElement("\u66F4\u65B0\u62A5\u7EB8");
      if (this.parent.screenConfig.baseInfo.recommendEnabled) {
         options.addElement("\u63A8\u8350\u7ED9\u597D\u53CB");
      }

      if (includeFavorite && !this.paperMissing) {
         options.addElement("\u6536\u85CF");
      }

      options.addElement("\u6211\u7684\u6536\u85CF\u5939");
      options.addElement("\u70ED\u7AD9\u5BFC\u822A");
      if (LogSettings.logMode == 1) {
         options.addElement("\u8F93\u51FA");
      }

      options.addElement("\u8FD4\u56DE\u4E3B\u9875");
      this.menuItems = null;
      this.menuItems = new String[options.size()];

      for(int i = 0; i < options.size(); ++i) {
         this.menuItems[i] = options.elementAt(i).toString();
      }

      this.menuHeight = this.menuItemHeight * this.menuItems.length;
      this.menuTop = this.parent.screenConfig.height - this.bottomBarHeight - this.menuHeight;
      options.removeAllElements();
   }

   /**
    * Wraps the title and body of the item being read into lines that fit the screen, and sets the
    * paging numbers handleItemKey uses. Mode 9 lays out the selected favorite; every other mode
    * lays out currentItem. Wrapping grows a prefix one character at a time and closes the line at
    * the last prefix that fitted. Example: width 240, gap 10 and 16 px characters: a 15-character
    * prefix is 240 px, which reaches 230, so a 14-character line is emitted.
    */
   private void layoutItemText() {
      this.bodyLines = new Vector();
      this.titleLines = new Vector();
      PaperInfo info;
      if (this.mode == 9) {
         info=this.selectedItem;
      } else {
         info=this.currentItem;
      }

      String bodyText = info.body.text;
      String remaining = info.title.text;
      boolean firstLine = true;

      int charCount = 0;
      // When a prefix first reaches the limit, the line is taken without its last character, and
      // that character starts the next prefix.
      while (remaining.length() > 0 && charCount < remaining.length()) {
         ++charCount;
         String chunk = remaining.substring(0, charCount);
         boolean lineFull;
         // The first title line is narrower: the screen width less twice contentRectWidth, against
         // width less gap for later lines.
         if (firstLine) {
            lineFull = this.font.stringWidth(chunk) >= this.parent.screenConfig.width - (this.parent.layoutConfig.contentRectWidth << 1);
         } else {
            lineFull = this.font.stringWidth(chunk) >= this.parent.screenConfig.width - this.parent.gap;
         }

         if (lineFull) {
            String line = remaining.substring(0, charCount - 1);
            this.titleLines.addElement(line);
            remaining = remaining.substring(charCount - 1);
            charCount = 0;
            firstLine = false;
         }
      }

      if (remaining != null && remaining.length() > 0) {
         this.titleLines.addElement(remaining);
      }

      // The paragraph indent is a run of spaces at least as wide as the two-character sample
      // string. Example: space width 4 and sample width 24 give six spaces.
      String indent = " ";

      while(this.font.stringWidth(indent) < this.font.stringWidth("\u4E24\u4E2A")) {
         indent = indent + " ";
      }

      String body = indent + bodyText;
      charCount = 0;

      while (body.length() > 0 && charCount < body.length()) {
         // A carriage return ends the line even if there is room left. A following '\n' is
         // skipped, and the next paragraph gets the indent again.
         if (body.charAt(charCount) == '\r') {
            String line = body.substring(0, charCount);
            this.bodyLines.addElement(line);
            if (charCount + 1 < body.length() && body.charAt(charCount + 1) == '\n') {
               body = indent + body.substring(charCount + 2);
            } else {
               body = indent + body.substring(charCount + 1);
            }

            charCount = 0;
            continue;
         }

         ++charCount;
         String chunk = body.substring(0, charCount);
         if (this.font.stringWidth(chunk) >= this.parent.screenConfig.width - this.parent.gap) {
            String line = body.substring(0, charCount - 1);
            this.bodyLines.addElement(line);
            body = body.substring(charCount - 1);
            charCount = 0;
         }
      }

      if (body != null && body.length() > 0) {
         this.bodyLines.addElement(body);
      }

      // Several title lines use n*fontHeight + (n+1)*titleLineSpace. Example: 2 lines, font 16,
      // spacing 4 give 32+12 = 44. One line uses contentTitleOnelineHeight.
      if (this.titleLines != null && this.titleLines.size() > 1) {
         this.titleHeight = this.titleLines.size() * this.font.getHeight() + (this.titleLines.size() + 1) * this.parent.layoutConfig.titleLineSpace;
      } else {
         this.titleHeight = this.parent.layoutConfig.contentTitleOnelineHeight;
      }

      // contentTop is the height of the title band plus the picture below it, so the lines drawn
      // under the title start past both.
      int contentTop = this.titleHeight + this.parent.gap;
      if (info.thumbnail.label != null && info.thumbnail.icon == null) {
         String path = "/" + info.thumbnail.label;
         info.thumbnail.icon=this.loadImage(path);
      }

      // A picture not yet downloaded reserves 40 pixels. This matches the 40-pixel placeholder box
      // paintItem draws, so line counts agree with what is painted.
      if (info.thumbnail.icon != null) {
         contentTop += info.thumbnail.icon.getHeight() + this.parent.gap;
      } else if (info.thumbnail.label != null) {
         contentTop += 40;
      }

      // Example: height 320, contentTop 60, icon height 30, font 16 and textLineSpace 4 give
      // (320-60-30)/20 = 11 visible lines, so scrollLine starts at 10. With gap 4, linesPerPage is
      // (320-4-30)/20 = 14.
      this.visibleLines = (this.parent.screenConfig.height - contentTop - this.parent.menuIcons[0].getHeight()) / (this.font.getHeight() + this.parent.layoutConfig.textLineSpace);
      this.scrollLine = this.visibleLines - 1;
      this.linesPerPage = (this.parent.screenConfig.height - this.parent.gap - this.parent.menuIcons[0].getHeight()) / (this.font.getHeight() + this.parent.layoutConfig.textLineSpace);
      if (this.scrollLine < 0) {
         this.scrollLine = 0;
      }

      this.showTitle = true;
   }

   /**
    * Makes pages[index] the current catalog page and moves focus to its first section. The index
    * must lie inside pages. The header icon is loaded here because changeMode drops it on every
    * switch.
    */
   private void selectPage(ElementInfo[] pages, int index) {
      this.currentElement = pages[index];
      this.pageItemCount = this.currentElement.count;
      this.itemIndex = 0;
      if (this.currentElement.header != null && this.currentElement.header.icon == null) {
         String path = "/" + this.currentElement.header.label;
         this.currentElement.header.icon=this.loadImage(path);
      }

   }

   /**
    * Switches screens in three steps: per-mode soft keys and state, then releasing every screen
    * image, then loading the images the new mode needs. mode is assigned only at the end, so both
    * switches can still read the outgoing mode through this.mode and prevMode.
    */
   private void changeMode(int newMode) {
      this.prevMode = this.mode;
      // savedMode remembers which reading screen opened the favorites list. keyPressed uses it
      // when the list is left again after visiting modes 9 or 10, where prevMode no longer points
      // back.
      if ((this.mode == 6 || this.mode == 7 || this.mode == 8) && newMode == 3) {
         this.savedMode = this.mode;
      }

      switch(newMode) {
         // Closing drops the parser, image index, favorites list and the running timer task, so
         // the next openPaper rebuilds them.
         case -1:
            this.dialogState = -1;
            this.hasConfigUrl = true;
            this.sendFailed = false;
            if (this.configParser != null) {
               this.configParser = null;
            }

            this.favoriteItems = null;
            if (this.imageIds != null) {
               this.imageIds = null;
            }

            if (this.animationTask != null) {
               this.animationTask.cancel();
               this.animationTask = null;
            }
         default:
            break;
         // The loading animation repeats every 500 ms after a 500 ms delay, and is scheduled only
         // if no task is already running.
         case 0:
            this.sendFailed = false;
            this.tipIndex = 0;
            this.progress = 0;
            if (this.animationTask == null) {
               this.animationTask = new ReaderAnimationTask(this);
               this.timer.schedule(this.animationTask, 500L, 500L);
            }
            break;
         case 3:
            // The left key gets icon 7 only when there is a favorite to act on; an empty list
            // shows no left icon, and loads cmdImage below instead.
            if (this.favoriteItems != null && this.favoriteItems.size() > 0) {
               this.leftKey = 7;
            } else {
               this.leftKey = -1;
            }

            this.rightKey = 2;
            break;
         case 6:
            this.catalogPage = 0;
            this.itemIndex = 0;
            this.leftKey = 0;
            if (this.menuOpen) {
               this.rightKey = 3;
            } else {
               this.rightKey = 2;
            }

            // Leaving the loading screen for the cover stops its animation; other ways into mode 6
            // keep any running task.
            if (this.prevMode == 0 && this.animationTask != null) {
               this.animationTask.cancel();
               this.animationTask = null;
            }
            break;
         case 7:
            this.scrollY = 0;
            if (this.menuOpen) {
               this.leftKey = 0;
               this.rightKey = 3;
            } else {
               this.leftKey = -1;
               this.rightKey = -1;
            }
            break;
         case 8:
            if (this.menuOpen) {
               this.leftKey = 0;
               this.rightKey = 3;
            } else {
               this.leftKey = -1;
               this.rightKey = -1;
            }
            break;
         case 9:
            this.leftKey = -1;
            this.rightKey = -1;
            break;
         case 10:
            this.leftKey = 5;
            this.rightKey = 3;
            break;
         case 11:
            this.leftKey = 5;
            this.rightKey = 2;
      }

      // release the images of the old screen, then load those the new one needs
      this.tagImage = null;
      this.saveImage = null;
      this.centerImage = null;
      this.pageImages = null;
      this.cmdImage = null;
      this.loadingImage = null;
      this.newsPaper.thumbnailImage = null;

      // Header and section pictures are dropped on every switch to save memory. paintElement and
      // selectPage reload them through loadImage when they are next needed.
      if (this.currentElement != null && this.currentElement.header != null && this.currentElement.header.icon != null) {
         this.currentElement.header.icon = null;
      }

      if (this.currentElement != null) {
         for(int i = 0; i < this.currentElement.count; ++i) {
            if (this.currentElement.sections[i] != null && this.currentElement.sections[i].thumbnail != null && this.currentElement.sections[i].thumbnail.icon != null) {
               this.currentElement.sections[i].thumbnail.icon = null;
            }
         }
      }

      switch(newMode) {
         case -1:
            tagImage = null;
            saveImage = null;
            centerImage = null;
            pageImages = null;
            cmdImage = null;
            loadingImage = null;
            newsPaper.thumbnailImage = null;
            break;
         case 0:
            if (loadingImage == null) {
               loadingImage = loadImage("/loading.png");
            }
            break;
         case 3:
            if (parent.layoutConfig.touchScreen == 1 && centerImage == null) {
               centerImage = loadImage("/imgs/center.png");
            }

            if (saveImage == null) {
               saveImage = loadImage("/imgs/save.png");
            }

            // cmdImage is needed only for paintBottomBar's layout with no left icon but a right
            // icon.
            if (leftKey == -1 && rightKey != -1 && cmdImage == null) {
               cmdImage = loadImage("/imgs/cmd.png");
            }
            break;
         case 6:
            if (newsPaper.thumbnailImage == null) {
               newsPaper.thumbnailImage = storage.loadPaperLogo(paperId);
            }
            break;
        // Mode 7 loads the number tag and then falls through into the flip overlay loading that
        // modes 8 and 9 share.
        case 7:
            if (tagImage == null) {
               tagImage = loadImage("/img_tag.png");
            }
         case 8:
         case 9:
            if (pageImages == null) {
               // One overlay per cornerBounds row, read from /page/2.png upward, so flipStep
               // indexes both arrays in the same way.
               pageImages = new Image[cornerBounds.length];

               for(int i = 0; i < cornerBounds.length; ++i) {
                  pageImages[i] = loadImage("/page/" + (i + 2) + ".png");
               }
            }
            break;
         case 10:
            if (saveImage == null) {
               saveImage = loadImage("/imgs/save.png");
            }
            break;
         default:
            break;
      }

      mode = newMode;
      System.gc();
   }

   private Image loadImage(String url) {
      Image image = null;

      try {
         if (url.indexOf("http://") > -1 || url.indexOf("HTTP://") > -1) {
            if (imageIds.containsKey(url.substring(1, url.length()))) {
               Integer idx = (Integer)imageIds.get(url.substring(1, url.length()));
               image = this.storage.loadPicImage(this.paperId, idx);
            }
         } else {
            image = Image.createImage(url);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      return image;
   }

   /**
    * Only remote URLs are queued; local resource labels are loaded directly by loadImage. onEvent
    * cases 4, 7, 8, 9 and 10 take the queue from its head.
    */
   protected final void preloadImage(String url) {
      if (url != null && (url.indexOf("http://") != -1 || url.indexOf("HTTP://") != -1)) {
         this.pendingUrls.addElement(url);
      }

   }

   /**
    * Prepares the catalog view for catalogPage. It clears flip flags and marquee offsets so the
    * first paint of the page is static.
    */
   private void prepareContent() {
      this.selectPage(this.newsPaper.pages, this.catalogPage);
      this.pageCount = this.newsPaper.pageTotal;
      this.pageItemCount = this.currentElement.count;
      this.flipNext = false;
      this.flipPrev = false;
      this.horizontalScroll = 0;
      this.verticalScroll = 0;
   }

   /**
    * Opens the focused section of the current page for reading. currentItem must be set before
    * layoutItemText, which reads it outside mode 9.
    */
   private void selectCurrentItem() {
      this.flipNext = false;
      this.flipPrev = false;
      this.currentItem = this.currentElement.sections[this.itemIndex];
      this.layoutItemText();
      this.pageItemCount = this.currentElement.count;
   }

   /**
    * Plays the page-turn animation synchronously by repainting and flushing once for each
    * cornerBounds row. Key -4 counts flipStep up from 0, key -3 down from the last row. Example
    * with four rows going forward: steps 0, 1, 2 and 3 are painted; the step after 3 is past the
    * end, so flipNext is cleared, and the next normal paint shows the full page. Any other key
    * leaves both flags false and only repaints. The calling key handler does not return until all
    * steps are drawn.
    */
   private void animateFlip(int keyCode) {
      if (keyCode == -3) {
         this.flipPrev = true;
         this.flipStep = this.cornerBounds.length - 1;
      } else if (keyCode == -4) {
         this.flipNext = true;
         this.flipStep = 0;
      }

      for(int step = 0; step <= this.cornerBounds.length - 1; ++step) {
         this.repaint();
         this.serviceRepaints();
         if (this.flipNext) {
            ++this.flipStep;
         } else if (this.flipPrev) {
            --this.flipStep;
         }

         if (this.flipNext) {
            if (this.flipStep > this.cornerBounds.length - 1) {
               this.flipNext = false;
               this.flipStep = this.cornerBounds.length - 1;
            }
         } else if (this.flipPrev && this.flipStep < 0) {
            this.flipPrev = false;
            this.flipStep = 0;
         }

         this.textOffset = 0;
         this.charIndex = 0;
      }

   }

   /**
    * Runs a key while the menu is open. -6 and -7 close the menu, -1 and -2 move the highlight
    * with wrap-around, and -5 runs the highlighted label. Digit keys pick a row directly, with 1
    * meaning the first row, and then run it. Example: KEY_NUM3 with five labels sets menuIndex 2.
    * KEY_NUM0 maps to -1 and is ignored. Each branch that closes the menu restores the soft keys
    * of the screen underneath.
    */
   private void handleMenuKey(int keyCode) {
      switch(keyCode) {
         case -7:
         case -6:
            this.menuOpen = false;
            if (this.mode == 6) {
               this.leftKey = 0;
               this.rightKey = 2;
            } else if (this.mode == 7 || this.mode == 8) {
               this.leftKey = -1;
               this.rightKey = -1;
            }

            this.menuIndex = 0;
            return;
         case -5:
            this.menuOpen = false;
            String selected = this.menuItems[this.menuIndex];
            // Menu actions are chosen by label text, not by index, because the list varies with
            // the share setting, the favorite flag and LogSettings.logMode.
            if (selected.equals("\u66F4\u65B0\u62A5\u7EB8")) {
               this.parent.statCollector.stat.menu = "0";
               this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
               this.parent.statCollector.buildRecord();
               this.changeMode(0);
               this.paperConnect.url = null;
               this.paperConnect.requestPaperXml(0);
            } else if (selected.equals("\u63A8\u8350\u7ED9\u597D\u53CB")) {
               this.parent.statCollector.stat.menu = "1";
               this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
               this.parent.statCollector.buildRecord();
               this.parent.midlet.display.setCurrent(new PhoneInputCanvas(this));
               this.menuOpen = false;
               if (this.mode == 6) {
                  this.leftKey = 0;
                  this.rightKey = 2;
               } else if (this.mode == 7 || this.mode == 8) {
                  this.leftKey = -1;
                  this.rightKey = -1;
               }
            } else if (selected.equals("\u6536\u85CF")) {
               this.favoriteItems = this.storage.loadPapers(this.favorites);
               if (this.favorites.containsKey(this.currentItem.id)) {
                  this.onEvent(22, null);
               } else if (this.favorites.size() == 5) {
                  this.onEvent(23, null);
               } else {
                  long freeBefore = AppCanvas.sampleFreeMemory();
                  this.storage.savePaper(this.currentItem);
                  long freeAfter = AppCanvas.sampleFreeMemory();
                  AppLogger.log(6, "INFOR", "\u4FDD\u5B58\u6211\u7684\u6536\u85CF\u6D88\u8017\u5185\u5B58\u5927\u5C0F:" + (freeBefore - freeAfter));
                  this.favorites.put(this.currentItem.id, "a");
                  this.onEvent(24, null);
               }

               this.leftKey = -1;
               this.rightKey = -1;
            } else if (selected.equals("\u6211\u7684\u6536\u85CF\u5939")) {
               this.parent.statCollector.stat.menu = "2";
               this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
               this.parent.statCollector.buildRecord();
               // changeMode(3) has to come before the visibleRows calculation, because it loads
               // saveImage, whose height that calculation uses.
               this.changeMode(3);

               this.favoriteItems = this.storage.loadPapers(this.favorites);
               this.horizontalScroll = 0;
               this.selectedIndex = 0;
               this.itemCount = 0;

               if (this.favoriteItems != null) {
                  this.itemCount = this.favoriteItems.size();
               }

               if (this.itemCount > 0) {
                  this.leftKey = 7;
               }

               // Example: height 320, saveImage 40, bottom bar 30, font 16 and gap 4 give
               // (320-40-30)/20 = 12 rows.
               this.visibleRows = (this.parent.screenConfig.height - this.saveImage.getHeight() - this.parent.bottomBar.getHeight()) / (this.font.getHeight() + this.parent.gap);
               if (this.favoriteItems == null || this.favoriteItems.size() == 0) {
                  this.onEvent(21, null);
               }
            } else if (selected.equals("\u70ED\u7AD9\u5BFC\u822A")) {
               // The hot-sites label closes the current record with menu code 3 and opens a fresh
               // one for screen 9 before leaving for HotSitesCanvas.
               this.parent.statCollector.stat.menu = "3";
               this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
               this.parent.statCollector.buildRecord();
               this.parent.statCollector.stat.screen = "9";
               this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
               this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
               this.parent.statCollector.stat.from = "0";
               this.parent.midlet.display.setCurrent(new HotSitesCanvas(this));
               this.parent.httpHandler.requestAdNow();
               this.menuOpen = false;
               if (this.mode == 6) {
                  this.leftKey = 0;
                  this.rightKey = 2;
               } else if (this.mode == 7 || this.mode == 8) {
                  this.leftKey = -1;
                  this.rightKey = -1;
               }
            } else if (selected.equals("\u7559\u8A00")) {
               this.parent.midlet.display.setCurrent(new MessageForm(this.parent, this));
               if (this.mode == 6) {
                  this.leftKey = 0;
                  this.rightKey = 2;
               } else if (this.mode == 7 || this.mode == 8) {
                  this.leftKey = -1;
                  this.rightKey = -1;
               }
            } else if (!selected.equals("\u8F93\u51FA") && selected.equals("\u8FD4\u56DE\u4E3B\u9875")) {
               this.parent.statCollector.stat.menu = "4";
               this.parent.statCollector.buildRecord();
               switch(this.parent.homeTab) {
                  case 5:
                     this.parent.statCollector.stat.screen = "1";
                     break;
                  case 6:
                     this.parent.statCollector.stat.screen = "2";
                     break;
                  case 7:
                     this.parent.statCollector.stat.screen = "4";
                     break;
                  case 8:
                     this.parent.statCollector.stat.screen = "3";
                     break;
               }

               this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
               this.returnToMain();
            }

            this.menuIndex = 0;
            return;
         default:
            break;
         case -2:
            ++this.menuIndex;
            if (this.menuIndex > this.menuItems.length - 1) {
               this.menuIndex = 0;
            }
            break;
         case -1:
            --this.menuIndex;
            if (this.menuIndex < 0) {
               this.menuIndex = this.menuItems.length - 1;
               return;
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
            if (keyCode - Canvas.KEY_NUM1 >= 0 && keyCode - Canvas.KEY_NUM1 <= this.menuItems.length - 1) {
               this.menuIndex = keyCode - Canvas.KEY_NUM1;
               this.handleMenuKey(-5);
               return;
            }
      }

   }

   /**
    * Runs keys on the catalog screen while the menu is closed. -5 or a digit opens a section for
    * reading, -1 and -2 move focus within the page, -3 and -4 turn the page with a flip animation,
    * -6 opens the menu and -7 goes back to the cover. The menu built here has no favorite entry,
    * since no single item is being read.
    */
   private void handleContentKey(int keyCode) {
      switch(keyCode) {
         case -7:
            this.changeMode(6);
            this.parent.statCollector.stat.pageId = this.newsPaper.pages[this.catalogPage].label;
            this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
            this.parent.statCollector.buildRecord();
            this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            this.parent.statCollector.stat.screen = "8";
            this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
            break;
         case -6:
            this.menuOpen = true;
            this.leftKey = 0;
            this.rightKey = 3;
            this.buildMenuItems(false);
            break;
         // Opening the focused item closes the page record, opens an item record at text page 1,
         // then switches to mode 8. selectCurrentItem runs after changeMode, whose image release
         // would otherwise drop the item picture just loaded.
         case -5:
            this.parent.statCollector.stat.pageId = this.newsPaper.pages[this.catalogPage].label;
            this.parent.statCollector.stat.itemId = this.newsPaper.pages[this.catalogPage].sections[this.itemIndex].id;
            this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
            this.parent.statCollector.buildRecord();
            this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            this.parent.statCollector.stat.screen = "7";
            this.parent.statCollector.stat.pageNo = 1;
            this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
            this.parent.statCollector.stat.itemId = this.newsPaper.pages[this.catalogPage].sections[this.itemIndex].id;
            this.changeMode(8);
            this.selectCurrentItem();
            break;
         case -4:
            if (this.catalogPage >= 0) {
               this.parent.statCollector.stat.pageId = this.newsPaper.pages[this.catalogPage].label;
               this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
               this.parent.statCollector.buildRecord();
            }

            this.textOffset = 0;
            this.charIndex = 0;
            // Turning forward on a subscription paper (subType 3): pages beyond index subCount-2
            // depend on newsPaper.status. Statuses -2, -1, 0 and 4 stay on the last free page and
            // show the subscription prompt without animating. Statuses 1, 2, 3 and 6 turn
            // normally. Statuses 5 and 7 turn but also show the event 40 message. Example:
            // subCount 3 on page 1 with status 0 gives page 2 > 1, so the page stays 1 and mode 11
            // opens.
            ++this.catalogPage;
            if (!this.paperMissing && this.newsPaper.subType == 3 && this.catalogPage > this.newsPaper.subCount - 2) {
               switch(this.newsPaper.status) {
                  case -2:
                  case -1:
                  case 0:
                  case 4:
                     this.catalogPage = this.newsPaper.subCount - 2;
                     this.changeMode(11);
                     return;
                  case 1:
                  case 2:
                  case 3:
                  case 6:
                     if (this.catalogPage > this.pageCount - 1) {
                        this.catalogPage = 0;
                     }
                     break;
                  case 5:
                  case 7:
                     if (this.catalogPage > this.pageCount - 1) {
                        this.catalogPage = 0;
                     }

                     this.onEvent(40, (String)null);
               }
            }

            // Past the last page wraps to the first. With a single page only the focus resets, and
            // no page is reselected.
            if (this.catalogPage > this.pageCount - 1) {
               this.catalogPage = 0;
            }

            if (this.pageCount > 1) {
               this.selectPage(this.newsPaper.pages, this.catalogPage);
            } else if (this.pageCount == 1) {
               this.itemIndex = 0;
            }

            this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            this.parent.statCollector.stat.screen = "6";
            this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
            this.parent.statCollector.stat.pageId = this.newsPaper.pages[this.catalogPage].label;
            this.animateFlip(keyCode);
            break;
         case -3:
            this.parent.statCollector.stat.pageId = this.newsPaper.pages[this.catalogPage].label;
            this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
            this.parent.statCollector.buildRecord();
            this.textOffset = 0;
            this.charIndex = 0;
            // Turning back mirrors the forward case: stepping below page 0 on a subscription paper
            // is gated by the same status groups, with page 0 kept for the blocked statuses and
            // the last page chosen otherwise.
            --this.catalogPage;
            AppLogger.log(2, "INFOR", "enter keyPressedCALALOG, subType is : " + this.newsPaper.subType + "; curPage is : " + this.catalogPage + "; status is : " + this.newsPaper.status);
            if (!this.paperMissing && this.newsPaper.subType == 3 && this.catalogPage < 0) {
               switch(this.newsPaper.status) {
                  case -2:
                  case -1:
                  case 0:
                  case 4:
                     this.catalogPage = 0;
                     this.changeMode(11);
                     return;
                  case 1:
                  case 2:
                  case 3:
                  case 6:
                     this.catalogPage = this.pageCount - 1;
                     break;
                  case 5:
                  case 7:
                     this.catalogPage = this.pageCount - 1;
                     this.onEvent(40, (String)null);
               }
            }

            if (this.catalogPage < 0) {
               this.catalogPage = this.pageCount - 1;
            }

            if (this.pageCount > 1) {
               this.selectPage(this.newsPaper.pages, this.catalogPage);
            } else if (this.pageCount == 1) {
               this.itemIndex = 0;
            }

            this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            this.parent.statCollector.stat.screen = "6";
            this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
            this.parent.statCollector.stat.pageId = this.newsPaper.pages[this.catalogPage].label;
            this.animateFlip(keyCode);
            break;
         // Moving down past the last section wraps focus to the first, while moving up from the
         // first stays put. Both reset the title ticker.
         case -2:
            this.textOffset = 0;
            this.charIndex = 0;
            if (this.itemIndex + 1 <= this.pageItemCount - 1) {
               ++this.itemIndex;
               return;
            }

            this.itemIndex = 0;
            break;
         case -1:
            this.textOffset = 0;
            this.charIndex = 0;
            if (this.itemIndex - 1 < 0) {
               return;
            }

            --this.itemIndex;
            break;
         default:
            // KEY_NUM1 selects section 0, and digits beyond the page's section count are ignored.
            // numKey records the zero-based index chosen.
            if (keyCode - Canvas.KEY_NUM0 - 1 >= 0 && keyCode - Canvas.KEY_NUM0 - 1 < this.pageItemCount) {
               this.itemIndex = keyCode - Canvas.KEY_NUM0 - 1;
               this.parent.statCollector.stat.pageId = this.newsPaper.pages[this.catalogPage].label;
               this.parent.statCollector.stat.itemId = this.newsPaper.pages[this.catalogPage].sections[this.itemIndex].id;
               this.parent.statCollector.stat.numKey = new StringBuffer().append(this.itemIndex).append("").toString();
               this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
               this.parent.statCollector.buildRecord();
               this.changeMode(8);
               this.selectCurrentItem();
            }
      }

   }

   /**
    * Runs keys on the item-text screen, in mode 8 with the menu closed. -7 goes back to the
    * catalog, -3 and -4 read the previous or next section of the same page with wrap-around, -1
    * and -2 scroll the text, and -6 opens the menu with the favorite entry. Leaving an item
    * records pageNo against a total of ceil(lines/linesPerPage). Example: 30 body lines at 14 per
    * page give 2 full pages plus a remainder, so the record reads pageNo/3.
    */
   private void handleItemKey(int keyCode) {
      switch(keyCode) {
         case -7: {
            this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
            this.parent.statCollector.stat.detailId = this.newsPaper.pages[this.catalogPage].sections[this.itemIndex].id;
            int pageTotal = this.bodyLines.size() / this.linesPerPage;
            if (this.bodyLines.size() % this.linesPerPage != 0) {
               ++pageTotal;
            }

            this.parent.statCollector.stat.pageInfo = new StringBuffer().append(this.parent.statCollector.stat.pageNo).append("/").append(pageTotal).toString();
            this.parent.statCollector.buildRecord();
            this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            this.parent.statCollector.stat.screen = "6";
            this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
            this.parent.statCollector.stat.pageId = this.newsPaper.pages[this.catalogPage].label;
            this.changeMode(7);
            // prepareContent reselects catalogPage, which moves focus back to the first section of
            // the page.
            this.prepareContent();
            return;
         }
         case -6:
            // In mode 9 the menu flag is not set, so only the soft keys change; keyPressed never
            // routes mode 9 here.
            if (this.mode == 8) {
               this.menuOpen = true;
               this.leftKey = 0;
               this.rightKey = 3;
            } else if (this.mode == 9) {
               this.leftKey = -1;
               this.rightKey = 2;
            }

            this.buildMenuItems(true);
            return;
         case -4: {
            this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
            this.parent.statCollector.stat.detailId = this.newsPaper.pages[this.catalogPage].sections[this.itemIndex].id;
            int pageTotal = this.bodyLines.size() / this.linesPerPage;
            if (this.bodyLines.size() % this.linesPerPage != 0) {
               ++pageTotal;
            }

            this.parent.statCollector.stat.pageInfo = new StringBuffer().append(this.parent.statCollector.stat.pageNo).append("/").append(pageTotal).toString();
            this.parent.statCollector.buildRecord();
            ++this.itemIndex;
            if (this.itemIndex > this.pageItemCount - 1) {
               this.itemIndex = 0;
            }

            this.currentItem = this.currentElement.sections[this.itemIndex];
            this.layoutItemText();
            this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            this.parent.statCollector.stat.screen = "7";
            this.parent.statCollector.stat.pageNo = 1;
            this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
            this.animateFlip(keyCode);
            return;
         }
         case -3: {
            this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
            this.parent.statCollector.stat.detailId = this.newsPaper.pages[this.catalogPage].sections[this.itemIndex].id;
            int pageTotal = this.bodyLines.size() / this.linesPerPage;
            if (this.bodyLines.size() % this.linesPerPage != 0) {
               ++pageTotal;
            }

            this.parent.statCollector.stat.pageInfo = new StringBuffer().append(this.parent.statCollector.stat.pageNo).append("/").append(pageTotal).toString();
            this.parent.statCollector.buildRecord();
            --this.itemIndex;
            if (this.itemIndex < 0) {
               this.itemIndex = this.pageItemCount - 1;
            }

            this.currentItem = this.currentElement.sections[this.itemIndex];
            this.layoutItemText();
            this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            this.parent.statCollector.stat.screen = "7";
            this.parent.statCollector.stat.pageNo = 1;
            this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
            this.animateFlip(keyCode);
            return;
         }
         // Scrolling down: the first press only hides the title, and the body keeps its position
         // at scrollLine. Later presses advance by linesPerPage-1 lines so one line overlaps.
         // Example: linesPerPage 14 and scrollLine 10 give 23. A step that would go past the last
         // line is refused. pageNo only ever grows, keeping the furthest text page reached.
         case -2:
            if (this.scrollLine >= this.bodyLines.size() - 1) {
               return;
            }

            if (this.showTitle) {
               this.showTitle = false;
               return;
            }

            if (this.scrollLine + this.linesPerPage < this.bodyLines.size()) {
               this.scrollLine += this.linesPerPage;
               --this.scrollLine;
               if (this.scrollLine < 0) {
                  this.scrollLine = 0;
               }

               int currentPage = this.scrollLine / this.linesPerPage + 1;
               if (currentPage > this.parent.statCollector.stat.pageNo) {
                  ++this.parent.statCollector.stat.pageNo;
               }
            }
            break;
         // Scrolling up moves back linesPerPage-1 lines. Example: 23 becomes 10. When a full step
         // would go below -1, the title view comes back instead: from 10, 10-14 = -4, so the title
         // reappears. scrollLine is left as it was, so the next press down returns to the same
         // body position.
         case -1:
            if (!this.showTitle) {
               if (this.scrollLine - this.linesPerPage >= -1) {
                  this.scrollLine -= this.linesPerPage;
                  ++this.scrollLine;
                  if (this.scrollLine > this.bodyLines.size() - 1) {
                     this.scrollLine = this.bodyLines.size() - 1;
                     return;
                  }

                  break;
               }

               this.showTitle = true;
               return;
            }
            break;
         default:
            break;
      }

   }

   /**
    * Runs keys on the subscription prompt. Nothing happens while busy, that is, while a send
    * started here is waiting for onStatus. -7 skips subscribing and opens the current catalog
    * page. -6 and -5 send the subscription: feeType 2 uses one message built from subscribeSms and
    * cancelSms, and any other feeType uses smsCount messages with a combined body. Status -1
    * passes true to onToggle and any other status passes false.
    */
   private void handleDownloadKey(int keyCode) {
      if (!this.busy) {
         switch(keyCode) {
            case -7:
               this.sendFailed = false;
               this.dialogState = -1;
               this.prepareContent();
               this.changeMode(7);
               break;
            case -6:
            case -5:
               ResultListener sender;
               if (this.newsPaper.feeType == 2) {
                  sender = new SingleSmsSubscription(this, this.newsPaper.serviceCode, this.newsPaper.subscribeSms, this.newsPaper.cancelSms, 1);
               } else {
                  // The message body is subscribeSms, name, channel, paperProvider and paperType joined with
                  // no separator.
                  sender = new MultiSmsSubscription(this, this.newsPaper.serviceCode, this.newsPaper.subscribeSms + this.newsPaper.itemId + this.parent.screenConfig.channel + this.newsPaper.paperProvider + this.newsPaper.paperType, this.newsPaper.smsCount);
               }

               if (this.newsPaper.feeType != 2 && this.newsPaper.status == -1) {
                  sender.onToggle(true);
               } else {
                  sender.onToggle(false);
               }

               this.busy = true;
               return;
            case -2:
            case -1:
            default:
               break;
         }
      }

   }

   /**
    * Sends a key to the handler for the current mode, then repaints. While a dialog with code 21
    * to 24 is up outside the loading screen, keys are ignored, so those messages cannot be
    * dismissed by a key. Any key that gets through clears dialogState. On the loading screen any
    * key opens the cover, even before the download check has answered.
    */
   protected final void keyPressed(int keyCode) {
      if (this.mode == 0 || this.dialogState < 21 || this.dialogState > 25 || this.dialogState == 25) {
         this.dialogState = -1;
         switch(this.mode) {
            case 0:
               this.changeMode(6);
               break;
            // Favorites list. Any key stops the title marquee, which paintFavorites restarts for a
            // long focused title. -5 reads the focused favorite, -6 asks to delete it, -1 and -2
            // move focus (up stops at the first row, down wraps), and -7 leaves the list.
            case 3:
               this.horizontalScroll = 0;
               if (this.animationTask != null) {
                  this.animationTask.cancel();
                  this.animationTask = null;
               }

               switch(keyCode) {
                  case -7:
                     // When the list was opened from a reading screen, prevMode still names that
                     // screen, and the stats record is reopened for it. After a visit to modes 9
                     // or 10, prevMode points at those modes instead, so savedMode supplies the
                     // way back, and item text is laid out again because changeMode released its
                     // picture.
                     if (this.prevMode != 9 && this.prevMode != 10) {
                        int backMode = this.prevMode;
                        this.changeMode(backMode);
                        switch(backMode) {
                           case 6:
                              this.parent.statCollector.stat.screen = "8";
                              this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
                              break;
                           case 7:
                              this.parent.statCollector.stat.screen = "6";
                              this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
                              this.parent.statCollector.stat.pageId = this.newsPaper.pages[this.catalogPage].label;
                              break;
                           case 8:
                              this.parent.statCollector.stat.screen = "7";
                              this.parent.statCollector.stat.pageNo = 1;
                              this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
                              this.parent.statCollector.stat.itemId = this.newsPaper.pages[this.catalogPage].sections[this.itemIndex].id;
                              break;
                           default:
                              break;
                        }

                        this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                     } else {
                        this.changeMode(this.savedMode);
                        if (this.savedMode == 8) {
                           this.selectCurrentItem();
                        }
                     }
                     break;
                  case -6:
                     if (this.favoriteItems != null && this.favoriteItems.size() > 0) {
                        this.changeMode(10);
                        this.onEvent(25, null);
                     }
                     break;
                  case -5:
                     if (this.favoriteItems != null && this.favoriteItems.size() > 0) {
                        this.changeMode(9);
                        this.flipNext = false;
                        this.flipPrev = false;
                        if (this.favoriteItems != null && this.favoriteItems.size() > 0) {
                           // selectedItem has to be set from the list here, because paintFavorites
                           // uses the same field as its row cursor and leaves it pointing
                           // elsewhere.
                           this.selectedItem = (PaperInfo)this.favoriteItems.elementAt(this.selectedIndex);
                           this.layoutItemText();
                           this.itemCount = this.favoriteItems.size();
                        }
                     }
                     break;
                  case -2:
                     ++this.selectedIndex;
                     if (this.selectedIndex > this.itemCount - 1) {
                        this.selectedIndex = 0;
                     }
                     break;
                  case -1:
                     --this.selectedIndex;
                     if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                     }
                     break;
                  default:
                     break;
               }
               break;
            case 6:
               if (this.menuOpen) {
                  this.handleMenuKey(keyCode);
                  break;
               }

               // Cover screen: -7 returns home with the screen code for parent.homeTab. -6 opens
               // the menu. Every navigation, digit, star or pound key opens the catalog at the
               // current page.
               if (!this.menuOpen) {
                  switch(keyCode) {
                     case -7:
                        this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
                        this.parent.statCollector.buildRecord();
                        switch(this.parent.homeTab) {
                           case 5:
                              this.parent.statCollector.stat.screen = "1";
                              break;
                           case 6:
                              this.parent.statCollector.stat.screen = "2";
                              break;
                           case 7:
                              this.parent.statCollector.stat.screen = "4";
                              break;
                           case 8:
                              this.parent.statCollector.stat.screen = "3";
                        }

                        this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                        this.returnToMain();
                        break;
                     case -6:
                        this.menuOpen = true;
                        this.leftKey = 0;
                        this.rightKey = 3;
                        this.buildMenuItems(false);
                        break;
                     case -5:
                     case -4:
                     case -3:
                     case -2:
                     case -1:
                     case Canvas.KEY_POUND:
                     case Canvas.KEY_STAR:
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
                        this.parent.statCollector.stat.duration = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
                        this.parent.statCollector.buildRecord();
                        this.parent.statCollector.stat.screen = "6";
                        this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                        this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
                        this.menuOpen = false;
                        this.changeMode(7);
                        this.prepareContent();
                        break;
                     default:
                        break;
                  }
               }
               break;
            // Catalog and item screens stop any marquee and reset its offsets on every key, then
            // send the key to the menu when it is open, or to their own handler.
            case 7:
               this.horizontalScroll = 0;
               this.verticalScroll = 0;
               if (this.animationTask != null) {
                  this.animationTask.cancel();
                  this.animationTask = null;
               }

               if (this.menuOpen) {
                  this.handleMenuKey(keyCode);
                  break;
               }

               if (!this.menuOpen) {
                  this.handleContentKey(keyCode);
               }
               break;
            case 8:
               this.horizontalScroll = 0;
               this.verticalScroll = 0;
               if (this.menuOpen) {
                  this.handleMenuKey(keyCode);
                  break;
               }

               if (!this.menuOpen) {
                  this.handleItemKey(keyCode);
               }
               break;
            // Favorite text screen: -3 and -4 step through favorites with wrap-around and lay the
            // new one out; -1 and -2 scroll the same way as handleItemKey but without stats; -7
            // goes back to the list.
            case 9:
               this.horizontalScroll = 0;
               this.verticalScroll = 0;
               switch(keyCode) {
                  case -7:
                     this.changeMode(3);
                     break;
                  case -4:
                     ++this.selectedIndex;
                     if (this.selectedIndex > this.itemCount - 1) {
                        this.selectedIndex = 0;
                     }

                     this.selectedItem = (PaperInfo)this.favoriteItems.elementAt(this.selectedIndex);
                     this.layoutItemText();
                     this.animateFlip(keyCode);
                     break;
                  case -3:
                     --this.selectedIndex;
                     if (this.selectedIndex < 0) {
                        this.selectedIndex = this.itemCount - 1;
                     }

                     this.selectedItem = (PaperInfo)this.favoriteItems.elementAt(this.selectedIndex);
                     this.layoutItemText();
                     this.animateFlip(keyCode);
                     break;
                  case -2:
                     if (this.scrollLine < this.bodyLines.size() - 1) {
                        if (this.showTitle) {
                           this.showTitle = false;
                        } else if (this.scrollLine + this.linesPerPage < this.bodyLines.size()) {
                           this.scrollLine += this.linesPerPage;
                           --this.scrollLine;
                           if (this.scrollLine < 0) {
                              this.scrollLine = 0;
                           }
                        }
                     }
                     break;
                  case -1:
                     if (!this.showTitle) {
                        if (this.scrollLine - this.linesPerPage >= -1) {
                           this.scrollLine -= this.linesPerPage;
                           ++this.scrollLine;
                           if (this.scrollLine > this.bodyLines.size() - 1) {
                              this.scrollLine = this.bodyLines.size() - 1;
                           }
                        } else {
                           this.showTitle = true;
                        }
                     }
                     break;
                  default:
                     break;
               }
               break;
            case 10:
               if (this.animationTask != null) {
                  this.animationTask.cancel();
                  this.animationTask = null;
               }

               switch(keyCode) {
                  case -7:
                     this.changeMode(3);
                     break;
                  case -6:
                     // The delete step removes the favorite from storage, and only if that
                     // succeeds from favorites and the list. selectedIndex is then clamped.
                     // Example: three favorites with index 2 deleted leaves size 2 and index 1. -6
                     // and -7 both end back on the list.
                     if (this.favoriteItems != null && this.favoriteItems.size() > 0 && this.storage.deletePaper((PaperInfo)this.favoriteItems.elementAt(this.selectedIndex))) {
                        this.favorites.remove(((PaperInfo)this.favoriteItems.elementAt(this.selectedIndex)).id);
                        this.favoriteItems.removeElementAt(this.selectedIndex);
                        if (this.selectedIndex >= this.favoriteItems.size()) {
                           this.selectedIndex = this.favoriteItems.size() - 1;
                        }

                        if (this.selectedIndex < 0) {
                           this.selectedIndex = 0;
                        }

                        if (this.favoriteItems != null) {
                           this.itemCount = this.favoriteItems.size();
                        }

                        if (this.itemCount == this.visibleRows) {
                           this.repaint();
                        }
                     }

                     this.changeMode(3);
                     break;
                  default:
                     break;
               }
               break;
            case 11:
               this.handleDownloadKey(keyCode);
               break;
            default:
               break;
         }

         this.repaint();
      }
   }

   /**
    * Draws the favorites list below the saveImage header, one row per favorite, up to visibleRows
    * rows. Unfocused titles that are too wide are cut with "..."; when dropping one character is
    * enough, that character is removed with no dots. The focused row gets a highlight bar; if its
    * title is too wide, the number stays fixed while two copies of the title scroll inside a clip,
    * the second copy half a row-width behind the first. selectedItem is overwritten as the row
    * cursor here.
    */
   private void paintFavorites(Graphics graphics) {
      graphics.drawImage(this.saveImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      int rowY = this.saveImage.getHeight() + this.parent.gap;
      graphics.setColor(this.parent.layoutConfig.itemColor);

      for(int i = 0; this.favoriteItems != null && i < this.favoriteItems.size() && i < this.visibleRows; ++i) {
         this.selectedItem = (PaperInfo)this.favoriteItems.elementAt(i);
         if (this.selectedItem.title.text != null) {
            String text = i + 1 + " " + this.selectedItem.title.text;
            String dots = text;
            if (i != this.selectedIndex) {
               if (this.font.stringWidth(text) > this.parent.screenConfig.width - (this.parent.layoutConfig.marginX << 1)) {
                  for(int j = text.length() - 1; j > 0; --j) {
                     dots = text.substring(0, j) + "...";
                     if (this.font.stringWidth(dots) <= this.parent.screenConfig.width - (this.parent.layoutConfig.marginX << 1)) {
                        if (j == text.length() - 1) {
                           dots = text.substring(0, j);
                        }
                        break;
                     }
                  }
               }

               graphics.setColor(this.parent.layoutConfig.itemColor);
               graphics.drawString(dots, this.parent.layoutConfig.marginX, rowY + this.parent.layoutConfig.textYOffset, Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.setColor(this.parent.layoutConfig.mysaveListFocusRgb);
               graphics.fillRect(this.parent.layoutConfig.marginX, rowY, this.parent.screenConfig.width - (this.parent.layoutConfig.marginX << 1), this.font.getHeight());
               if (this.font.stringWidth(text) > this.parent.screenConfig.width - (this.parent.layoutConfig.marginX << 1)) {
                  if (this.animationTask == null) {
                     this.animationTask = new ReaderAnimationTask(this);
                     this.timer.schedule(this.animationTask, 2000L, 500L);
                  }

                  graphics.setColor(this.parent.layoutConfig.itemColor);
                  graphics.drawString(i + 1 + " ", this.parent.layoutConfig.marginX, rowY + this.parent.layoutConfig.textYOffset, Graphics.TOP | Graphics.LEFT);
                  // The marquee wraps when horizontalScroll reaches the title length times the
                  // width of one sample character. It restarts at minus half the row width, so the
                  // text enters again from the right.
                  int scrollThreshold = this.selectedItem.title.text.length() * this.font.stringWidth("\u6D4B");
                  if (this.horizontalScroll >= scrollThreshold) {
                     this.horizontalScroll = -(this.parent.screenConfig.width - (this.parent.layoutConfig.marginX << 1)) / 2;
                  }

                  graphics.setClip(this.parent.layoutConfig.marginX + this.font.stringWidth(i + 1 + " "), rowY, this.parent.screenConfig.width - (this.parent.layoutConfig.marginX << 1) - this.font.stringWidth(i + 1 + " "), this.font.getHeight());
                  graphics.drawString(this.selectedItem.title.text, this.parent.layoutConfig.marginX + this.font.stringWidth(i + 1 + " ") - this.horizontalScroll, rowY + this.parent.layoutConfig.textYOffset, Graphics.TOP | Graphics.LEFT);
                  graphics.drawString(this.selectedItem.title.text, this.parent.layoutConfig.marginX + this.font.stringWidth(i + 1 + " " + this.selectedItem.title.text) + (this.parent.screenConfig.width - (this.parent.layoutConfig.marginX << 1)) / 2 - this.horizontalScroll, rowY + this.parent.layoutConfig.textYOffset, Graphics.TOP | Graphics.LEFT);
                  graphics.setClip(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
                  this.selectedItem = null;
                  System.gc();
               } else {
                  graphics.setColor(this.parent.layoutConfig.itemColor);
                  graphics.drawString(dots, this.parent.layoutConfig.marginX, rowY + this.parent.layoutConfig.textYOffset, Graphics.TOP | Graphics.LEFT);
               }
            }
         }

         rowY += this.font.getHeight() + this.parent.gap;
      }

   }

   /**
    * Draws the focused catalog title when it does not fit its box, moving it one step on each
    * paint; it also starts the 500 ms task if none is running. A horizontal title runs as a
    * character ticker: the tail from charIndex is drawn at the left, and once the tail plus a
    * third of the item width is narrower than the item, the scrolled-off head follows at
    * textOffset. Example: ten 12 px characters in a 90 px item at charIndex 6: the tail is 48+30 =
    * 78 < 90, so the first six characters are drawn at x+78.
    */
   private int paintScrollingText(Graphics graphics, int rowY, PaperInfo item) {
      String head = null;
      if (this.animationTask == null) {
         this.animationTask = new ReaderAnimationTask(this);
         this.timer.schedule(this.animationTask, 2000L, 500L);
      }

      TextStyle style;
      if ((style = item.title).direction.equals("horizontal")) {
         int charWidth = style.font.stringWidth("\u6D4B");
         if (this.horizontalScroll >= style.text.length() * charWidth) {
            this.horizontalScroll = -style.width / 2;
         }

         if (this.charIndex < style.text.length()) {
            String line = style.text.substring(this.charIndex);
            graphics.drawString(line, item.x + style.marginLeft, style.marginTop + rowY + item.y + this.parent.layoutConfig.titleYOffset, Graphics.TOP | Graphics.LEFT);
            this.textOffset = line.length() * charWidth + item.width / 3;
            if (this.textOffset < item.width) {
               head = style.text.substring(0, this.charIndex);
            }

            ++this.charIndex;
         } else {
            this.textOffset -= charWidth;
            head = style.text;
            if (this.textOffset < charWidth) {
               this.textOffset = 0;
               this.charIndex = 0;
            }
         }

         if (head != null && head.trim().length() > 0) {
            graphics.drawString(head, item.x + style.marginLeft + this.textOffset, style.marginTop + rowY + item.y + this.parent.layoutConfig.titleYOffset, Graphics.TOP | Graphics.LEFT);
         }
      } else {
         // A vertical title is drawn as a column of characters twice, the second copy half the box
         // height below the first, both moved up by verticalScroll lines. When the offset reaches
         // the text length, it restarts at minus half the box height counted in lines.
         int offsetX = (style.width - style.font.charWidth('\u6D4B')) / 2;
         int drawX = style.marginLeft + item.x + offsetX;
         int drawY = style.marginTop;
         if (this.verticalScroll >= style.text.length()) {
            this.verticalScroll = -style.height / (2 * style.font.getHeight());
         }

         for(int i = 0; i < style.text.length(); ++i) {
            char ch = style.text.charAt(i);
            graphics.drawChar(ch, drawX, drawY - this.verticalScroll * style.font.getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.drawChar(ch, drawX, drawY + style.text.length() * style.font.getHeight() + style.height / 2 - this.verticalScroll * style.font.getHeight(), Graphics.TOP | Graphics.LEFT);
            drawY += style.font.getHeight();
         }
      }

      System.gc();
      return 0;
   }

   /**
    * Draws one catalog section's title in its box, either across or as a vertical column. The
    * focused section gets the focus background, and a style width of 0 is replaced by one
    * character width plus 6 so the box is visible. Unfocused titles that do not fit are cut:
    * horizontal ones with "...", vertical ones to as many characters as fit in the item height
    * less two gaps and one line for the "..." drawn under them. The focused title is never cut; if
    * it does not fit, it goes to paintScrollingText.
    */
   private void paintItemText(Graphics graphics, int index, int rowY, PaperInfo item) {
      TextStyle style;
      Font font = (style = item.title).font;
      if (index == this.itemIndex) {
         graphics.setColor(this.parent.layoutConfig.catalogFocusTitleBakRgb);
         if (style.width == 0) {
            style.width = style.font.charWidth('\u6D4B') + 6;
         }

         graphics.fillRect(style.marginLeft + item.x, style.marginTop + rowY + item.y, style.width, style.height);
         graphics.setColor(this.parent.layoutConfig.catalogFocusTitleRgb);
      } else {
         graphics.setColor(style.color);
      }

      String line = style.text;
      graphics.setFont(font);
      if (index != this.itemIndex) {
         if (style.direction.equals("horizontal")) {
            if (style.width - (this.parent.gap << 1) < font.stringWidth(style.text)) {
               for(int limit = style.text.length() - 1; limit > 0; --limit) {
                  line = style.text.substring(0, limit) + "...";
                  if (font.stringWidth(line) <= item.width - this.parent.gap) {
                     if (limit == style.text.length() - 1) {
                        line = style.text.substring(0, limit);
                     }
                     break;
                  }
               }
            }

            if (line != null && line.length() > 0) {
               graphics.drawString(line, item.x + style.marginLeft + (item.width - font.stringWidth(line)) / 2, style.marginTop + rowY + item.y + this.parent.layoutConfig.titleYOffset, Graphics.TOP | Graphics.LEFT);
               return;
            }
         } else {
            boolean truncated = false;
            if (font.getHeight() * style.text.length() > style.height) {
               for(int limit = style.text.length() - 1; limit > 0; --limit) {
                  line = style.text.substring(0, limit);
                  if (line.length() * font.getHeight() + font.getHeight() <= item.height - (this.parent.gap << 1)) {
                     truncated = true;
                     break;
                  }
               }
            }

            if (line != null && line.length() > 0) {
               int offsetX = (style.width - font.charWidth('\u6D4B')) / 2;
               int drawX = style.marginLeft + item.x + offsetX;
               int drawY = style.marginTop + rowY + item.y + (style.height - (this.parent.gap << 1) - line.length() * font.getHeight()) / 2;

               for(int i = 0; i < line.length(); ++i) {
                  graphics.drawChar(line.charAt(i), drawX, drawY, Graphics.TOP | Graphics.LEFT);
                  drawY += font.getHeight();
               }

               if (truncated && line.length() != style.text.length()) {
                  graphics.drawString("...", drawX, drawY, Graphics.TOP | Graphics.LEFT);
               }
            }
         }
         return;
      }

      if (style.direction.equals("horizontal")) {
         if (style.width - (this.parent.gap << 1) < font.stringWidth(style.text)) {
            this.paintScrollingText(graphics, rowY, item);
         } else {
            graphics.drawString(line, item.x + style.marginLeft + (item.width - font.stringWidth(line)) / 2, style.marginTop + rowY + item.y + this.parent.layoutConfig.titleYOffset, Graphics.TOP | Graphics.LEFT);
         }
      } else if (font.getHeight() * style.text.length() > style.height) {
         this.paintScrollingText(graphics, rowY, item);
      } else {
         int offsetX = (style.width - font.charWidth('\u6D4B')) / 2;
         int drawX = style.marginLeft + item.x + offsetX;
         int drawY = style.marginTop + rowY + item.y + (style.height - (this.parent.gap << 1) - line.length() * font.getHeight()) / 2;

         for(int i = 0; i < line.length(); ++i) {
            graphics.drawChar(line.charAt(i), drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawY += font.getHeight();
         }
      }

   }

   /**
    * Draws a section's summary text inside its body box, starting after a numbered tag image when
    * index is 0 or more. If the text does not fit, it ends with the postfix string on the last
    * line that fits. Example: a 64 px box with a 16 px font gives lineLimit 4 before the postfix
    * reserve.
    */
   private int paintItemBody(Graphics graphics, int index, int rowY, PaperInfo item) {
      TextStyle style;
      Font font = (style = item.body).font;
      graphics.setColor(style.color);
      graphics.setFont(font);
      int left = style.marginLeft + item.x;
      int right = left + style.width;
      int top = style.marginTop + rowY + item.y;
      int bottom = top + style.height;
      int x = left;
      int y = top;
      if (index >= 0) {
         String number = "" + (index + 1);
         graphics.drawImage(this.tagImage, x, y, Graphics.TOP | Graphics.LEFT);
         graphics.setColor(this.parent.layoutConfig.catalogTitleNoRgb);
         graphics.drawString(number, x + (this.tagImage.getWidth() - font.stringWidth(number)) / 2, y + (this.tagImage.getHeight() - font.getHeight()) / 2 + this.parent.layoutConfig.catalogTitleNoYOffset, Graphics.TOP | Graphics.LEFT);
         graphics.setColor(0);
         x += this.tagImage.getWidth();
      }

      String postfix = " ...\uFF08\u8BE6\u7EC6\u5185\u5BB9\uFF09";
      int postfixX = right;
      int limitY = bottom - 2;
      int totalLines = 1;
      int lineLimit = (bottom - top) / font.getHeight();

      // reserve room at the end of the last line for the postfix
      for(int k = postfix.length() - 1; k >= 0; --k) {
         char ch = postfix.charAt(k);
         if (postfixX - font.charWidth(ch) <= left) {
            postfixX = right;
            limitY -= font.getHeight();
            --lineLimit;
         }

         postfixX -= font.charWidth(ch);
      }

      boolean finished = false;
      for(int k = 0; k < style.text.length(); ++k) {
         char ch = style.text.charAt(k);
         // A carriage return starts a new line, indented past the tag, only while lines remain. A
         // '\r\n' pair counts as one break.
         if (ch == '\r') {
            if (totalLines < lineLimit) {
               y += font.getHeight();
               x = left + this.tagImage.getWidth();
               ++totalLines;
            }

            if (k + 1 < style.text.length() && style.text.charAt(k + 1) == '\n') {
               ++k;
            }
         } else {
            if (x + font.charWidth(ch) >= right) {
               ++totalLines;
               x = left;
               y += font.getHeight();
            }

            if (y + font.getHeight() >= limitY) {
               break;
            }

            // On the last allowed line, text stops short of postfixX so the postfix fits. finished
            // is set only when the final character is drawn there.
            if (totalLines == lineLimit) {
               if (x + font.charWidth(ch) >= postfixX) {
                  break;
               }

               graphics.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
               x += font.charWidth(ch);
               if (k == style.text.length() - 1) {
                  finished = true;
               }
            } else {
               graphics.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
               x += font.charWidth(ch);
            }
         }
      }

      // The postfix is drawn only when the text reached the line limit without ending, so text
      // that fits is never marked as cut.
      if (totalLines >= lineLimit && !finished) {
         for(int k = 0; k < postfix.length(); ++k) {
            char ch = postfix.charAt(k);
            if (x + font.charWidth(ch) > right) {
               x = left;
               y += font.getHeight();
            }

            graphics.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
            x += font.charWidth(ch);
         }

         return 0;
      }
      return 0;
   }

   /**
    * Draws one catalog page: header picture, then each section's thumbnail, title, body and
    * separator lines, all shifted by scrollY. scrollY keeps the focused section at the top, unless
    * everything from that section to the last one already fits; then the last section is aligned
    * just above the icon bar. Example: last section at y 400 with height 80, focused section at y
    * 300, screen 320 and icon bar 30: 180 < 290, so scrollY = -(480-320+30) = -190. Focus on
    * section 0 in the other case leaves scrollY at 0.
    */
   private void paintElement(Graphics graphics, ElementInfo e, int itemIndex) {
      if (e != null && e.sections != null) {
         int availableHeight = this.parent.screenConfig.height - this.parent.menuIcons[0].getHeight();
         if (e.sections[e.count - 1].y + e.sections[e.count - 1].height - e.sections[itemIndex].y < availableHeight) {
            this.scrollY = -(e.sections[e.count - 1].y + e.sections[e.count - 1].height - this.parent.screenConfig.height + this.parent.menuIcons[0].getHeight());
         } else if (itemIndex > 0) {
            this.scrollY = -e.sections[itemIndex].y;
         }

         String path;
         if (e.header != null && e.header.icon == null) {
            path = "/" + e.header.label;
            e.header.icon=this.loadImage(path);
         }

         if (e.header != null && e.header.icon != null) {
            graphics.drawImage(e.header.icon, e.header.x, e.header.y + this.scrollY, Graphics.TOP | Graphics.LEFT);
         }

         for(int i = 0; i < e.count; ++i) {
            if (e.sections[i].thumbnail != null && e.sections[i].thumbnail.label != null) {
               if (e.sections[i].thumbnail.icon == null) {
                  path = "/" + e.sections[i].thumbnail.label;
                  e.sections[i].thumbnail.icon=this.loadImage(path);
               }

               if (e.sections[i].thumbnail.icon != null) {
                  // Each thumbnail is scaled to its box again on every paint; a missing picture
                  // gets a framed loading text instead.
                  ImageScaler scaler = new ImageScaler();
                  Image scaled = scaler.scaleImage(e.sections[i].thumbnail.icon, e.sections[i].thumbnail.width, e.sections[i].thumbnail.height, 0);
                  graphics.drawImage(scaled, e.sections[i].thumbnail.x + e.sections[i].x, e.sections[i].thumbnail.y + this.scrollY + e.sections[i].y, Graphics.TOP | Graphics.LEFT);
                  System.gc();
               } else {
                  graphics.setColor(this.parent.layoutConfig.placeholderColor);
                  graphics.drawRect(e.sections[i].thumbnail.x + e.sections[i].x, e.sections[i].thumbnail.y + this.scrollY + e.sections[i].y, e.sections[i].thumbnail.width, e.sections[i].thumbnail.height);
                  graphics.drawString("\u4E0B\u8F7D\u4E2D...", e.sections[i].thumbnail.x + e.sections[i].x + (e.sections[i].thumbnail.width / 2 - this.font.stringWidth("\u4E0B\u8F7D\u4E2D...") / 2), e.sections[i].thumbnail.y + this.scrollY + e.sections[i].y + (e.sections[i].thumbnail.height / 2 - this.font.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
               }
            }

            if (e.sections[i].title != null) {
               this.paintItemText(graphics, i, this.scrollY, e.sections[i]);
            }

            if (e.sections[i].body != null) {
               this.paintItemBody(graphics, i, this.scrollY, e.sections[i]);
            }

            graphics.setColor(this.parent.layoutConfig.catalogLineRgb);
            // A vertical rule is drawn right of sections narrower than the screen, and a
            // horizontal rule under every section but the last. pointerPressed hit-tests with the
            // same edges.
            if (e.sections[i].width < this.parent.screenConfig.width) {
               graphics.drawLine(e.sections[i].x + e.sections[i].width + 2, e.sections[i].y + this.scrollY - 4, e.sections[i].x + e.sections[i].width + 2, e.sections[i].y + e.sections[i].height + this.scrollY + 2);
            }

            if (i < this.pageItemCount - 1) {
               graphics.drawLine(e.sections[i].x - 6, e.sections[i].y + e.sections[i].height + this.scrollY + 2, e.sections[i].x + e.sections[i].width + 2, e.sections[i].y + e.sections[i].height + this.scrollY + 2);
            }
         }

      }
   }

   /**
    * Paints the catalog page. Without a flip it fills the background and draws the page. During a
    * flip it draws the page only inside the region that flipStep uncovers and then lays the
    * matching overlay image over the whole screen: for a forward turn the area right of and below
    * the corner point, for a backward turn the strip left of its x value. Marquee offsets are
    * reset during flips so titles are drawn unscrolled.
    */
   private void paintContent(Graphics graphics) {
      this.scrollY = 0;
      if (!this.flipNext && !this.flipPrev) {
         if (this.flipNext || this.flipPrev) {
            return;
         }

         graphics.setColor(this.parent.layoutConfig.catalogBakRgb);
         graphics.setClip(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
         graphics.fillRect(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
         this.paintElement(graphics, this.currentElement, this.itemIndex);
      } else if (this.flipNext) {
         graphics.setColor(this.parent.layoutConfig.flipBgColor);
         graphics.setClip(this.cornerBounds[this.flipStep][0], this.cornerBounds[this.flipStep][1], this.parent.screenConfig.width - this.cornerBounds[this.flipStep][0], this.parent.screenConfig.height - this.cornerBounds[this.flipStep][1]);
         graphics.fillRect(this.cornerBounds[this.flipStep][0], this.cornerBounds[this.flipStep][1], this.parent.screenConfig.width - this.cornerBounds[this.flipStep][0], this.parent.screenConfig.height - this.cornerBounds[this.flipStep][1]);
         this.horizontalScroll = 0;
         this.verticalScroll = 0;
         this.paintElement(graphics, this.currentElement, this.itemIndex);
         graphics.setClip(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
         graphics.drawImage(this.pageImages[this.flipStep], 0, 0, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setColor(this.parent.layoutConfig.flipBgColor);
         graphics.setClip(0, 0, this.cornerBounds[this.flipStep][0], this.parent.screenConfig.height);
         graphics.fillRect(0, 0, this.cornerBounds[this.flipStep][0], this.parent.screenConfig.height);
         this.horizontalScroll = 0;
         this.verticalScroll = 0;
         this.paintElement(graphics, this.currentElement, this.itemIndex);
         graphics.setClip(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
         graphics.drawImage(this.pageImages[this.flipStep], 0, 0, Graphics.TOP | Graphics.LEFT);
      }

   }

   private void paintLines(Graphics graphics, int startY) {
      try {
         int maxWidth = 0;
         int y = startY;

         int lineWidth;
         for(int i = this.scrollLine; i < this.bodyLines.size() && i < this.scrollLine + this.linesPerPage; ++i) {
            String line = (String)this.bodyLines.elementAt(i);
            lineWidth = this.font.stringWidth(line);
            if (lineWidth > maxWidth) {
               maxWidth = this.font.stringWidth((String)this.bodyLines.elementAt(i));
            }
         }

         lineWidth = (this.parent.screenConfig.width - maxWidth) / 2;

         for(int i = this.scrollLine; i < this.bodyLines.size() && i < this.scrollLine + this.linesPerPage; ++i) {
            graphics.drawString((String)this.bodyLines.elementAt(i), lineWidth, y, Graphics.TOP | Graphics.LEFT);
            y += this.font.getHeight() + this.parent.layoutConfig.textLineSpace;
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Draws the first visibleLines body lines below the title block, centred on their widest line
    * in the same way.
    */
   private void paintLinesFixed(Graphics graphics, int startY) {
      try {
         int maxWidth = 0;
         int y = startY;

         int lineWidth;
         for(int i = 0; i < this.visibleLines && i < this.bodyLines.size(); ++i) {
            String line = (String)this.bodyLines.elementAt(i);
            lineWidth = this.font.stringWidth(line);
            if (lineWidth > maxWidth) {
               maxWidth = this.font.stringWidth((String)this.bodyLines.elementAt(i));
            }
         }

         lineWidth = (this.parent.screenConfig.width - maxWidth) / 2;

         for(int j = 0; j < this.visibleLines && j < this.bodyLines.size(); ++j) {
            graphics.drawString((String)this.bodyLines.elementAt(j), lineWidth, y, Graphics.TOP | Graphics.LEFT);
            y += this.font.getHeight() + this.parent.layoutConfig.textLineSpace;
         }
      } catch (Exception e) {
      }

   }

   /**
    * Draws the item text screen for item. With the title shown: the title band with centred lines,
    * then the picture or a 40-pixel loading box, then the first body lines. With the title hidden:
    * body lines only, from the top gap.
    */
   private void paintItem(Graphics graphics, PaperInfo item) {
      graphics.setColor(this.parent.layoutConfig.contentBakRgb);
      graphics.fillRect(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
      String path;
      if (this.showTitle) {
         graphics.setColor(this.parent.layoutConfig.contentTitleBakRgb);
         graphics.fillRect(0, 0, this.parent.screenConfig.width, this.titleHeight);
         graphics.setColor(this.parent.layoutConfig.contentTitleRgb);
         if (this.titleLines != null && this.titleLines.size() > 0) {
            // The title lines are centred vertically in titleHeight by font height alone, while
            // each step also adds titleLineSpace, so the block sits a little lower than centre
            // when there are several lines.
            int y = (this.titleHeight - this.font.getHeight() * this.titleLines.size()) / 2;

            for(int i = 0; i < this.titleLines.size(); ++i) {
               int x = (this.parent.screenConfig.width - this.font.stringWidth((String)this.titleLines.elementAt(i))) / 2;
               graphics.drawString((String)this.titleLines.elementAt(i), x, y, Graphics.TOP | Graphics.LEFT);
               y += this.font.getHeight() + this.parent.layoutConfig.titleLineSpace;
            }
         }

         int y = this.titleHeight + this.parent.gap;
         if (item.thumbnail != null && item.thumbnail.label != null) {
            if (item.thumbnail.icon == null) {
               path = "/" + item.thumbnail.label;
               item.thumbnail.icon=this.loadImage(path);
            }

            if (item.thumbnail.icon != null) {
               int x = (this.parent.screenConfig.width - item.thumbnail.icon.getWidth()) / 2;
               graphics.drawImage(item.thumbnail.icon, x, y, Graphics.TOP | Graphics.LEFT);
               y += item.thumbnail.icon.getHeight() + this.parent.gap;
            } else {
               graphics.setColor(this.parent.layoutConfig.placeholderColor);
               path = "\u4E0B\u8F7D\u4E2D...";
               int textWidth = this.font.stringWidth(path);
               int x = this.parent.screenConfig.width / 2 - (textWidth + this.parent.layoutConfig.buttonPadding) / 2;
               graphics.drawRect(x, y, textWidth + this.parent.layoutConfig.buttonPadding, 40);
               graphics.drawString(path, this.parent.screenConfig.width / 2 - textWidth / 2, y + (20 - this.font.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
               y += 40 + this.parent.gap;
            }
         }

         if (item.body != null) {
            graphics.setColor(this.parent.layoutConfig.bodyTextColor);
            this.paintLinesFixed(graphics, y);
         }
      } else if (item.body != null) {
         graphics.setColor(this.parent.layoutConfig.bodyTextColor);
         this.paintLines(graphics, this.parent.gap);
      }
      System.gc();
   }

   /**
    * Paints the item text for the current item in mode 8, or the selected favorite in mode 9.
    * During a flip it uses the same clip and overlay steps as paintContent.
    */
   private void paintDetail(Graphics graphics) {
      PaperInfo item;
      if (this.mode == 9) {
         item=this.selectedItem;
      } else {
         item=this.currentItem;
      }

      if ((this.flipNext || this.flipPrev) && this.flipStep >= 0 && this.flipStep <= this.cornerBounds.length) {
         if (this.flipNext) {
            graphics.setColor(this.parent.layoutConfig.flipOverlayColor);
            graphics.setClip(this.cornerBounds[this.flipStep][0], this.cornerBounds[this.flipStep][1], this.parent.screenConfig.width - this.cornerBounds[this.flipStep][0], this.parent.screenConfig.height - this.cornerBounds[this.flipStep][1]);
            graphics.fillRect(this.cornerBounds[this.flipStep][0], this.cornerBounds[this.flipStep][1], this.parent.screenConfig.width - this.cornerBounds[this.flipStep][0], this.parent.screenConfig.height - this.cornerBounds[this.flipStep][1]);
            this.paintItem(graphics, item);
            graphics.setClip(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
            graphics.drawImage(this.pageImages[this.flipStep], 0, 0, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.setColor(this.parent.layoutConfig.flipOverlayColor);
            graphics.setClip(0, 0, this.cornerBounds[this.flipStep][0], this.parent.screenConfig.height);
            graphics.fillRect(0, 0, this.cornerBounds[this.flipStep][0], this.parent.screenConfig.height);
            this.paintItem(graphics, item);
            graphics.setClip(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
            graphics.drawImage(this.pageImages[this.flipStep], 0, 0, Graphics.TOP | Graphics.LEFT);
         }
      } else {
         graphics.setClip(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
         this.paintItem(graphics, item);
      }

   }

   /**
    * Draws the soft-key bar on every screen except loading, clipped to the bar strip. With no
    * icons it shows the plain bar image. With both icons it shows them at the corners and a centre
    * image, which is centerImage on a touch screen in the favorites list. With only a right icon
    * it shows cmdImage at the left.
    */
   private void paintBottomBar(Graphics graphics) {
      if (this.mode != 0) {
         graphics.setClip(0, this.parent.screenConfig.height - this.parent.bottomBar.getHeight(), this.parent.screenConfig.width, this.parent.bottomBar.getHeight());
         if (this.leftKey == -1 && this.rightKey == -1) {
            graphics.drawImage(this.parent.bottomBar, 0, this.parent.screenConfig.height - this.parent.bottomBar.getHeight(), Graphics.TOP | Graphics.LEFT);
         } else if (this.leftKey != -1 && this.rightKey != -1) {
            int x;
            if (this.parent.layoutConfig.touchScreen == 1 && this.centerImage != null && this.mode == 3) {
               x = this.parent.screenConfig.width - this.parent.menuIcons[4].getWidth();
               graphics.drawImage(this.centerImage, x / 2, this.parent.screenConfig.height - this.parent.menuIcons[4].getHeight(), Graphics.TOP | Graphics.LEFT);
            } else {
               x = this.parent.screenConfig.width - this.parent.menuIcons[4].getWidth();
               graphics.drawImage(this.parent.menuIcons[4], x / 2, this.parent.screenConfig.height - this.parent.menuIcons[4].getHeight(), Graphics.TOP | Graphics.LEFT);
            }

            graphics.drawImage(this.parent.menuIcons[this.leftKey], 0, this.parent.screenConfig.height - this.parent.menuIcons[this.leftKey].getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.parent.menuIcons[this.rightKey], this.parent.screenConfig.width - this.parent.menuIcons[this.rightKey].getWidth(), this.parent.screenConfig.height - this.parent.menuIcons[this.rightKey].getHeight(), Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.drawImage(this.cmdImage, 0, this.parent.screenConfig.height - this.cmdImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.parent.menuIcons[this.rightKey], this.parent.screenConfig.width - this.parent.menuIcons[this.rightKey].getWidth(), this.parent.screenConfig.height - this.parent.menuIcons[this.rightKey].getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.parent.menuIcons[4], (this.parent.screenConfig.width - this.parent.menuIcons[4].getWidth()) / 2, this.parent.screenConfig.height - this.parent.menuIcons[4].getHeight(), Graphics.TOP | Graphics.LEFT);
         }

      }
   }

   /**
    * Draws the open menu as stacked rows from menuTop, with the menuIcons[8] bar behind the
    * highlighted row. Each label is prefixed with its 1-based number, which matches the digit keys
    * handleMenuKey accepts.
    */
   private void paintMenu(Graphics graphics) {
      graphics.setColor(this.parent.layoutConfig.menuBakRgb);
      graphics.fillRect(0, this.menuTop, this.menuItemWidth, this.menuHeight);

      for(int i = 0; i < this.menuItems.length; ++i) {
         if (i == this.menuIndex) {
            graphics.drawImage(this.parent.menuIcons[8], 0, this.menuTop + this.menuItemHeight * i, Graphics.TOP | Graphics.LEFT);
         }

         graphics.setColor(this.parent.layoutConfig.menuBorderColor);
         graphics.drawRect(0, this.menuTop + this.menuItemHeight * i, this.menuItemWidth, this.menuItemHeight);
         graphics.setColor(this.parent.layoutConfig.menuTextColor);
         graphics.drawString(i + 1 + " " + this.menuItems[i], this.parent.layoutConfig.menuTextX, this.menuTop + this.menuItemHeight * i + this.parent.layoutConfig.menuItemYOffset, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Draws a centred message box with the given strings wrapped inside it. The dialog box image is
    * loaded once into the parent and shared, and its width sets the box width. Example wrap: width
    * 200, alertBoxStart 10 and maxAlertMsgWord 12 with 16 px characters: an 11-character prefix is
    * 176 px, and at 12 characters (192) the limit is reached, so 11 characters are emitted.
    */
   private void paintDialog(Graphics graphics, String[] text) {
      int maxTextWidth = 0;
      boolean useImage = true;
      if (text.length > 0) {
         if (this.parent.dialogBox == null) {
            this.parent.dialogBox = this.loadImage("/imgs/dialogbox.png");
         }

         Vector lines = new Vector();
         int textHeight = this.font.getHeight();
         int dialogWidth = this.parent.dialogBox.getWidth();
         int dialogHeight = this.parent.dialogBox.getHeight();

         for(int i = 0; i < text.length; ++i) {
            int index = 5;
            String str = text[i];

            while (str.length() > 0 && str.length() > 5 && index < str.length()) {
               // Each message string is split greedily. The prefix grows from 5 characters until
               // it reaches the box width minus twice alertBoxStart, or exceeds maxAlertMsgWord
               // characters. Strings of 5 characters or fewer are never split, and empty strings
               // add no line.
               if (this.font.stringWidth(str.substring(0, index)) < dialogWidth - (this.parent.layoutConfig.alertBoxStart << 1) && index <= this.parent.layoutConfig.maxAlertMsgWord) {
                  ++index;
                  continue;
               }

               lines.addElement(str.substring(0, index - 1));
               str = str.substring(index - 1);
               index = 5;
            }

            if (str != null && str.length() > 0) {
               lines.addElement(str);
            }
         }

         if (lines.size() > 0) {
            for(int index = 0; index < lines.size(); ++index) {
               int w = this.font.stringWidth((String)lines.elementAt(index));
               if (w > maxTextWidth) {
                  maxTextWidth = w;
               }
            }
         }

         // More than three lines, or more than fit the image height, switch to a drawn rectangle
         // of height lines*h + (lines+2)*spacing. Example: 5 lines, h 16 and spacing 4 give 80+28
         // = 108.
         if (lines.size() > dialogHeight / textHeight || lines.size() > 3) {
            dialogHeight = lines.size() * textHeight + (lines.size() + 2) * this.parent.layoutConfig.dialogLineSpacing;
            useImage = false;
         }

         int dialogX = (this.parent.screenConfig.width - dialogWidth) / 2;
         int dialogY = (this.parent.screenConfig.height - dialogHeight) / 2;
         if (useImage) {
            graphics.drawImage(this.parent.dialogBox, dialogX, dialogY, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.setColor(this.parent.layoutConfig.dialogBoxBakRgb);
            graphics.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);
            graphics.setColor(this.parent.layoutConfig.dialogBorderColor);
            graphics.drawRect(dialogX, dialogY, dialogWidth, dialogHeight);
         }

         graphics.setColor(this.parent.layoutConfig.dialogTextColor);
         // Text starts at the left of a block centred on the widest line. The first baseline
         // leaves equal space above and below the lines plus one spacing at the top.
         int x = dialogX + (dialogWidth - maxTextWidth) / 2;
         int y = dialogY + ((dialogHeight - lines.size() * textHeight - (lines.size() + 1) * this.parent.layoutConfig.dialogLineSpacing) / 2 + this.parent.layoutConfig.dialogLineSpacing);

         for(int i = 0; i < lines.size(); ++i) {
            graphics.drawString((String)lines.elementAt(i), x, y, Graphics.TOP | Graphics.LEFT);
            y += textHeight + this.parent.layoutConfig.dialogLineSpacing;
         }

      }
   }

   /**
    * Draws the dialog for dialogState over whatever is on screen, with the clip reset first. The
    * second string is often empty, and paintDialog adds no line for it. Codes 4, 5 and 11 show
    * only on the loading screen, and 4 is skipped while updateDate is null. Code 6 takes the first
    * ten characters of updateDate, so that date must be at least ten characters long.
    */
   private void paintDialogState(Graphics graphics) {
      String[] msg = new String[2];
      graphics.setClip(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
      switch(this.dialogState) {
         case -1:
         case 3:
         default:
            break;
         case 1:
            msg[0] = Constants.errorMessages[0];
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 2:
            msg[0] = "\u8FDE\u63A5\u7F51\u7EDC\u8D85\u65F6";
            msg[1] = "\u8BF7\u7A0D\u5019\u518D\u8BD5";
            this.paintDialog(graphics, msg);
            break;
         case 4:
            if (this.mode == 0) {
               if (this.newsPaper.updateDate == null) {
                  return;
               }

               msg[0] = Constants.upToDateMessages[0] + this.newsPaper.updateDate + Constants.upToDateMessages[1];
               if (this.parent.layoutConfig.touchScreen == 0) {
                  msg[1] = Constants.upToDateMessages[2];
               } else {
                  msg[1] = "\u70B9\u51FB\u5C4F\u5E55\u7EE7\u7EED\uFF01";
               }

               this.paintDialog(graphics, msg);
            }
            break;
         case 5:
            if (this.mode == 0) {
               msg[0] = Constants.updateMessages[0] + this.newsPaper.updateDate + Constants.updateMessages[1];
               if (this.parent.layoutConfig.touchScreen == 0) {
                  msg[1] = Constants.updateMessages[2];
               } else {
                  msg[1] = "\u70B9\u51FB\u5C4F\u5E55\u7EE7\u7EED\uFF01";
               }

               this.paintDialog(graphics, msg);
            }
            break;
         case 6:
            msg[0] = Constants.updateResultMessages[0] + this.newsPaper.updateDate.substring(0, 10) + Constants.updateResultMessages[1];
            if (this.parent.layoutConfig.touchScreen == 0) {
               msg[1] = Constants.updateResultMessages[2];
            } else {
               msg[1] = "\u70B9\u51FB\u5C4F\u5E55\u7EE7\u7EED\uFF01";
            }

            this.paintDialog(graphics, msg);
            break;
         case 11:
            if (this.mode == 0) {
               msg[0] = "\u66F4\u65B0\u5B8C\u6210";
               msg[1] = "\u6309\u4EFB\u610F\u952E\u7EE7\u7EED";
               this.paintDialog(graphics, msg);
            }
            break;
         case 20:
            msg[0] = "\u4E0B\u8F7D\u4E2D...";
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 21:
            msg[0] = "\u6536\u85CF\u5939\u4E3A\u7A7A";
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 22:
            msg[0] = "\u91CD\u590D\u6536\u85CF\uFF0C\u8BF7\u9009\u62E9\u5176\u4ED6\uFF01";
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 23:
            msg[0] = "\u60A8\u7684\u6536\u85CF\u5939\u5B58\u50A8\u7684\u4FE1\u606F\u4E0A\u9650\u4E3A5\u6761\uFF0C\u8BF7\u53CA\u65F6\u6E05\u7406\u540E\u518D\u8FDB\u884C\u6536\u85CF";
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 24:
            msg[0] = "\u6536\u85CF\u5B8C\u6210\uFF01";
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 25:
            msg[0] = "\u786E\u8BA4\u5220\u9664\uFF1F";
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 30:
            msg[0] = "\u53F7\u7801\u4E0D\u6B63\u786E\uFF0C\u8BF7\u91CD\u586B\uFF01";
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 31:
            msg[0] = "\u53D1\u9001\u4E2D...";
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 32:
            msg[0] = "\u53D1\u9001\u5931\u8D25\uFF01";
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 33:
            msg[0] = "\u63A8\u8350\u6210\u529F\uFF01";
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 40:
            msg[0] = "\u5BF9\u4E0D\u8D77\uFF0C\u60A8\u6240\u9000\u8BA2\u7684\u4E1A\u52A1\u5728\u5F53\u65E5\u4E0D\u80FD\u518D\u6B21\u8BA2\u8D2D\uFF0C\u60A8\u53EF\u5728\u660E\u5929\u8FDB\u884C\u4E1A\u52A1\u7684\u5B9A\u5236";
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 41:
            msg[0] = "\u60A8\u7684\u8BA2\u8D2D\u8BF7\u6C42\u5DF2\u53D1\u9001\uFF0C\u8BF7\u7EE7\u7EED\u4F7F\u7528\uFF01";
            msg[1] = "";
            this.paintDialog(graphics, msg);
            break;
         case 42:
            msg[0] = "\u60A8\u7684\u8BA2\u8D2D\u8BF7\u6C42\u5DF2\u53D1\u9001\uFF0C\u8BF7\u53CA\u65F6\u67E5\u6536\u5E76\u56DE\u590D\u8BA2\u8D2D\u786E\u8BA4\u77ED\u4FE1\uFF0C\u4EE5\u4FBF\u80FD\u6210\u529F\u8BA2\u8D2D\u3002";
            msg[1] = "";
            this.paintDialog(graphics, msg);
      }

   }

   /**
    * Draws the current mode's screen, then the bottom bar and any dialog, so dialogs always cover
    * both. Clip and font are reset before and after, because the painters change them.
    */
   protected final void paint(Graphics graphics) {
      graphics.setClip(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
      graphics.setFont(this.font);
      switch(this.mode) {
         case 0: {
            graphics.fillRect(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
            graphics.drawImage(this.loadingImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The progress image is clipped to a strip and moved progressStep per tick. Example:
            // loadingX 20 and progressStep 15 clip to width 20+150-72 = 98 and draw at
            // 20+progress*15-30.
            graphics.setClip(this.parent.layoutConfig.loadingX, this.parent.layoutConfig.loadingY, this.parent.layoutConfig.loadingX + this.parent.layoutConfig.progressStep * 10 - 72, 12);
            graphics.drawImage(this.parent.indicatorImage, this.parent.layoutConfig.loadingX + this.progress * this.parent.layoutConfig.progressStep - 30, this.parent.layoutConfig.loadingY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
            // A tip wider than the screen, less twice padding, is split after its 10th
            // character into two centred lines.
            if (this.font.stringWidth(Constants.newsTips[this.tipIndex]) > this.parent.screenConfig.width - (this.parent.layoutConfig.padding << 1)) {
               String firstPart = Constants.newsTips[this.tipIndex].substring(0, 10);
               String secondPart = Constants.newsTips[this.tipIndex].substring(10);
               graphics.drawString(firstPart, (this.parent.screenConfig.width - this.font.stringWidth(firstPart)) / 2, this.parent.screenConfig.height - this.font.getHeight() + 5 * this.parent.layoutConfig.textOffset, Graphics.TOP | Graphics.LEFT);
               graphics.drawString(secondPart, (this.parent.screenConfig.width - this.font.stringWidth(secondPart)) / 2, this.parent.screenConfig.height + 5 * this.parent.layoutConfig.textOffset, Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.drawString(Constants.newsTips[this.tipIndex], (this.parent.screenConfig.width - this.font.stringWidth(Constants.newsTips[this.tipIndex])) / 2, this.parent.screenConfig.height - this.font.getHeight() + 5 * this.parent.layoutConfig.textOffset, Graphics.TOP | Graphics.LEFT);
            }
            break;
         }
         default:
            break;
         case 3:
         case 10:
            graphics.drawImage(this.parent.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.paintFavorites(graphics);
            break;
         case 6: {
            // The cover shows the paper's logo under a date band when a real paper with a date is
            // loaded, the logo alone otherwise, and the application logo with a press-any-key line
            // while no paper logo is stored.
            if (this.newsPaper.thumbnailImage != null) {
               if (this.newsPaper.updateDate != null && this.newsPaper.updateDate.trim().length() > 0 && !this.paperMissing) {
                  String timeText = TextUtil.formatDate(this.newsPaper.updateDate);
                  // With isShowYear 0, the first five characters of the formatted date are dropped.
                  if (this.parent.layoutConfig.isShowYear == 0) {
                     timeText = timeText.substring(5);
                  }

                  graphics.drawImage(this.newsPaper.thumbnailImage, (this.parent.screenConfig.width - this.newsPaper.thumbnailImage.getWidth()) / 2, this.parent.layoutConfig.dateHeight, Graphics.TOP | Graphics.LEFT);
                  graphics.setColor(this.parent.layoutConfig.dateBakRgb);
                  graphics.fillRect(0, 0, this.parent.screenConfig.width, this.parent.layoutConfig.dateHeight);
                  graphics.setColor(0);
                  graphics.drawString(timeText, (this.parent.screenConfig.width - this.font.stringWidth(timeText)) / 2, (this.parent.layoutConfig.dateHeight - this.font.getHeight() + this.parent.layoutConfig.dateYOffset) / 2, Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(this.newsPaper.thumbnailImage, (this.parent.screenConfig.width - this.newsPaper.thumbnailImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
               }
            } else {
               graphics.drawImage(this.parent.logoImage, (this.parent.screenConfig.width - this.parent.logoImage.getWidth()) / 2, (this.parent.screenConfig.height - this.parent.logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
               graphics.setColor(this.parent.layoutConfig.dialogTextColor);
               String extraTip = "\u6309\u4EFB\u610F\u952E\u7EE7\u7EED\uFF01";
               graphics.drawString(extraTip, (this.parent.screenConfig.width - this.font.stringWidth(extraTip)) / 2, this.parent.screenConfig.height - this.font.getHeight() + 5 * this.parent.layoutConfig.textOffset, Graphics.TOP | Graphics.LEFT);
            }

            if (this.menuOpen) {
               this.paintMenu(graphics);
            }
            break;
         }
         case 7: {
            this.paintContent(graphics);
            if (this.menuOpen) {
               this.paintMenu(graphics);
            }

            graphics.setFont(Constants.boldFont);
            // The page indicator reads, for example, "2/5" for catalogPage 1 of 5, centred within
            // the bottom bar.
            String pageNumber = this.catalogPage + 1 + "/" + this.pageCount;
            int indicatorX = (this.parent.screenConfig.width - this.font.stringWidth(pageNumber)) / 2;
            graphics.drawString(pageNumber, indicatorX, this.parent.screenConfig.height - (this.parent.bottomBar.getHeight() + this.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            break;
         }
         case 8: {
            this.paintDetail(graphics);
            if (this.menuOpen) {
               this.paintMenu(graphics);
            }

            // The item indicator is clipped to the span between the first and last entries of
            // Constants.columnOffsets, so it cannot draw over the corner icons.
            graphics.setClip(Constants.columnOffsets[0], this.parent.screenConfig.height - this.parent.bottomBar.getHeight(), Constants.columnOffsets[Constants.columnOffsets.length - 1] - Constants.columnOffsets[0], this.parent.bottomBar.getHeight());
            graphics.setFont(Constants.boldFont);
            String pageNumber = this.itemIndex + 1 + "/" + this.pageItemCount;
            int indicatorX = (this.parent.screenConfig.width - this.font.stringWidth(pageNumber)) / 2;
            graphics.drawString(pageNumber, indicatorX, this.parent.screenConfig.height - (this.parent.bottomBar.getHeight() + this.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            break;
         }
         case 9: {
            this.paintDetail(graphics);
            graphics.setClip(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
            graphics.setFont(Constants.boldFont);
            String pageNumber = this.selectedIndex + 1 + "/" + this.itemCount;
            // The favorites indicator is centred between columnOffsets[2] and columnOffsets[3]
            // rather than on the screen.
            int indicatorX = (Constants.columnOffsets[2] + Constants.columnOffsets[3]) / 2 - this.font.stringWidth(pageNumber) / 2;
            graphics.drawString(pageNumber, indicatorX, this.parent.screenConfig.height - (this.parent.bottomBar.getHeight() + this.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            break;
         }
         case 11: {
            // The prompt text depends on status; any status not listed leaves the message null for
            // drawConfirmDialog.
            PaperScreen screen = this.parent.stateView;
            ReaderCanvas self = this;
            Integer.parseInt(self.newsPaper.serviceCode.substring(0, 1));
            String dialogMessage = null;
            // Status -2 shows the resend prompt only after a failed send; statuses 0, 4 and
            // untried -2 show the server's introInfo.
            switch(self.newsPaper.status) {
               case -2:
                  if (self.sendFailed) {
                     dialogMessage = "\u60A8\u7684\u8BA2\u8D2D\u8BF7\u6C42\u672A\u6B63\u5E38\u53D1\u9001\uFF0C\u6682\u65F6\u4E0D\u80FD\u6D4F\u89C8\u62A5\u7EB8\uFF01 \u91CD\u53D1\u4FE1\u606F\uFF1F";
                  } else {
                     dialogMessage = self.newsPaper.introInfo;
                  }
                  break;
               case -1:
                  dialogMessage = "\u60A8\u7684\u8BA2\u8D2D\u8BF7\u6C42\u672A\u5168\u90E8\u53D1\u9001\uFF0C\u6682\u65F6\u4E0D\u80FD\u6D4F\u89C8\u62A5\u7EB8\uFF01 \u8865\u53D1\u4FE1\u606F\uFF1F";
                  break;
               case 0:
                  dialogMessage = self.newsPaper.introInfo;
                  break;
               default:
                  break;
               case 4:
                  dialogMessage = self.newsPaper.introInfo;
            }

            AppLogger.log(2, "INFOR", "enter getSubAlert, status is : " + self.newsPaper.status + "; alert is : " + dialogMessage);
            screen.drawConfirmDialog(graphics, dialogMessage);
            break;
         }
      }

      graphics.setClip(0, 0, this.parent.screenConfig.width, this.parent.screenConfig.height);
      graphics.setFont(this.font);
      this.paintBottomBar(graphics);
      this.paintDialogState(graphics);
   }

   /**
    * Handles dialog and download events. Events that break repaint at the end; those that return
    * do not (event 10 always returns, 8 and 9 unless an image download starts).
    */
   public final void onEvent(int event, String paperId) {
      // Events 1 and 21 to 24 only set the dialog; repaint at the end shows it.
      switch(event) {
         case 1:
         case 21:
         case 22:
         case 23:
         case 24:
            // Short-lived dialogs. A LoadingDialogClearTask thread is started for each.
            this.dialogState = event;
            (new Thread(new LoadingDialogClearTask(this))).start();
            break;
         // The branch logged as HTTPSUC_NOPAPER keeps the current paper. It reselects the page and
         // starts the next download in order: the paper logo if none is stored, or else the first
         // queued image not yet stored. When an image download starts, the break skips the stats
         // record below.
         case 4:
            AppLogger.log(6, "INFOR", "in HTTPSUC_NOPAPER, freeMemory is : " + Runtime.getRuntime().freeMemory() / 1024L);
            this.dialogState = event;
            if (this.exiting) {
               return;
            }

            this.selectPage(this.newsPaper.pages, this.catalogPage);
            (new Thread(new LoadingDialogClearTask(this))).start();
            if (this.newsPaper.thumbnailImage == null) {
               this.paperConnect.startDownThumb(0);
            } else if (this.pendingUrls.size() > 0) {
               this.imageIds = this.storage.loadPicIndex(this.paperId);

               // Queued URLs are dropped from the head while the stored picture index already
               // holds them, and the first missing one is then requested. Only the head is
               // checked, so stored URLs behind a missing one stay queued until they reach the
               // head.
               while(this.imageIds.containsKey(this.pendingUrls.elementAt(0))) {
                  this.pendingUrls.removeElementAt(0);
                  if (this.pendingUrls.size() == 0) {
                     break;
                  }
               }

               if (this.pendingUrls.size() > 0) {
                  this.paperConnect.startDownImage((String)this.pendingUrls.elementAt(0), 0);
                  break;
               }
            }

            this.parent.statCollector.stat.contentTime = "0";
            this.parent.statCollector.stat.elapsed = TimeUtils.timeDifference(this.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
            this.parent.statCollector.buildRecord();
            this.parent.statCollector.stat.screen = "8";
            this.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            this.parent.statCollector.stat.paperKey = this.parent.screenConfig.paperKey;
            break;
         // The branch logged as HTTPSUC_HAVEPAPER means a newer paper is to be fetched. The image
         // queue is cleared, because the new XML will queue its own images. The download then
         // starts from the startUrl that openPaper kept.
         case 5:
            AppLogger.log(6, "INFOR", "in HTTPSUC_HAVEPAPER, freeMemory is : " + Runtime.getRuntime().freeMemory() / 1024L);
            this.imageIds = this.storage.loadPicIndex(this.paperId);
            this.dialogState = event;
            if (this.exiting) {
               return;
            }

            this.newsPaper.updateDate = this.parent.stateView.selectedItem.updateDate;
            if (this.pendingUrls.size() > 0) {
               this.pendingUrls.removeAllElements();
            }

            (new Thread(new LoadingDialogClearTask(this))).start();
            this.parent.statCollector.stat.loadTime = TimeUtils.currentTimestamp();
            this.paperConnect.url = this.startUrl;
            AppCanvas.sampleFreeMemory();
            this.paperConnect.startDownPaper(0);
            AppCanvas.sampleFreeMemory();
            break;
         // The branch logged as HTTPSUC_PAPEREND fires when a paper download finishes. A callback
         // for a different paperId clears the dialog and returns without a repaint. Otherwise the
         // new paper becomes current: its version and image index are loaded, the page is
         // reselected, the cover is shown and the logo download starts.
         case 6:
            AppLogger.log(6, "INFOR", "in HTTPSUC_PAPEREND, freeMemory is : " + Runtime.getRuntime().freeMemory() / 1024L);
            this.dialogState = event;
            if (!this.paperId.equals(paperId)) {
               this.dialogState = -1;
               return;
            }

            if (this.exiting) {
               return;
            }

            this.parent.screenConfig.paperVersion = this.newsPaper.paperVersion;
            this.imageIds = this.storage.loadPicIndex(this.paperId);
            this.selectPage(this.newsPaper.pages, this.catalogPage);
            this.paperMissing = false;
            if (this.mode != 6) {
               this.changeMode(6);
            }

            (new Thread(new DialogClearTask(this))).start();
            this.paperConnect.startDownThumb(0);
            break;
         // The paper logo has been stored: it is loaded for the cover, and the image queue starts.
         case 7:
            if (!this.paperId.equals(paperId)) {
               return;
            }

            if (this.exiting) {
               return;
            }

            this.newsPaper.thumbnailImage = this.storage.loadPaperLogo(this.paperId);
            if (this.pendingUrls.size() > 0) {
               this.imageIds = this.storage.loadPicIndex(this.paperId);

               while(this.imageIds.containsKey(this.pendingUrls.elementAt(0))) {
                  this.pendingUrls.removeElementAt(0);
                  if (this.pendingUrls.size() == 0) {
                     break;
                  }
               }

               if (this.pendingUrls.size() > 0) {
                  this.paperConnect.startDownImage((String)this.pendingUrls.elementAt(0), 0);
               }
            }
            break;
         // After each image step the queue advances as in case 4. A repaint happens only when
         // another download starts; otherwise the method returns without one.
         case 8:
            if (!this.paperId.equals(paperId)) {
               return;
            }

            if (this.exiting) {
               return;
            }

            if (this.pendingUrls.size() > 0) {
               this.imageIds = this.storage.loadPicIndex(this.paperId);

               while(this.imageIds.containsKey(this.pendingUrls.elementAt(0))) {
                  this.pendingUrls.removeElementAt(0);
                  if (this.pendingUrls.size() == 0) {
                     break;
                  }
               }

               if (this.pendingUrls.size() > 0) {
                  this.paperConnect.startDownImage((String)this.pendingUrls.elementAt(0), 0);
                  break;
               }
               return;
            }
            return;
         case 9:
            if (!this.paperId.equals(paperId)) {
               return;
            }

            if (this.exiting) {
               return;
            }

            if (this.pendingUrls.size() > 0) {
               this.imageIds = this.storage.loadPicIndex(this.paperId);

               while(this.imageIds.containsKey(this.pendingUrls.elementAt(0))) {
                  this.pendingUrls.removeElementAt(0);
                  if (this.pendingUrls.size() == 0) {
                     break;
                  }
               }

               if (this.pendingUrls.size() > 0) {
                  this.paperConnect.startDownImage((String)this.pendingUrls.elementAt(0), 0);
                  break;
               }
               return;
            }
            return;
         // Drops the head of the queue without checking the index, then starts the next URL. It
         // never repaints.
         case 10:
            if (!this.paperId.equals(paperId)) {
               return;
            }

            if (this.exiting) {
               return;
            }

            if (this.pendingUrls.size() > 0) {
               this.pendingUrls.removeElementAt(0);
               if (this.pendingUrls.size() > 0) {
                  this.paperConnect.startDownImage((String)this.pendingUrls.elementAt(0), 0);
               }
            }
            return;
         case 25:
            this.dialogState = event;
            break;
         case 30:
            this.dialogState = event;
            (new Thread(new DialogClearTask(this))).start();
            break;
         // Both messages also reset TextMessageSender.state to 0.
         case 32:
            this.dialogState = event;
            (new Thread(new DialogClearTask(this))).start();
            TextMessageSender.state = 0;
            break;
         case 33:
            this.dialogState = event;
            (new Thread(new DialogClearTask(this))).start();
            TextMessageSender.state = 0;
            break;
         case 40:
            this.dialogState = event;
            (new Thread(new DialogClearTask(this))).start();
            break;
         // Subscription sent: both events open the current page in the content view and start a
         // DialogClearTask.
         case 41:
            this.dialogState = event;
            this.prepareContent();
            this.changeMode(7);
            (new Thread(new DialogClearTask(this))).start();
            break;
         case 42:
            this.dialogState = event;
            this.prepareContent();
            this.changeMode(7);
            (new Thread(new DialogClearTask(this))).start();
            break;
         default:
            break;
      }

      this.repaint();
   }

   /**
    * Turns taps into key codes for keyPressed or handleMenuKey, and only on a touch screen
    * (touchScreen 1). Any tap on the loading screen counts as -5. Bounds are strict, so a tap
    * exactly on an edge hits nothing.
    */
   protected final void pointerPressed(int x, int y) {
      if (this.parent.layoutConfig.touchScreen != 1) {
         return;
      }

      if (this.mode == 0) {
         this.keyPressed(-5);
         return;
      }
      // Taps in the bottom bar. In the favorites list the left 70 px act as -6, the right 70 px as
      // -7, 70 to 120 as -1 and 120 to 170 as -2. The cover, delete step and prompt map only the
      // two corners. Modes 7 to 9 use the softKeyBounds zones, in order -6, -3, -1, -2, -4 and -7,
      // and mode 9 ignores the first zone.
      if (x > 0 && y > this.parent.screenConfig.height - this.bottomBarHeight && x < this.parent.screenConfig.width && y < this.parent.screenConfig.height) {
         switch(this.mode) {
            case 3:
               if (x > 0 && x < 70 && y > this.parent.screenConfig.height - this.bottomBarHeight && y < this.parent.screenConfig.height) {
                  this.keyPressed(-6);
                  return;
               }

               if (x > this.parent.screenConfig.width - 70 && y > this.parent.screenConfig.height - this.bottomBarHeight && x < this.parent.screenConfig.width && y < this.parent.screenConfig.height) {
                  this.keyPressed(-7);
                  return;
               }

               if (x > 70 && x < 120 && y > this.parent.screenConfig.height - this.bottomBarHeight && y < this.parent.screenConfig.height) {
                  this.keyPressed(-1);
                  return;
               }

               if (x > 120 && x < 170 && y > this.parent.screenConfig.height - this.bottomBarHeight && y < this.parent.screenConfig.height) {
                  this.keyPressed(-2);
                  return;
               }
               break;
            case 6:
            case 10:
            case 11:
               if (x > 0 && x < 70 && y > this.parent.screenConfig.height - this.bottomBarHeight && y < this.parent.screenConfig.height) {
                  this.keyPressed(-6);
                  return;
               }

               if (x > this.parent.screenConfig.width - 70 && y > this.parent.screenConfig.height - this.bottomBarHeight && x < this.parent.screenConfig.width && y < this.parent.screenConfig.height) {
                  this.keyPressed(-7);
                  return;
               }
               break;
            case 7:
            case 8:
            case 9:
               if (x > 0 && x < softKeyBounds[0] && y > this.parent.screenConfig.height - this.bottomBarHeight && y < this.parent.screenConfig.height) {
                  if (this.mode != 9) {
                     this.keyPressed(-6);
                  }
               } else if (x > softKeyBounds[0] && x < softKeyBounds[1] && y > this.parent.screenConfig.height - this.bottomBarHeight && y < this.parent.screenConfig.height) {
                  this.keyPressed(-3);
               } else if (x > softKeyBounds[1] && x < softKeyBounds[2] && y > this.parent.screenConfig.height - this.bottomBarHeight && y < this.parent.screenConfig.height) {
                  this.keyPressed(-1);
               } else if (x > softKeyBounds[3] && x < softKeyBounds[4] && y > this.parent.screenConfig.height - this.bottomBarHeight && y < this.parent.screenConfig.height) {
                  this.keyPressed(-2);
               } else if (x > softKeyBounds[4] && x < softKeyBounds[5] && y > this.parent.screenConfig.height - this.bottomBarHeight && y < this.parent.screenConfig.height) {
                  this.keyPressed(-4);
               } else if (x > softKeyBounds[5] && x < softKeyBounds[6] && y > this.parent.screenConfig.height - this.bottomBarHeight && y < this.parent.screenConfig.height) {
                  this.keyPressed(-7);
               }
               break;
            default:
               break;
         }

      } else if (x > 0 && x < this.parent.screenConfig.width && y > 0 && y < this.parent.screenConfig.height - this.bottomBarHeight) {
         if (!this.menuOpen) {
            switch(this.mode) {
               case 3:
                  // The row pitch here matches paintFavorites, with textYOffset added, so a tap on
                  // a drawn title selects that favorite and opens it with -5.
                  if (this.favoriteItems != null && this.favoriteItems.size() > 0) {
                     int selectIndex = -1;

                     for(int i = 0; i < this.favoriteItems.size(); ++i) {
                        if (y > this.saveImage.getHeight() + this.parent.layoutConfig.textYOffset + i * (this.font.getHeight() + this.parent.gap) && y < this.saveImage.getHeight() + this.parent.layoutConfig.textYOffset + (i + 1) * (this.font.getHeight() + this.parent.gap)) {
                           selectIndex = i;
                           break;
                        }
                     }

                     if (selectIndex != -1) {
                        this.selectedIndex = selectIndex;
                        this.keyPressed(-5);
                     }
                  }
                  break;
               case 6:
                  this.keyPressed(-5);
                  return;
               case 7:
                  // Hit-tests sections with the scrollY of the last paint and the same edges as
                  // the separator lines; the first section that contains the tap is focused and
                  // opened.
                  if (this.currentElement != null && this.currentElement.sections != null) {
                     for(int i = 0; i < this.currentElement.count; ++i) {
                        if (x > this.currentElement.sections[i].x && x < this.currentElement.sections[i].x + this.currentElement.sections[i].width + 2 && y > this.currentElement.sections[i].y + this.scrollY - 4 && y < this.currentElement.sections[i].y + this.currentElement.sections[i].height + this.scrollY + 2) {
                           this.itemIndex = i;
                           this.keyPressed(-5);
                           break;
                        }
                     }
                  }
                  break;
               case 8:
               case 9:
               case 10:
                  return;
               case 11:
                  // The subscription buttons use the geometry stateView recorded when it drew the
                  // dialog: the OK button sends (-6) and the cancel button skips (-7).
                  if (y > this.parent.stateView.dialogY + this.parent.stateView.buttonTop && y < this.parent.stateView.dialogY + this.parent.stateView.dialogHeight) {
                     if (x > this.parent.stateView.dialogX + this.parent.stateView.okButtonX && x < this.parent.stateView.dialogX + this.parent.stateView.okButtonX + this.parent.stateView.buttonWidth) {
                        this.keyPressed(-6);
                        return;
                     }

                     if (x > this.parent.stateView.dialogX + this.parent.stateView.cancelButtonX && x < this.parent.stateView.dialogX + this.parent.stateView.cancelButtonX + this.parent.stateView.buttonWidth) {
                        this.keyPressed(-7);
                        return;
                     }
                  }
                  break;
               default:
                  break;
            }

         } else {
            // While the menu is open, a tap inside it runs the row under the tap, and a tap
            // anywhere else closes the menu. Example: menuTop 170, row height 24 and y 220 select
            // row 2.
            if (x < this.menuItemWidth && y > this.menuTop && y < this.menuTop + this.menuHeight) {
               this.menuIndex = (y - this.menuTop) / this.menuItemHeight;
               this.handleMenuKey(-5);
            } else {
               this.handleMenuKey(-7);
            }

            this.repaint();
         }
      }
   }

   /**
    * Makes this canvas the displayed one again and redraws it with its current state unchanged.
    */
   public final void back() {
      this.parent.midlet.display.setCurrent(this);
      this.repaint();
   }

   /**
    * Static accessors for the private counters and flags. The value argument of clearDialog,
    * showCover and the reset methods is ignored.
    */
   static int clearDialog(ReaderCanvas canvas, int value) {
      // Also returns -1, the value dialogState now holds.
      canvas.dialogState = -1;
      return -1;
   }

   /**
    * Switches to the cover screen through changeMode, so soft keys and cover images are set as
    * usual.
    */
   static void showCover(ReaderCanvas canvas, int value) {
      canvas.changeMode(6);
   }

   static int setHorizontalScroll(ReaderCanvas canvas, int scroll) {
      canvas.horizontalScroll = scroll;
      return scroll;
   }

   static int getHorizontalScroll(ReaderCanvas canvas) {
      return canvas.horizontalScroll;
   }

   static int incrementVerticalScroll(ReaderCanvas canvas) {
      // Post-increments, returning the value before the step. Example: verticalScroll 3 returns 3
      // and leaves 4. incrementProgress and incrementTipIndex work the same way.
      return canvas.verticalScroll++;
   }

   static int incrementProgress(ReaderCanvas canvas) {
      return canvas.progress++;
   }

   static int getProgress(ReaderCanvas canvas) {
      return canvas.progress;
   }

   static int resetProgress(ReaderCanvas canvas, int value) {
      canvas.progress = 0;
      return 0;
   }

   static int incrementTipIndex(ReaderCanvas canvas) {
      return canvas.tipIndex++;
   }

   static int getTipIndex(ReaderCanvas canvas) {
      return canvas.tipIndex;
   }

   static int resetTipIndex(ReaderCanvas canvas, int value) {
      canvas.tipIndex = 0;
      return 0;
   }

   /**
    * newsPaper, favorites and the favorites list are created once here and refilled by each
    * openPaper. menuItemWidth and menuItemHeight come from menuIcons[8], the highlight bar
    * paintMenu draws, so each menu row matches that image. Full-screen mode is set so the canvas
    * draws its own soft-key bar.
    */
   public ReaderCanvas(AppCanvas par) {
      this.parent = par;
      this.newsPaper = new NewsPaper();

      this.favoriteItems = new Vector();
      this.favorites = new Hashtable();
      this.setFullScreenMode(true);
      this.menuItemWidth = par.menuIcons[8].getWidth();
      this.menuItemHeight = par.menuIcons[8].getHeight();
   }
}

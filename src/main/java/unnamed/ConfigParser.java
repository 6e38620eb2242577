/*
 * Turns XML-like text into the app's model objects: a list of websites, the user's account and
 * subscription data, a package catalogue, and the page layout of one paper. Each public parse
 * method builds a fresh HtmlTokenizer over its input and walks it with nested loops. A loop keeps
 * going while nextToken returns an open tag, and any other token, such as the parent's closing
 * tag, ends that level. Known tags are read through the attribute and text helpers and unknown
 * ones are passed over with skipElement. Any exception is printed and turns into false, and fields
 * written before the failure keep their new values.
 */
package unnamed;

import java.io.InputStream;

public final class ConfigParser {
    /**
     * Set only by the AppCanvas constructor. parseUserConfig uses it to cache recommended-item
     * logo URLs.
     */
    AppCanvas appCanvas;
    /**
     * Set only by the ReaderCanvas constructor. tryParsePaper and setContent take the target paper
     * from it, and parsePaper preloads header and section images through it.
     */
    private ReaderCanvas readerCanvas;

    /**
     * Replaced at the start of every parse. The helper methods read its current position (tagName,
     * text, attributes), so one instance can run only one parse at a time.
     */
    private HtmlTokenizer tokenizer;
    /**
     * The object parsePaper fills in. It is captured by either constructor, and tryParsePaper and
     * setContent set it again from readerCanvas.
     */
    private NewsPaper paper;
    /**
     * Filled in by parseUserConfig, and parsePackageConfig copies the package version into it. It
     * is null on an instance built from a ReaderCanvas.
     */
    private AppConfig user;
    /**
     * Never assigned in this class. It must be set through this package-private field before
     * parsePackageConfig, or the first write under PPAK throws and the parse returns false.
     */
    ServerConfig packageInfo;
    /**
     * Never assigned in this class. parseWebsiteConfig writes count and entries into it, so a null
     * value makes the first ALL element throw and the parse return false.
     */
    HotSiteList websites;

    /**
     * Leaves appCanvas and user null, so only the paper parses can run on an instance built this
     * way.
     */
    public ConfigParser(final ReaderCanvas readerCanvas) {
        this.readerCanvas = readerCanvas;
        // The paper is read once here. tryParsePaper and setContent read it again, so they follow
        // any later change to readerCanvas.newsPaper, while a direct parsePaper call does not.
        this.paper = readerCanvas.newsPaper;
    }

    /**
     * Leaves readerCanvas null. tryParsePaper and setContent read readerCanvas.newsPaper, and
     * parsePaper calls readerCanvas to preload images, so those need the other constructor.
     */
    public ConfigParser(final AppCanvas appCanvas) {
        this.appCanvas = appCanvas;
        // These are the objects themselves, not copies. parseUserConfig and parsePackageConfig
        // therefore change the canvas's screenConfig in place.
        this.user = appCanvas.screenConfig;
        // The paper is whatever item was selected when this instance was built. A later parsePaper
        // call on this instance writes into that object even if the selection has changed.
        this.paper = appCanvas.stateView.selectedItem;
    }

    // Skips the rest of the current element, nested elements included.
    private void skipElement() {
        // Must be called just after an open tag has been returned. Each nested open tag starts a
        // recursive call that eats its own closing tag, so the loop here ends only on this
        // element's closing tag. For example, after <X> the tokens text, <Y>, text, </Y>, </X> go
        // as follows: the recursion handles <Y> through </Y>, and the outer loop then returns on
        // </X>.
        int token;
        while ((token = this.tokenizer.nextToken()) != this.tokenizer.stateCloseTag) {
            // Truncated input would otherwise never return the closing tag, so stateEnd stops the
            // loop. The recursion then unwinds with every caller ending its loop at the end of
            // input.
            if (token == this.tokenizer.stateEnd) break;
            if (token == this.tokenizer.stateOpenTag) {
                this.skipElement();
            }
        }
    }

    private String getAttribute(final String s) {
        // Reads the attribute of the element the tokenizer is positioned on. Callers must read all
        // attributes before calling nextToken, because afterwards the tokenizer's position has
        // moved on.
        final String value = this.tokenizer.getAttribute(s);
        if (s != "x" && s != "y" && s != "w" && s != "h") {
            new StringBuffer().append("Attribute:").append(s).append(" ").append(value);
        }
        // An empty value is turned into null. getIntAttribute then gives 0 and getBoolAttribute
        // gives false, and header labels concatenate it as the text "null".
        if (value.equals("")) {
            return null;
        }
        return this.tokenizer.getAttribute(s);
    }

    private int getIntAttribute(final String s) {
        final String value;
        // Returns 0 when the attribute is empty. Integer.parseInt throws NumberFormatException on
        // text such as "12px" or " 5". That exception reaches the calling parse method's catch and
        // fails the whole parse.
        if ((value = this.getAttribute(s)) != null && !value.equals("")) {
            return Integer.parseInt(value);
        }
        return 0;
    }

    private boolean getBoolAttribute(final String s) {
        final String value;
        // Any non-empty value other than the exact string "false" counts as true, so "FALSE", "0"
        // and "no" all give true. An empty value gives false.
        return (value = this.getAttribute(s)) != null && !value.equals("false");
    }

    // Collects the text up to the closing tag of the current element, without surrounding single quotes.
    private String readText() {
        // The element's name is saved because the loop runs until the tokenizer's tagName equals
        // it again, which marks its closing tag. All text tokens in between are joined.
        final String nodeName = this.tokenizer.tagName;
        final StringBuffer sb = new StringBuffer("");
        // Nested child elements add no text of their own, but any text inside them is included in
        // the result, because only stateText tokens are appended and nothing is skipped.
        for (int token = this.tokenizer.nextToken(); !nodeName.equals(this.tokenizer.tagName); token = this.tokenizer.nextToken()) {
            // Reaching the end of input returns whatever text has been gathered so far, instead of
            // looping forever.
            if (token == this.tokenizer.stateEnd) break;
            if (token == this.tokenizer.stateText) {
                sb.append(this.tokenizer.text);
            }
        }
        // Only one quote is removed from each end. "'abc'" becomes "abc", "''x''" becomes "'x'",
        // and a lone "'" becomes empty, which is returned as null like missing text.
        if (sb.length() > 0) {
            if (sb.charAt(0) == '\'') {
                sb.deleteCharAt(0);
            }
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\'') {
                sb.deleteCharAt(sb.length() - 1);
            }
            final String string;
            if ((string = sb.toString()).equals("")) {
                return null;
            }
            return string;
        }
        return null;
    }

    // A declared element count can never exceed the length of the document that holds the elements.
    private static int checkCount(final int count, final String source) {
        // Only the upper bound is checked, so negative counts pass. Where a caller sizes an array
        // directly from the result, a negative count throws NegativeArraySizeException, and that
        // failure is also caught by the parse method. For example, count="5000" in a 300-character
        // document throws here.
        if (count > source.length()) {
            // Thrown inside the parse methods' try blocks, so a count that is too large shows up
            // to callers only as a false result.
            throw new IllegalArgumentException(new StringBuffer().append("count:").append(count).toString());
        }
        return count;
    }

    private int readInt() {
        final String s;
        // An element with no text, or with only a pair of quotes, reads as 0.
        if ((s = this.readText()) == null) {
            return 0;
        }
        // Quotes have already been stripped, so "'7'" reads as 7, but any other non-digit text
        // throws NumberFormatException and fails the enclosing parse.
        return Integer.parseInt(s.toString());
    }

    public final boolean tryParsePaper(String s) {
        // Reset before every parse, so the text always goes into the paper that readerCanvas holds
        // now.
        this.paper = this.readerCanvas.newsPaper;
        // Only null is rejected here. An empty or one-character string throws
        // StringIndexOutOfBoundsException from charAt(1) straight to the caller, because this
        // check runs outside parsePaper's try.
        if (s == null) {
            return false;
        }
        // When the second character is '<', the first character is dropped, so an input like
        // "x<BMNP>..." is tokenized from the '<'. A string already starting with '<' has some
        // other second character and is kept as it is.
        if (s.charAt(1) == '<') {
            s = s.substring(1);
        }
        return this.parsePaper(s);
    }

    public final void setContent(String s) {
        // Same preparation as tryParsePaper, but a null string throws NullPointerException here,
        // and parsePaper's result is discarded, so a failed parse can be seen only in the paper's
        // fields.
        this.paper = this.readerCanvas.newsPaper;
        if (s.charAt(1) == '<') {
            s = s.substring(1);
        }
        this.parsePaper(s);
    }

    public final boolean parseWebsiteConfig(final String xml) {
        // Blank input and the literal text "null" are handled like a missing document and give
        // false without touching websites.
        if (xml == null || xml.trim().length() == 0 || xml.equals("null")) {
            return false;
        }
        try {
            this.tokenizer = new HtmlTokenizer(xml);
            // Expected shape: AD, then ALL with a count attribute, then WEBSITE elements with id
            // and name attributes, each holding URL and INFO. Any other element at any level is
            // skipped whole.
            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                new StringBuffer().append("name:").append(this.tokenizer.tagName);
                if (this.tokenizer.tagName.equals("AD")) {
                    while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                        new StringBuffer().append("name:").append(this.tokenizer.tagName);
                        if (this.tokenizer.tagName.equals("ALL")) {
                            // The count is read while still positioned on the ALL tag, before
                            // nextToken moves past it.
                            this.websites.count = checkCount(this.getIntAttribute("count"), xml);
                            // A zero or negative count ends the parse with false at once.
                            // websites.count has already been overwritten, and entries keep their
                            // previous array.
                            if (this.websites.count <= 0) {
                                return false;
                            }
                            // The array length is the declared count. A WEBSITE element past it
                            // throws ArrayIndexOutOfBoundsException and fails the parse, and a
                            // shortfall leaves trailing null slots.
                            this.websites.entries = new HotSite[this.websites.count];
                            int index = 0;
                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                if (this.tokenizer.tagName.equals("WEBSITE")) {
                                    this.websites.entries[index] = new HotSite();
                                    // id and name come from the WEBSITE tag itself and must be
                                    // read before the inner loop calls nextToken.
                                    this.websites.entries[index].id = this.getAttribute("id");
                                    this.websites.entries[index].label = this.getAttribute("name");
                                    while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                        if (this.tokenizer.tagName.equals("URL")) {
                                            // readText consumes the URL element up to its closing
                                            // tag, so the next nextToken lands on the following
                                            // sibling or on WEBSITE's closing tag.
                                            this.websites.entries[index].url = this.readText();
                                        } else if (this.tokenizer.tagName.equals("INFO")) {
                                            this.websites.entries[index].detail = this.readText();
                                        } else {
                                            this.skipElement();
                                        }
                                    }
                                    ++index;
                                } else {
                                    this.skipElement();
                                }
                            }
                        } else {
                            this.skipElement();
                        }
                    }
                } else {
                    this.skipElement();
                }
            }
            // A document with no AD element still returns true and leaves websites untouched.
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Needs the AppCanvas constructor, because user and appCanvas are dereferenced. Input
     * rules are the same as parseWebsiteConfig: null, blank or "null" give false.
     */
    public final boolean parseUserConfig(final String xml) {
        if (xml == null || xml.trim().length() == 0 || xml.equals("null")) {
            return false;
        }
        try {
            this.tokenizer = new HtmlTokenizer(xml);
            // Expected shape: BMNP holding USER_INFO, BASE_INFO, SUBSCRIBE, LOCAL and RECOM, in
            // any order. Each section writes straight into user as it is read, so a later failure
            // leaves the earlier sections applied.
            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                new StringBuffer().append("name:").append(this.tokenizer.tagName);
                if (this.tokenizer.tagName.equals("BMNP")) {
                    while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                        new StringBuffer().append("name:").append(this.tokenizer.tagName);
                        if (this.tokenizer.tagName.equals("USER_INFO")) {
                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                new StringBuffer().append("name:").append(this.tokenizer.tagName);
                                if (this.tokenizer.tagName.equals("MDN")) {
                                    this.user.mdn = this.readText();
                                } else if (this.tokenizer.tagName.equals("SEQUE")) {
                                    this.user.channel = this.readText();
                                } else if (this.tokenizer.tagName.equals("PROV")) {
                                    // PROV and CITY inside USER_INFO are read only to consume
                                    // their content, so the loop resumes at the next sibling.
                                    // LOCAL is where they are stored.
                                    this.readText();
                                } else if (this.tokenizer.tagName.equals("CITY")) {
                                    this.readText();
                                } else if (this.tokenizer.tagName.equals("PROVIDER")) {
                                    // PROVIDER and ISREGISTER read as 0 when empty, and throw for
                                    // non-numeric text.
                                    this.user.serviceProvider = this.readInt();
                                } else if (this.tokenizer.tagName.equals("ISREGISTER")) {
                                    this.user.registerState = this.readInt();
                                } else {
                                    this.skipElement();
                                }
                            }
                        } else if (this.tokenizer.tagName.equals("BASE_INFO")) {
                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                new StringBuffer().append("name:").append(this.tokenizer.tagName);
                                if (this.tokenizer.tagName.equals("WAP_ADDRESS")) {
                                    this.user.baseInfo.wapAddress = this.readText();
                                } else if (this.tokenizer.tagName.equals("UCWAP_ADDRESS")) {
                                    this.user.baseInfo.ucWapAddress = this.readText();
                                } else if (this.tokenizer.tagName.equals("GSM_SMS")) {
                                    // Of the SMS and code elements only GSM_SMS is kept. The
                                    // others are read and dropped so their text cannot end the
                                    // loop early.
                                    this.user.baseInfo.recommendText = this.readText();
                                } else if (this.tokenizer.tagName.equals("UGSM_SMS")) {
                                    this.readText();
                                } else if (this.tokenizer.tagName.equals("CDMA_SMS")) {
                                    this.readText();
                                } else if (this.tokenizer.tagName.equals("GSM_CODE")) {
                                    this.readText();
                                } else if (this.tokenizer.tagName.equals("UGSM_CODE")) {
                                    this.readText();
                                } else if (this.tokenizer.tagName.equals("CDMA_CODE")) {
                                    this.readText();
                                } else if (this.tokenizer.tagName.equals("FORBID_RECOM_SMS")) {
                                    final String value;
                                    // The element must carry text. Empty text makes readText
                                    // return null, and the equals call throws, which fails the
                                    // whole parse. "N" or "n" sets enabled to true, and any
                                    // other text sets it to false.
                                    if ((value = this.readText()).equals("N") || value.equals("n")) {
                                        this.user.baseInfo.recommendEnabled = true;
                                    } else {
                                        this.user.baseInfo.recommendEnabled = false;
                                    }
                                } else if (this.tokenizer.tagName.equals("OTHER_NET_SMS")) {
                                    final String value;
                                    // This is the reverse of FORBID_RECOM_SMS: "N" or "n" sets
                                    // otherNetSms to false and any other text sets it to true. As
                                    // above, empty text makes readText return null, and the call
                                    // throws and fails the parse.
                                    if ((value = this.readText()).equals("N") || value.equals("n")) {
                                        this.user.baseInfo.otherNetSms = false;
                                    } else {
                                        this.user.baseInfo.otherNetSms = true;
                                    }
                                } else {
                                    this.skipElement();
                                }
                            }
                        } else if (this.tokenizer.tagName.equals("SUBSCRIBE")) {
                            // The id and form attributes are read and discarded. All three
                            // attribute reads happen while positioned on SUBSCRIBE.
                            this.getAttribute("id");
                            final int subscribeCount = this.user.subscriptions.count = checkCount(this.getIntAttribute("count"), xml);
                            this.getAttribute("form");
                            // With count 0 the items array is not replaced, so a PAPER child
                            // writes into the array items already held, or throws if it is null.
                            if (subscribeCount > 0) {
                                this.user.subscriptions.items = new NewsPaper[this.user.subscriptions.count];
                            }
                            int index = 0;
                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                new StringBuffer().append("name:").append(this.tokenizer.tagName);
                                if (this.tokenizer.tagName.equals("PAPER")) {
                                    this.user.subscriptions.items[index] = new NewsPaper();
                                    this.user.subscriptions.items[index].itemId = this.getAttribute("item_id");
                                    this.user.subscriptions.items[index].status = this.getIntAttribute("status");
                                    this.user.subscriptions.items[index].updateTime = this.getAttribute("updatetime");
                                    // For status 6 the fee attributes are not read, and feeType,
                                    // cancelSms and serviceCode keep the defaults of the new
                                    // NewsPaper. The attribute names are matched exactly as
                                    // written, "cancleSMS" included.
                                    if (this.user.subscriptions.items[index].status != 6) {
                                        this.user.subscriptions.items[index].feeType = this.getIntAttribute("feeType");
                                        this.user.subscriptions.items[index].cancelSms = this.getAttribute("cancleSMS");
                                        this.user.subscriptions.items[index].serviceCode = this.getAttribute("ServiceCode");
                                    }
                                    // PAPER is read from its attributes only. This single
                                    // nextToken consumes the token that follows it, expected to be
                                    // its closing tag, so the loop continues with the next
                                    // sibling.
                                    this.tokenizer.nextToken();
                                } else {
                                    this.skipElement();
                                }
                                ++index;
                            }
                        } else if (this.tokenizer.tagName.equals("LOCAL")) {
                            // LOCAL's attributes are read and dropped. Only its PROV and CITY
                            // children are stored.
                            this.getAttribute("id");
                            this.getAttribute("form");
                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                new StringBuffer().append("name:").append(this.tokenizer.tagName);
                                if (this.tokenizer.tagName.equals("PROV")) {
                                    this.user.location.province = this.readText();
                                } else if (this.tokenizer.tagName.equals("CITY")) {
                                    this.user.location.city = this.readText();
                                } else {
                                    this.skipElement();
                                }
                            }
                        } else if (this.tokenizer.tagName.equals("RECOM")) {
                            this.getAttribute("id");
                            this.user.recommended.count = checkCount(this.getIntAttribute("count"), xml);
                            // No positive-count check here, so count 0 gives an empty array in
                            // which any RITEM throws, and a negative count throws
                            // NegativeArraySizeException. Either way the parse returns false.
                            this.user.recommended.items = new PreviewItem[this.user.recommended.count];
                            // Starts at -1 and is incremented before use, so only RITEM children
                            // take slots, starting at 0. A RITEM past the count throws.
                            int itemIndex = -1;
                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                if (this.tokenizer.tagName.equals("RITEM")) {
                                    ++itemIndex;
                                    this.user.recommended.items[itemIndex] = new PreviewItem();
                                    // form must be read before the inner loop moves the tokenizer
                                    // off the RITEM tag.
                                    this.user.recommended.items[itemIndex].form = this.getAttribute("form");
                                    while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                        if (this.tokenizer.tagName.equals("RNAME")) {
                                            this.user.recommended.items[itemIndex].name = this.readText();
                                        } else if (this.tokenizer.tagName.equals("LOGO")) {
                                            this.user.recommended.items[itemIndex].logo = this.readText();
                                            if (this.user.recommended.items[itemIndex].logo != null) {
                                                // The cache key embeds the item's slot, so each
                                                // recommended logo gets its own key, for example
                                                // RITEM_LIST[2] for the third RITEM.
                                                this.appCanvas.cacheUrl(new StringBuffer().append("[parseConfig]user.recom.RITEM_LIST[").append(itemIndex).append("].LOGO　").toString(), this.user.recommended.items[itemIndex].logo);
                                            }
                                        } else if (this.tokenizer.tagName.equals("IDENT")) {
                                            // A new group is built for each IDENT, so a second
                                            // IDENT in the same RITEM replaces the first one's
                                            // papers.
                                            this.user.recommended.items[itemIndex].papers = new ItemGroup();
                                            this.getAttribute("name");
                                            // IDENT's name attribute is read and discarded. Its
                                            // count sizes the papers array, with the same limits
                                            // as the RECOM count.
                                            this.user.recommended.items[itemIndex].papers.count = checkCount(this.getIntAttribute("count"), xml);
                                            this.user.recommended.items[itemIndex].papers.items = new NewsPaper[this.user.recommended.items[itemIndex].papers.count];
                                            int idIndex = -1;
                                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                                if (this.tokenizer.tagName.equals("ITEM_ID")) {
                                                    ++idIndex;
                                                    this.user.recommended.items[itemIndex].papers.items[idIndex] = new NewsPaper();
                                                    // Each ITEM_ID becomes a NewsPaper with only itemId
                                                    // set, and no other field is read here.
                                                    this.user.recommended.items[itemIndex].papers.items[idIndex].itemId = this.readText();
                                                } else {
                                                    this.skipElement();
                                                }
                                            }
                                        } else {
                                            this.skipElement();
                                        }
                                    }
                                } else {
                                    this.skipElement();
                                }
                            }
                        } else {
                            this.skipElement();
                        }
                    }
                } else {
                    this.skipElement();
                }
            }
            // Returns true even when no BMNP element was found, in which case user is unchanged.
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Needs packageInfo to be assigned first and user to be set through the AppCanvas
     * constructor. Null, blank or "null" input gives false.
     */
    public final boolean parsePackageConfig(final String s) {
        if (s == null || s.trim().length() == 0 || s.equals("null")) {
            return false;
        }
        try {
            this.tokenizer = new HtmlTokenizer(s);
            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                // Expected shape: BMNP, then PPAK holding VER, CLASS, DEL and ALL. Each child
                // writes into packageInfo as it is read.
                if (this.tokenizer.tagName.equals("BMNP")) {
                    while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                        if (this.tokenizer.tagName.equals("PPAK")) {
                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                if (this.tokenizer.tagName.equals("VER")) {
                                    this.packageInfo.packageVersion = this.readText();
                                    // The version is also copied into the user config. On an
                                    // instance built from a ReaderCanvas, user is null, so this
                                    // throws after packageVersion is set and the parse returns
                                    // false.
                                    this.user.ppakVersion = this.packageInfo.packageVersion;
                                } else if (this.tokenizer.tagName.equals("CLASS")) {
                                    // id and count come from the CLASS tag and are read before the
                                    // CITEM loop moves the tokenizer.
                                    this.packageInfo.classId = this.getAttribute("id");
                                    // The CLASS count is stored in packageInfo.categoryCount and sizes
                                    // the items array. CITEM children past that count throw and
                                    // fail the parse.
                                    this.packageInfo.categoryCount = checkCount(this.getIntAttribute("count"), s);
                                    this.packageInfo.categories = new ItemData[this.packageInfo.categoryCount];
                                    // index advances only for CITEM children, so skipped elements
                                    // leave no gaps and a shortfall leaves trailing nulls.
                                    int index = 0;
                                    while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                        if (this.tokenizer.tagName.equals("CITEM")) {
                                            this.packageInfo.categories[index] = new ItemData();
                                            // form is read from the CITEM tag before its children
                                            // are walked.
                                            this.packageInfo.categories[index].form = this.getAttribute("form");
                                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                                if (this.tokenizer.tagName.equals("IDENT")) {
                                                    this.packageInfo.categories[index].categoryId = this.readText();
                                                } else if (this.tokenizer.tagName.equals("NAME")) {
                                                    this.packageInfo.categories[index].name = this.readText();
                                                } else if (this.tokenizer.tagName.equals("LOGO")) {
                                                    this.packageInfo.categories[index].logo = this.readText();
                                                    if (this.packageInfo.categories[index].logo != null) {
                                                    }
                                                } else {
                                                    this.skipElement();
                                                }
                                            }
                                            ++index;
                                        } else {
                                            this.skipElement();
                                        }
                                    }
                                } else if (this.tokenizer.tagName.equals("DEL")) {
                                    // names is only replaced when the count is positive. index
                                    // advances for every child, skipped ones included, so an
                                    // ITEM_ID keeps its position among all children.
                                    if ((this.packageInfo.deletedCount = checkCount(this.getIntAttribute("count"), s)) > 0) {
                                        this.packageInfo.deletedIds = new String[this.packageInfo.deletedCount];
                                    }
                                    int index = 0;
                                    while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                        if (this.tokenizer.tagName.equals("ITEM_ID")) {
                                            // With count 0 the array is not replaced, so an
                                            // ITEM_ID child writes into the previous deletedIds
                                            // array, or throws if it is null.
                                            this.packageInfo.deletedIds[index] = this.readText();
                                        } else {
                                            this.skipElement();
                                        }
                                        ++index;
                                    }
                                } else if (this.tokenizer.tagName.equals("ALL")) {
                                    // The ALL count is stored in packageInfo.paperCount and sizes
                                    // extras.
                                    this.packageInfo.paperCount = checkCount(this.getIntAttribute("count"), s);
                                    // The papers array length equals paperCount. PAPER children
                                    // past it throw and fail the parse, and fewer leave trailing
                                    // null slots.
                                    this.packageInfo.papers = new NewsPaper[this.packageInfo.paperCount];
                                    // index advances only for PAPER children, so a skipped element
                                    // does not take a slot.
                                    int index = 0;
                                    while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                        if (this.tokenizer.tagName.equals("PAPER")) {
                                            this.packageInfo.papers[index] = new NewsPaper();
                                            this.packageInfo.papers[index].itemId = this.getAttribute("item_id");
                                            // The attribute names differ from the field names:
                                            // "subscribe" fills subscribeSms, "cancle" fills
                                            // cancelSms and "send" fills serviceCode. All four are
                                            // read before the child loop moves the tokenizer.
                                            this.packageInfo.papers[index].subscribeSms = this.getAttribute("subscribe");
                                            this.packageInfo.papers[index].cancelSms = this.getAttribute("cancle");
                                            this.packageInfo.papers[index].serviceCode = this.getAttribute("send");
                                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                                if (this.tokenizer.tagName.equals("SN")) {
                                                    // SN is numeric: empty text gives 0 and non-numeric
                                                    // text fails the whole parse.
                                                    this.packageInfo.papers[index].sortNumber = this.readInt();
                                                } else if (this.tokenizer.tagName.equals("IDENT")) {
                                                    this.packageInfo.papers[index].categoryId = this.readText();
                                                } else if (this.tokenizer.tagName.equals("NAME")) {
                                                    this.packageInfo.papers[index].paperName = this.readText();
                                                } else if (this.tokenizer.tagName.equals("PROV")) {
                                                    this.packageInfo.papers[index].province = this.readText();
                                                } else if (this.tokenizer.tagName.equals("CITY")) {
                                                    this.packageInfo.papers[index].city = this.readText();
                                                } else if (this.tokenizer.tagName.equals("PRICE")) {
                                                    this.packageInfo.papers[index].price = this.readText();
                                                } else if (this.tokenizer.tagName.equals("INTRO_INFO")) {
                                                    this.packageInfo.papers[index].introInfo = this.readText();
                                                } else if (this.tokenizer.tagName.equals("IMG")) {
                                                    this.packageInfo.papers[index].iconName = this.readText();
                                                } else {
                                                    this.skipElement();
                                                }
                                            }
                                            ++index;
                                        } else {
                                            this.skipElement();
                                        }
                                    }
                                } else {
                                    this.skipElement();
                                }
                            }
                        } else {
                            this.skipElement();
                        }
                    }
                } else {
                    this.skipElement();
                }
            }
            // Returns true even if no BMNP or PPAK was found, which leaves packageInfo unchanged.
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Fills this.paper with the page layout. Expected shape: BMNP holding DEVICE_INFO and DPAK,
     * with DPAK holding VER, VER_HEADER, DATE, PCOUNT, LOGO and PAGE. A PAGE holds PHEADER and
     * SECTION, and a SECTION holds IMG, TITLE and TEXT.
     */
    public final boolean parsePaper(final String xml) {
        // Only null and the empty string are rejected. Unlike the config parsers there is no trim
        // or "null" check, so such input goes to the tokenizer.
        if (xml == null || xml.equals("")) {
            return false;
        }
        // Free memory is logged in kilobytes through integer division. For example, 524288 free
        // bytes log as 512.
        AppLogger.log(6, "INFOR", new StringBuffer().append("in parsePaper, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024L).toString());
        try {
            this.tokenizer = new HtmlTokenizer(xml);
            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                AppLogger.log(6, "INFOR", new StringBuffer().append("in parsePaper 111, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024L).toString());
                if (this.tokenizer.getTagName().equals("BMNP")) {
                    while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                        final String tagName = this.tokenizer.getTagName();
                        AppLogger.log(6, "INFOR", new StringBuffer().append("in parsePaper 222, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024L).append("; name is : ").append(tagName).toString());
                        if (tagName.equals("DEVICE_INFO")) {
                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                final String tagName2;
                                // DWIDTH and DHEIGHT are parsed but not stored. Non-numeric text
                                // in them still throws and fails the parse.
                                if ((tagName2 = this.tokenizer.getTagName()).equals("DWIDTH")) {
                                    this.readInt();
                                } else if (tagName2.equals("DHEIGHT")) {
                                    this.readInt();
                                } else {
                                    this.skipElement();
                                }
                            }
                        } else if (tagName.equals("DPAK")) {
                            // Starts at -1 and is incremented for each PAGE. The pages array is
                            // created only by PCOUNT, so PCOUNT must come before the first PAGE.
                            // Otherwise PAGE writes into the array the paper already had, or
                            // throws if it is null.
                            int pageIndex = -1;
                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                final String tagName3 = this.tokenizer.getTagName();
                                AppLogger.log(6, "INFOR", new StringBuffer().append("in parsePaper 333, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024L).append("; name is : ").append(tagName3).toString());
                                if (tagName3.equals("VER")) {
                                    this.paper.paperVersion = this.readText();
                                } else if (tagName3.equals("VER_HEADER")) {
                                    this.paper.headerVersion = this.readText();
                                    AppLogger.log(3, "INFOR", new StringBuffer().append("enter parsePaper, paper_header_ver is : ").append(this.paper.headerVersion).toString());
                                } else if (tagName3.equals("DATE")) {
                                    this.paper.publishDate = this.readText();
                                } else if (tagName3.equals("PCOUNT")) {
                                    // PCOUNT is element text, not an attribute, so "'3'" reads as
                                    // 3. A negative value passes checkCount and then fails the
                                    // array allocation.
                                    this.paper.pageTotal = checkCount(this.readInt(), xml);
                                    this.paper.pages = new ElementInfo[this.paper.pageTotal];
                                } else if (tagName3.equals("LOGO")) {
                                    this.paper.logoUrl = this.readText();
                                } else if (tagName3.equals("PAGE")) {
                                    ++pageIndex;
                                    new StringBuffer().append("********************************** PAGE ").append(pageIndex).append("***************************************");
                                    // Pages are stored in document order. The index attribute read
                                    // next is discarded, so it has no effect on placement.
                                    this.paper.pages[pageIndex] = new ElementInfo();
                                    this.getIntAttribute("index");
                                    // The PAGE count is stored in count and sizes items. SECTION
                                    // elements past it throw.
                                    this.paper.pages[pageIndex].count = checkCount(this.getIntAttribute("count"), xml);
                                    this.paper.pages[pageIndex].label = this.getAttribute("id");
                                    // The sections array is sized by the PAGE count attribute.
                                    // sectionIndex below is pre-incremented for SECTION children
                                    // only, so PHEADER and unknown children take no slot.
                                    this.paper.pages[pageIndex].sections = new PaperInfo[this.paper.pages[pageIndex].count];
                                    int sectionIndex = -1;
                                    while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                        final String tagName4 = this.tokenizer.getTagName();
                                        AppLogger.log(6, "INFOR", new StringBuffer().append("in parsePaper 444, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024L).append("; name is : ").append(tagName4).toString());
                                        if (tagName4.equals("PHEADER")) {
                                            this.paper.pages[pageIndex].header = new ImageCell();
                                            this.paper.pages[pageIndex].header.x = this.getIntAttribute("x");
                                            this.paper.pages[pageIndex].header.y = this.getIntAttribute("y");
                                            this.paper.pages[pageIndex].header.width = this.getIntAttribute("w");
                                            this.paper.pages[pageIndex].header.height = this.getIntAttribute("h");
                                            // The label is the res attribute with a "header:"
                                            // prefix, for example res="a" gives "header:a". An
                                            // empty res becomes null in getAttribute and
                                            // StringBuffer appends it as "header:null".
                                            this.paper.pages[pageIndex].header.label = new StringBuffer().append("header:").append(this.getAttribute("res")).toString();
                                            // The element's text is discarded. This call only
                                            // moves the tokenizer to PHEADER's closing tag so the
                                            // loop resumes at the next sibling.
                                            this.readText();
                                            new StringBuffer().append("[parsePaper]paper.DPAK_LIST[").append(pageIndex).append("].PHEADER.res");
                                            // Preloading goes through readerCanvas, so a PHEADER or
                                            // IMG needs the ReaderCanvas constructor.
                                            this.readerCanvas.preloadImage(this.paper.pages[pageIndex].header.label);
                                        } else if (tagName4.equals("SECTION")) {
                                            ++sectionIndex;
                                            this.paper.pages[pageIndex].sections[sectionIndex] = new PaperInfo();
                                            // The section's index attribute is discarded, and
                                            // sections are placed in document order.
                                            this.getIntAttribute("index");
                                            this.paper.pages[pageIndex].sections[sectionIndex].x = this.getIntAttribute("x");
                                            this.paper.pages[pageIndex].sections[sectionIndex].y = this.getIntAttribute("y");
                                            this.paper.pages[pageIndex].sections[sectionIndex].width = this.getIntAttribute("w");
                                            this.paper.pages[pageIndex].sections[sectionIndex].height = this.getIntAttribute("h");
                                            this.paper.pages[pageIndex].sections[sectionIndex].id = this.getAttribute("id");
                                            while (this.tokenizer.nextToken() == this.tokenizer.stateOpenTag) {
                                                final String tagName5 = this.tokenizer.getTagName();
                                                AppLogger.log(6, "INFOR", new StringBuffer().append("in parsePaper 555, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024L).append("; name is : ").append(tagName5).toString());
                                                if (tagName5.equals("IMG")) {
                                                    this.paper.pages[pageIndex].sections[sectionIndex].thumbnail = new ImageCell();
                                                    this.paper.pages[pageIndex].sections[sectionIndex].thumbnail.x = this.getIntAttribute("x");
                                                    this.paper.pages[pageIndex].sections[sectionIndex].thumbnail.y = this.getIntAttribute("y");
                                                    this.paper.pages[pageIndex].sections[sectionIndex].thumbnail.width = this.getIntAttribute("w");
                                                    this.paper.pages[pageIndex].sections[sectionIndex].thumbnail.height = this.getIntAttribute("h");
                                                    // Unlike the page header, the thumbnail label is the
                                                    // raw res value without a prefix, and it is null
                                                    // when res is empty.
                                                    this.paper.pages[pageIndex].sections[sectionIndex].thumbnail.label = this.getAttribute("res");
                                                    this.readText();
                                                    new StringBuffer().append("[parsePaper]paper.DPAK_LIST[").append(pageIndex).append("].SECTION_LIST[").append(sectionIndex).append("].IMG.res ");
                                                    this.readerCanvas.preloadImage(this.paper.pages[pageIndex].sections[sectionIndex].thumbnail.label);
                                                } else if (tagName5.equals("TITLE")) {
                                                    this.paper.pages[pageIndex].sections[sectionIndex].title = new TextStyle();
                                                    this.paper.pages[pageIndex].sections[sectionIndex].title.marginLeft = this.getIntAttribute("x");
                                                    this.paper.pages[pageIndex].sections[sectionIndex].title.marginTop = this.getIntAttribute("y");
                                                    this.paper.pages[pageIndex].sections[sectionIndex].title.width = this.getIntAttribute("w");
                                                    this.paper.pages[pageIndex].sections[sectionIndex].title.height = this.getIntAttribute("h");
                                                    // font and color are taken as raw attribute strings
                                                    // and passed to TextUtil, with null when the
                                                    // attribute is empty.
                                                    this.paper.pages[pageIndex].sections[sectionIndex].title.font = TextUtil.pickFont(this.getAttribute("font"));
                                                    // The color attribute goes through TextUtil.parseHex
                                                    // and is stored in color. The TEXT branch below
                                                    // does the same.
                                                    this.paper.pages[pageIndex].sections[sectionIndex].title.color = TextUtil.parseHex(this.getAttribute("color"));
                                                    // The "line" attribute is stored as the title's
                                                    // direction, and the "scroll" flag on the next line
                                                    // is read and discarded.
                                                    this.paper.pages[pageIndex].sections[sectionIndex].title.direction = this.getAttribute("line");
                                                    this.getBoolAttribute("scroll");
                                                    // The title's text comes from the res attribute, not
                                                    // from the element body. The readText that follows
                                                    // only skips past the body.
                                                    this.paper.pages[pageIndex].sections[sectionIndex].title.text = this.getAttribute("res");
                                                    this.readText();
                                                } else if (tagName5.equals("TEXT")) {
                                                    this.paper.pages[pageIndex].sections[sectionIndex].body = new TextStyle();
                                                    this.paper.pages[pageIndex].sections[sectionIndex].body.marginLeft = this.getIntAttribute("x");
                                                    this.paper.pages[pageIndex].sections[sectionIndex].body.marginTop = this.getIntAttribute("y");
                                                    this.paper.pages[pageIndex].sections[sectionIndex].body.width = this.getIntAttribute("w");
                                                    this.paper.pages[pageIndex].sections[sectionIndex].body.height = this.getIntAttribute("h");
                                                    this.paper.pages[pageIndex].sections[sectionIndex].body.font = TextUtil.pickFont(this.getAttribute("font"));
                                                    this.paper.pages[pageIndex].sections[sectionIndex].body.color = TextUtil.parseHex(this.getAttribute("color"));
                                                    // As with TITLE, the text comes from res and the
                                                    // element body is read and dropped. TEXT has no line
                                                    // or scroll handling.
                                                    this.paper.pages[pageIndex].sections[sectionIndex].body.text = this.getAttribute("res");
                                                    this.readText();
                                                } else {
                                                    this.skipElement();
                                                }
                                                // A collection is requested after every child
                                                // element at each nesting level. A document with
                                                // many sections therefore makes one System.gc call
                                                // per element, in addition to the free-memory
                                                // logging.
                                                System.gc();
                                            }
                                        } else {
                                            this.skipElement();
                                        }
                                        System.gc();
                                    }
                                } else {
                                    this.skipElement();
                                }
                                System.gc();
                            }
                        } else {
                            this.skipElement();
                        }
                        System.gc();
                    }
                } else {
                    this.skipElement();
                }
                // Logged once per top-level element, after its whole subtree has been processed.
                AppLogger.log(6, "INFOR", new StringBuffer().append("in parsePaper 000, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024L).toString());
                System.gc();
            }
            System.gc();
            // Returns true even if no BMNP was found. Fields set before an exception remain set
            // when false is returned.
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public final String readResourceText(final String s) {
        String readString = null;
        try {
            final InputStream stream;
            // The resource is looked up relative to this class through getResourceAsStream, which
            // gives null for a missing name. Any failure in reading or closing is printed and
            // swallowed.
            readString = StreamUtil.readString(stream = this.getClass().getResourceAsStream(s));
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // null is returned when reading fails before readString returns. If only close fails, the
        // text already read is still returned.
        return readString;
    }
}

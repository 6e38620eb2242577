/*
 * Queues HTTP requests through the RequestQueue singleton for a paper list, a paper body, a logo
 * thumbnail, content pictures and one more type, and receives each finished request in onResult,
 * which dispatches by the "http_type" attribute. Every start method tags its request with the
 * type, a retry count and usually an item id, and stores the queue id in pendingRequests under the
 * type. Each handler acts only on a reply whose id is the one stored for its type. A reply whose
 * Content-type contains wap.wml is not used; the same request is queued again. Outcomes reach
 * ReaderCanvas as onEvent codes, storage writes, or a return to the main screen with a network
 * error.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;

public final class PaperHttpConnect extends BaseTask implements TaskCallback {

    private ReaderCanvas host;
    private AppConfig settings;
    /**
     * Maps a request type written as text (for example "2") to the id of the latest request of
     * that type; storing a new id replaces the old one, so a reply carrying an older id no longer
     * matches in its handler.
     */
    private Hashtable pendingRequests = new Hashtable();
    /**
     * Ids of requests queued and not yet answered; onResult removes each id as its result comes
     * back.
     */
    private Stack requestIds = new Stack();
    public boolean downloading = false;
    /**
     * 1 sends requests through the fixed proxy address and puts the real host in the online host
     * field; any other value goes direct.
     */
    public int useGateway = 1;
    /**
     * Paper body URL, set from the "url" parameter of a list reply with result 1 and read by
     * startDownPaper.
     */
    public String url;

    public PaperHttpConnect(ReaderCanvas host, AppConfig settings) {
        this.host = host;
        this.settings = settings;
        this.downloading = false;
    }

    /**
     * Entry point from the request queue for every finished request. The id leaves requestIds
     * before any handling, and the http_type attribute written by the start method picks the
     * handler; a type other than 1 to 5 does nothing.
     */
    public final void onResult(String id, boolean success, QueuedRequest info) {
        this.requestIds.removeElement(id);
        switch (Integer.parseInt((String) info.getAttribute("http_type"))) {
            case 1: // "http_type":1 下载报纸列表信息
                this.resGetPaperXml(id, success, info);
                break;
            // The session is timed and committed before the body is handled, so contentTime
            // excludes saving; a new session with action "8" then starts at the current time.
            case 2: // "http_type":2 下载报纸
                //算下载报纸XML阶段时间
                host.parent.statCollector.stat.contentTime = TimeUtils.timeDifference(host.parent.statCollector.stat.loadTime, TimeUtils.currentTimestamp());
                //更新总时间
                host.parent.statCollector.stat.elapsed = TimeUtils.timeDifference(host.parent.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
                //session結束
                host.parent.statCollector.buildRecord();
                //記錄session开始信息
                host.parent.statCollector.stat.screen = "8";
                // Starts the next timed session at the moment the body reply arrives, before the
                // body is saved.
                host.parent.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
                host.parent.statCollector.stat.source = host.parent.screenConfig.channel;/* 下载源  */

                resGetPaperBody(id, success, info);
                // freeMemoryBefore holds the free-memory reading taken when the download started, so
                // the difference is the memory used meanwhile.
                AppLogger.log(6, "INFOR", "下载报纸XML消耗内存大小:" + (host.parent.freeMemoryBefore - AppCanvas.sampleFreeMemory()));
                break;
            case 3: // "http_type":3 下载报纸的缩略图
                resGetPaperThumb(id, success, info);
                break;
            case 4: // "http_type":4 下载报纸图片
                resShowContentPic(id, success, info);
                AppLogger.log(6, "INFOR", "下载报纸图片时消耗内存大小:" + (host.parent.freeMemoryBefore - AppCanvas.sampleFreeMemory()));
                break;
            case 5: // "http_type":5
                this.resGetAdNt(id, success, info);
                break;
            default:
                break;
        }
    }

    /**
     * Queues the paper-list request; retryTimes travels in "http_times" so resGetPaperXml can
     * re-request with a higher count when the reply lacks a result.
     */
    void requestPaperXml(int retryTimes) {
        HttpTransfer req = new HttpTransfer();
        String path = StatCollector.buildUrl(settings, "/freewap12/freewap/GetPaper.aspx");
        // In proxy mode the request gets the gateway headers (header mode 2 instead of 1).
        if (useGateway == 1) {
            req.setOnlineHost("news.example");
            // In proxy mode the host goes into the online-host field and the request path is sent
            // to the fixed proxy address instead.
            path = "http://10.0.0.172:80" + path;
            req.headerMode = 2;
        } else {
            path = "http://news.example" + path;
            req.headerMode = 1;
        }
        req.setUrl(path);
        QueuedRequest attrs = new QueuedRequest();
        attrs.callback = this;
        attrs.addUnique(req);
        attrs.setAttribute("http_type", String.valueOf(1));
        attrs.setAttribute("http_times", String.valueOf(retryTimes));

        // The previous list request is cancelled so only one is outstanding; any exception from
        // cancel, including on a first call with no stored id, is ignored and queuing goes on.
        try {
            //如果已经存在类似的请求，取消
            RequestQueue.getInstance().cancel((String) pendingRequests.get(String.valueOf(1)));
        } catch (Exception e) {
        }
        // The returned id is kept twice: in requestIds until onResult, and under the type key so
        // the handler can tell a current reply from a stale one.
        String id = RequestQueue.getInstance().enqueueForceDown(attrs, true);
        this.requestIds.addElement(id);
        pendingRequests.put(String.valueOf(1).substring(0), id);
    }

    /**
     * Samples free memory first, so the log in onResult shows how much the body download used. A
     * null or blank url queues nothing.
     */
    void startDownPaper(int times) {
        host.parent.freeMemoryBefore = AppCanvas.sampleFreeMemory();
        AppLogger.log(6, "INFOR", "in startDownPaper, freeMemory is : " + Runtime.getRuntime().freeMemory() / 1024L);
        String url = this.url;
        if (null == url || 0 == url.trim().length()) {
            return;
        }

        // The item id taken from the URL becomes the content id under which resGetPaperBody saves
        // and cleans up stores.
        String itemId = extractItemId(url);
        HttpTransfer req = new HttpTransfer();
        String path = url;
        if (useGateway == 1) {
            int index1 = url.indexOf("//") + 2;
            int index2 = url.indexOf("/", index1 + 1);
            // A URL with no slash after the host gives index2 = -1, and no request is queued.
            if (index1 < 0 || index2 < 0 || (index2 - index1) <= 0) {
                return;
            }
            req.setOnlineHost(url.substring(index1, index2) );
            path = "http://10.0.0.172:80" + url.substring(index2);
            req.headerMode = 2;
        } else {
            // Direct mode sends the URL unchanged.
            req.headerMode = 1;
        }
        req.setUrl(path);
        QueuedRequest attrs = new QueuedRequest();
        attrs.callback = this;
        attrs.addUnique(req);
        attrs.setAttribute("http_type", String.valueOf(2));
        attrs.setAttribute("http_times", String.valueOf(times));
        attrs.setAttribute("item_id", itemId);
        try {
            //如果已经存在类似的请求，取消
            RequestQueue.getInstance().cancel((String) pendingRequests.get(String.valueOf(2)));
        } catch (Exception e) {
        }
        String id = RequestQueue.getInstance().enqueueForceDown(attrs, true);
        this.requestIds.addElement(id);
        pendingRequests.put(String.valueOf(2).substring(0), id);
    }

    /**
     * Queues the logo download for newsPaper.logoUrl the same way the body is queued; the item id
     * from the logo path is where resGetPaperThumb saves the image.
     */
    void startDownThumb(int times) { // "http_type":3
        String url = host.newsPaper.logoUrl;
        if (null == url || 0 == url.trim().length()) {
            return;
        }

        String itemId = extractItemId(url);
        HttpTransfer req = new HttpTransfer();
        String path = url;
        if (useGateway == 1) {
            int index1 = url.indexOf("//") + 2;
            int index2 = url.indexOf("/", index1 + 1);
            if (index1 < 0 || index2 < 0 || (index2 - index1) <= 0) {
                return;
            }
            req.setOnlineHost(url.substring(index1, index2));
            path = "http://10.0.0.172:80" + url.substring(index2);
            req.headerMode = 2;
        } else {
            req.headerMode = 1;
        }
        req.setUrl(path);
        QueuedRequest attrs = new QueuedRequest();
        attrs.callback = this;
        attrs.addUnique(req);
        attrs.setAttribute("http_type", String.valueOf(3));
        attrs.setAttribute("http_times", String.valueOf(times));
        attrs.setAttribute("item_id", itemId);
        try {
            //如果已经存在类似的请求，取消
            RequestQueue.getInstance().cancel((String) pendingRequests.get(String.valueOf(3)));
        } catch (Exception e) {
        }
        String id = RequestQueue.getInstance().enqueueForceDown(attrs, true);
        this.requestIds.addElement(id);
        pendingRequests.put(String.valueOf(3).substring(0), id);
    }

    /**
     * itemId here is the full picture URL; it serves as the request URL and as the "item_id"
     * attribute, from which resShowContentPic later takes its storage key.
     */
    void startDownImage(String itemId, int times) { // "http_type":4
        if (null == itemId || 0 == itemId.trim().length()) {
            return;
        }
        host.parent.freeMemoryBefore = AppCanvas.sampleFreeMemory();
        String url = itemId;
        String path = itemId;
        HttpTransfer req = new HttpTransfer();
        if (useGateway == 1) {
            int index1 = url.indexOf("//") + 2;
            int index2 = url.indexOf("/", index1 + 1);
            if (index1 < 0 || index2 < 0 || (index2 - index1) <= 0) {
                return;
            }
            req.setOnlineHost(url.substring(index1, index2));
            path = "http://10.0.0.172:80" + url.substring(index2);
            req.headerMode = 2;
        } else {
            req.headerMode = 1;
        }
        req.setUrl(path);
        QueuedRequest attrs = new QueuedRequest();
        attrs.callback = this;
        attrs.addUnique(req);
        attrs.setAttribute("http_type", String.valueOf(4));
        // The times value rides in "http_times" and comes back unchanged on a WML re-request.
        attrs.setAttribute("http_times", String.valueOf(times));
        attrs.setAttribute("item_id", itemId.substring(0));
        // No earlier picture request is cancelled before this one is queued, and the stored type-4
        // id is replaced by the new one.
        String id = RequestQueue.getInstance().enqueueForceDown(attrs, false);
        this.requestIds.addElement(id);
        pendingRequests.put(String.valueOf(4).substring(0), id);
    }

    private static String extractItemId(String path) {
        String temp = path.substring(0, path.lastIndexOf('/'));
        return temp.substring(temp.lastIndexOf('/') + 1);
    }

    /**
     * Handles the paper-list reply; any exception, including parse errors, sends state 2 as a failed
     * request does, and leaves newsPaper partly updated.
     */
    private void resGetPaperXml(String id, boolean success, QueuedRequest info) {
        // Any exception thrown while handling the reply, such as a non-numeric field or a bad
        // encoding, is caught below and sends event 2.
        try {
            // A reply whose id is not the latest stored list request returns at once, with no
            // event and no gc.
            if (id == pendingRequests.get(String.valueOf(1))) {
                HttpTransfer res = (HttpTransfer) info.items.elementAt(0);
                if (!success) {
                    // After a cancelled failure the user gets event 1 when status is 1 or 2;
                    // otherwise the canvas returns to main with a network error. Every failure
                    // then also sends event 2.
                    if (res.cancelled) {
                        if (host.newsPaper.status == 1 || host.newsPaper.status == 2) {
                            host.onEvent(1, null);
                        } else {
                            host.returnToMain();
                            host.parent.stateView.onNetworkError();
                        }
                    }
                    host.onEvent(2, null);
                }
                if (success) {
                    final int retryTimes = Integer.parseInt((String) info.getAttribute("http_times"));
                    String contentType = res.getHeader("Content-type");
                    // The retry count is passed on unchanged, so a wap.wml reply does not use up
                    // an attempt.
                    if (null != contentType && contentType.indexOf("wap.wml") != -1) {
                        requestPaperXml(retryTimes);
                        return;
                    }
                    String body = new String(res.responseBody, "utf-8");
                    // The raw bytes are dropped once decoded so they can be reclaimed before
                    // parsing.
                    res.responseBody = null;
                    AppLogger.log(3, "INFOR", "in HttpPaperConnect, resGetPaperXml, res is : " + body);
                    if (body.indexOf("result=") == -1) { // 请求的结果没有报文就重试
                        // A body without "result=" is re-requested while retryTimes + 1 < 4. From
                        // 0 the retries go out with 1, 2 and 3; a reply at 3 gives 4, so handling
                        // stops with no event and no repaint.
                        if (retryTimes + 1 < 4) {
                            requestPaperXml(retryTimes + 1);
                            return;
                        }
                    } else {
                        String result = null;
                        String headerVer = null;
                        String feeType = null;
                        String status = null;
                        String paperProvider = null;
                        String paperType = null;
                        String subscribeSms = null;
                        String cancelSms = null;
                        String serviceCode = null;
                        String introInfo = null;
                        String smsCount = null;
                        String subValue = null;

                        // 无论是任何情况均要保存参数“res_header_ver”
                        result = StreamUtil.getParam(body, "result"); // result 参数
                        // res_header_ver is stored even when absent, so a missing value overwrites
                        // headerVersion with null, which resGetPaperBody later needs non-null.
                        headerVer = StreamUtil.getParam(body, "res_header_ver"); // res_header_ver 响应头的版本号
                        host.newsPaper.headerVersion = headerVer;
                        // feeType must be numeric or parseInt throws into the catch; only feeType
                        // "1" reads the provider and paper type.
                        if ((feeType = StreamUtil.getParam(body, "feeType")) != null) {      // feeType  收费类型
                            host.newsPaper.feeType = Integer.parseInt(feeType);
                            if (feeType.equals("1")) {
                                paperProvider = StreamUtil.getParam(body, "paperProvider");  // paperProvider  报纸提供方
                                host.newsPaper.paperProvider = paperProvider;
                                paperType = StreamUtil.getParam(body, "paperType");  // paperType 报纸类型
                                host.newsPaper.paperType = paperType;
                            }
                        }
                        if ((subscribeSms = StreamUtil.getParam(body, "subscribeSms")) != null) {    // subscribeSms 订阅时发送的短信内容
                            host.newsPaper.subscribeSms = subscribeSms;
                        }
                        if ((cancelSms = StreamUtil.getParam(body, "cancleSms")) != null) {  // cancleSms  退订的短信内容
                            host.newsPaper.cancelSms = cancelSms;
                        }
                        if ((serviceCode = StreamUtil.getParam(body, "serviceCode")) != null) {  // serviceCode  该报纸对应的业务编码
                            host.newsPaper.serviceCode = serviceCode;
                        }
                        if ((introInfo = StreamUtil.getParam(body, "introInfo")) != null) {    // introInfo  报纸介绍信息
                            host.newsPaper.introInfo = introInfo;
                        }
                        if ((smsCount = StreamUtil.getParam(body, "smsCount")) != null) {  // smsCount  需要发送短信条数
                            host.newsPaper.smsCount = Integer.parseInt(smsCount);
                        }
                        if ((status = StreamUtil.getParam(body, "status")) != null) {  // status  报纸订阅状态
                            host.newsPaper.status = Integer.parseInt(status);
                        }
                        // A literal "null" text is skipped as well as a missing value, so subType
                        // and subCount keep their earlier values.
                        if ((subValue = StreamUtil.getParam(body, "subtype")) != null && !subValue.equals("null")) {  //订阅包月状态
                            host.newsPaper.subType = Integer.parseInt(subValue);
                        }
                        if ((subValue = StreamUtil.getParam(body, "subpoint")) != null && !subValue.equals("null")) {//点播的状态
                            host.newsPaper.subCount = Integer.parseInt(subValue);
                        }
                        // result "-1" goes back to main with a network error, "0" sends event 4,
                        // "1" records the date and body URL and sends event 5, and any other value
                        // only repaints.
                        if (result.equals("-1")) {
                            host.returnToMain();
                            host.parent.stateView.onNetworkError();
                        } else if (result.equals("0")) {
                            host.onEvent(4, null);
                        } else if (result.equals("1")) {
                            String date = null;
                            if ((date = StreamUtil.getParam(body, "DATE")) != null && date.length() > 0) {
                                host.newsPaper.updateDate = TextUtil.formatDate(date);
                            } // 报纸发行日期
                            // This sets the field startDownPaper reads, so the body download uses
                            // the URL from the latest list reply with result 1.
                            url = StreamUtil.getParam(body, "url");
                            host.onEvent(5, null);
                        }
                        host.repaint();
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            host.onEvent(2, null);
        }
        System.gc();
    }

    /**
     * Synchronized on this object, like the thumbnail and picture handlers, so two of these saves
     * never run at once.
     */
    private synchronized void resGetPaperBody(String id, boolean success, QueuedRequest info) {
        try {
            if (id == pendingRequests.get(String.valueOf(2))) {
                // A failed body download goes back to main with a network error; nothing is saved
                // and no event is sent.
                if (!success) {
                    host.returnToMain();
                    host.parent.stateView.onNetworkError();
                }
                if (success) {
                    HttpTransfer res = (HttpTransfer) info.items.elementAt(0);
                    String contentType = res.getHeader("Content-type");
                    if (null != contentType && contentType.indexOf("wap.wml") != -1) {
                        startDownPaper(Integer.parseInt((String) info.getAttribute("http_times")));
                        return;
                    }
                    String body = new String(res.responseBody, "utf-8");
                    // headerVersion is captured before setContent and written back after it, so
                    // the value stored with the content is the one held before parsing.
                    String headerString = host.newsPaper.headerVersion;
                    String contentId = (String) info.getAttribute("item_id");
                    // An empty body saves nothing, but the store cleanup and event 6 below still
                    // run.
                    if (body.length() > 0) { // 有内容才往RMS中保存
                        if (host.configParser != null) {
                            host.configParser.setContent(body);
                        }
                        host.newsPaper.headerVersion = headerString;
                        // headerVersion must be non-null here, or the NPE brings the failure notice
                        // below. Its bytes use the platform encoding and are decoded as
                        // UTF-8.
                        host.storage.savePaperContent(contentId, res.responseBody, host.newsPaper.paperVersion, new String(headerString.getBytes(), "utf-8"));
                        // The bytes are released once saved; saveUser then writes the settings as
                        // well.
                        res.responseBody = null;
                        host.storage.saveUser(settings);
                    }
                    // With hasConfigUrl, every store for this content id is removed. Otherwise only
                    // its content pictures are removed.
                    if (host.hasConfigUrl) {
                        host.storage.deletePaperStores(contentId);
                    } else {
                        host.storage.deleteContentPics(contentId);
                    }
                    // Event 6 carries the content id, which is also the key the body was saved
                    // under.
                    host.onEvent(6, contentId);
                }
            } else {
                return;
            }
        } catch (Exception ex) {
            // Any exception, including one from storage, is handled like a failed download.
            host.returnToMain();
            host.parent.stateView.onNetworkError();
        }
        System.gc();
    }

    /**
     * A failed request or any exception sends event 8 with the content id; a saved logo sends
     * event 7.
     */
    private synchronized void resGetPaperThumb(String id, boolean success, QueuedRequest info) {
        try {
            if (id == pendingRequests.get(String.valueOf(3))) {
                String contentId = (String) info.getAttribute("item_id");
                if (!success) {
                    host.onEvent(8, contentId);
                } else {
                    HttpTransfer res = (HttpTransfer) info.items.elementAt(0);
                    String contentType = res.getHeader("Content-type");
                    if (null != contentType && contentType.indexOf("wap.wml") != -1) {
                        startDownThumb(Integer.parseInt((String) info.getAttribute("http_times")));
                        return;
                    }
                    // Free memory is sampled around the save so the log shows what saving the logo
                    // used.
                    long freeBefore = AppCanvas.sampleFreeMemory();
                    host.storage.savePaperLogo(contentId, res.responseBody);
                    AppLogger.log(6, "INFOR", "保存报纸缩略图消耗内存大小:" + (freeBefore - AppCanvas.sampleFreeMemory()));
                    res.responseBody = null;
                    host.onEvent(7, contentId);
                }
            } else {
                return;
            }
        } catch (Exception ex) {
            host.onEvent(8, (String) info.getAttribute("item_id"));
        }
        System.gc();
    }

    private synchronized void resShowContentPic(String id, boolean success, QueuedRequest info) {
        // Exceptions while handling a picture are ignored and send no event.
        try {
            if (id == pendingRequests.get(String.valueOf(4))) {
                String itemId = (String) info.getAttribute("item_id");
                // The key is the second-to-last path segment of the picture URL, and it is the
                // value passed with events 9 and 10.
                String key = extractItemId(itemId);
                if (!success) {
                    host.onEvent(10, key);
                } else {
                    HttpTransfer res = (HttpTransfer) info.items.elementAt(0);
                    String contentType = res.getHeader("Content-type");
                    if (null != contentType && contentType.indexOf("wap.wml") != -1) {
                        startDownImage(itemId, Integer.parseInt((String) info.getAttribute("http_times")));
                        return;
                    }
                    // Nothing is saved when imageIds is null or already holds this URL.
                    if (host.imageIds != null && !host.imageIds.containsKey(itemId)) {
                        long freeBefore = AppCanvas.sampleFreeMemory();
                        host.storage.savePic(key, itemId, res.responseBody);
                        AppLogger.log(6, "INFOR", "保存大厅图片消耗内存大小:" + (freeBefore - AppCanvas.sampleFreeMemory()));
                    }
                    res.responseBody = null;
                    // Event 9 is sent only while pendingUrls still holds entries; otherwise a
                    // successful picture produces no event.
                    if (host.pendingUrls != null && host.pendingUrls.size() > 0) {
                        host.onEvent(9, key);
                    }
                }
            } else {
                return;
            }
        } catch (Exception ex) {
        }
        System.gc();
    }

    /**
     * When the id matches the stored type-5 request, httpHandler.requestAdNow is called; any
     * exception is ignored.
     */
    private void resGetAdNt(String id, boolean success, QueuedRequest info) {
        try {
            if (id == pendingRequests.get(String.valueOf(5))) {
                host.parent.httpHandler.requestAdNow();
            } else {
                return;
            }
        } catch (Exception ex) {
        }
        System.gc();
    }
}

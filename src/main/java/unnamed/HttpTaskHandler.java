/*
 * Builds HTTP requests to a remote service, queues them and handles their replies by updating the
 * shared AppCanvas. Each request builder assembles a URL and may rewrite it to go through a fixed
 * gateway (useGateway). It then wraps an HttpTransfer in a QueuedRequest tagged with http_type and
 * http_times, enqueues it on the RequestQueue singleton and stores the returned id in
 * pendingRequests under its type. RequestQueue reports back through onResult, which dispatches on
 * http_type, and most handlers drop replies whose id is not the latest stored for that type.
 * Start-up runs from beginSession, whose reply may trigger registration, a chain of image
 * downloads and finally a statistics log upload.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Every request built here sets itself as the callback, so each outcome comes back through
 * onResult.
 */
public final class HttpTaskHandler extends BaseTask implements TaskCallback {
    /**
     * Set from the url parameter of each parsed paper-info reply, and cleared by
     * resetAndRequestPaper before it asks again.
     */
    public static String currentUrl = null;
    /**
     * When 1, requests go to the fixed gateway with the real host passed by setOnlineHost, and use
     * header mode 2 instead of 1.
     */
    public static int useGateway = 1;
    public static StatCollector paperState = new StatCollector();
    /**
     * Shared canvas set once by the constructor. Builders read its config to fill URLs, and reply
     * handlers write its state view, item lists, image queue and statistics.
     */
    private AppCanvas appContext = null;
    /**
     * Maps each request type, as its decimal string, to the id of the most recently queued request
     * of that type. Queuing again overwrites the entry, which is how the handlers recognise stale
     * replies.
     */
    private Hashtable pendingRequests = new Hashtable();

   /**
    * RequestQueue calls this with the queue id, the transfer outcome and the request carrying the
    * attributes set when it was queued. Types 1, 2, 8 and 9 are passed to helper methods, and
    * types 3 to 7 are handled inline.
    */
   public final void onResult(String requestId, boolean success, QueuedRequest request) {
      // Every builder in this class sets http_type. A request without it would make parseInt throw
      // before any handling.
      int httpType = Integer.parseInt((String)request.getAttribute("http_type"));
      // UsedTime parses the current queue timestamp from index 9 and the request id from
      // characters 9 to 17 as ints. A non-numeric slice would throw here, before dispatch.
      AppLogger.log(3, "INFOR", new StringBuffer().append("HttpConnect Event: ").append(String.valueOf(httpType)).append(",OutTimes=").append(request.getAttribute("http_times")).append(",InterTimes=").append(String.valueOf(request.attempts)).append(", success=").append(String.valueOf(success)).append(", ID=").append(request.requestId).append(", UsedTime=").append(String.valueOf(Integer.parseInt(RequestQueue.timestamp().substring(9)) - Integer.parseInt(request.requestId.substring(9, 17)))).toString());
      switch(httpType) {
      case 1:
         this.onLogResponse(requestId, success, request);
         return;
      case 2:
         this.onAdResponse(requestId, success, request);
         return;
      // Image download reply. cachedUrls acts as a first-in-first-out list of image URLs whose
      // head is the one being fetched, and the head is dropped on failure or after saving so the
      // next one can be started below.
      case 3: {
         boolean isCurrent = false;

         try {
            // isCurrent is true only when this reply's id is the same String object stored for
            // type 3. So only the newest download may repeat its fetch after a WML page.
            if(requestId == this.pendingRequests.get(String.valueOf(3))) {
               isCurrent = true;
            }

            HttpTransfer conn = (HttpTransfer)request.items.elementAt(0);
            // A failed download drops the head URL with no retry, and the code below moves on to
            // the next URL.
            if(!success) {
               this.appContext.cachedUrls.removeElementAt(0);
            } else {
               String itemId = (String)request.getAttribute("item_id");
               String contentType = conn.getHeader("Content-type");
               // A WML content type means a markup page came back instead of the image, and the
               // newest request repeats the fetch with the same http_times. A stale reply of this
               // kind falls through to the shared steps below without removing anything.
               if(null != contentType && contentType.indexOf("wap.wml") != -1) {
                  if(isCurrent) {
                     this.requestItemDownload(itemId, Integer.parseInt((String)request.getAttribute("http_times")));
                     return;
                  }
               } else {
                  // The item id is the image URL itself. The picture is saved only when the index
                  // exists and lacks that id, and the index is then reloaded so later containsKey
                  // checks see it. If the id is already indexed, the head is not removed here, but
                  // the check further down removes it.
                  if(this.appContext.imageIdMap != null && !this.appContext.imageIdMap.containsKey(itemId)) {
                     this.appContext.storage.savePic("aiyue", itemId, conn.getResponseBody());
                     // The body is released right after saving, before the index reload allocates
                     // more memory.
                     conn.setResponseBody(null);
                     this.appContext.imageIdMap = this.appContext.storage.loadPicIndex("aiyue");
                     this.appContext.cachedUrls.removeElementAt(0);
                  }

                  // The body is also released on the path where nothing was saved.
                  conn.setResponseBody(null);
               }
            }
         } catch (Exception e) {
            // Any exception here, such as removing from an empty list, is ignored so the refresh
            // and queue advance below still run.
            ;
         }

         // Releases the context only in states 5 to 8, and only when no status message is shown,
         // leftKey is not 1 and busy is false.
         if((this.appContext.state == 8 || this.appContext.state == 7 || this.appContext.state == 5 || this.appContext.state == 6) && this.appContext.stateView.message == null && this.appContext.leftKey != 1 && !this.appContext.busy) {
            this.appContext.refreshState();
         }

         // When no image URL is left, the collected statistics log is uploaded as a type-4
         // request.
         if(0 == this.appContext.cachedUrls.size()) {
            this.flushStatBuffer();
         }

         // Advances the queue. An already-indexed head is only removed and no download starts in
         // this call, while an unindexed head starts a fresh download with http_times 0. Downloads
         // run one at a time, each started from the previous reply.
         if(this.appContext.cachedUrls.size() > 0 && this.appContext.imageIdMap != null) {
            if(this.appContext.imageIdMap.containsKey(this.appContext.cachedUrls.elementAt(0))) {
               this.appContext.cachedUrls.removeElementAt(0);
            } else {
               this.queueItemDownload((String)this.appContext.cachedUrls.elementAt(0));
            }
         }

         // A collection hint ends each handler to reclaim response buffers.
         System.gc();
         return;
      }
      // Log upload reply: neither success nor the request id is checked, and the collector is
      // released either way. A failed upload is not resent from here.
      case 4:
         this.pendingRequests.get(String.valueOf(4));
         this.appContext.statCollector.release();
         System.gc();
         return;
      // Paper-info reply. requestPaperUrl cancels the earlier type-5 request before queuing, and
      // any reply not matching the stored id is dropped.
      case 5: {
         try {
            if(requestId != this.pendingRequests.get(String.valueOf(5))) {
               return;
            }

            // On failure the state view shows its network error.
            if(!success) {
               this.appContext.stateView.onNetworkError();
            } else {
               int times = Integer.parseInt((String)request.getAttribute("http_times"));
               HttpTransfer conn = (HttpTransfer)request.items.elementAt(0);
               String contentType = conn.getHeader("Content-type");
               // A WML page repeats the request with the same count.
               if(null != contentType && contentType.indexOf("wap.wml") != -1) {
                  this.requestPaperUrl(times);
                  return;
               }

               String body = new String(conn.getResponseBody(), "utf-8");
               conn.setResponseBody(null);
               AppLogger.log(6, "INFOR", new StringBuffer().append("in resGetPaperUrl, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024L).toString());
               // A body lacking result= is retried with times 1, 2 and 3. After the third retry
               // fails the same way, the handler stops without a message.
               if(body.indexOf("result=") == -1) {
                  if(++times < 4) {
                     this.requestPaperUrl(times);
                     return;
                  }
               } else {
                  // StreamUtil.getParam pulls key=value parameters out of the UTF-8 body. Each
                  // optional field below updates selectedItem only when it is present.
                  String result = StreamUtil.getParam(body, "result");
                  String headerVer = StreamUtil.getParam(body, "res_header_ver");
                  this.appContext.stateView.selectedItem.headerVersion = headerVer;
                  String feeType;
                  // feeType is stored as an int and also passed as text to handleResponse, where a
                  // missing feeType arrives as null. Provider and paper type are read only when
                  // feeType is 1.
                  if((feeType = StreamUtil.getParam(body, "feeType")) != null) {
                     this.appContext.stateView.selectedItem.feeType = Integer.parseInt(feeType);
                     if(feeType.equals("1")) {
                        String paperProvider = StreamUtil.getParam(body, "paperProvider");
                        String paperType = StreamUtil.getParam(body, "paperType");
                        this.appContext.stateView.selectedItem.paperProvider = paperProvider;
                        this.appContext.stateView.selectedItem.paperType = paperType;
                     }
                  }

                  String subscribeSms;
                  if((subscribeSms = StreamUtil.getParam(body, "subscribeSms")) != null) {
                     this.appContext.stateView.selectedItem.subscribeSms = subscribeSms;
                  }

                  String cancelSms;
                  if((cancelSms = StreamUtil.getParam(body, "cancleSms")) != null) {
                     this.appContext.stateView.selectedItem.cancelSms = cancelSms;
                  }

                  String serviceCode;
                  if((serviceCode = StreamUtil.getParam(body, "serviceCode")) != null) {
                     this.appContext.stateView.selectedItem.serviceCode = serviceCode;
                  }

                  String introInfo;
                  if((introInfo = StreamUtil.getParam(body, "introInfo")) != null) {
                     this.appContext.stateView.selectedItem.introInfo = introInfo;
                  }

                  String smsCount;
                  // smsCount, status and feeType are parsed without a guard. A non-numeric value
                  // throws, is swallowed below, and skips the rest of the update, including the
                  // repaint.
                  if((smsCount = StreamUtil.getParam(body, "smsCount")) != null) {
                     this.appContext.stateView.selectedItem.smsCount = Integer.parseInt(smsCount);
                  }

                  String status;
                  if((status = StreamUtil.getParam(body, "status")) != null) {
                     this.appContext.stateView.selectedItem.status = Integer.parseInt(status);
                  }

                  String subtype;
                  // subtype and subpoint may arrive as the literal text null, which is skipped
                  // rather than parsed.
                  if((subtype = StreamUtil.getParam(body, "subtype")) != null && !subtype.equals("null")) {
                     this.appContext.stateView.selectedItem.subType = Integer.parseInt(subtype);
                  }

                  String subpoint;
                  if((subpoint = StreamUtil.getParam(body, "subpoint")) != null && !subpoint.equals("null")) {
                     this.appContext.stateView.selectedItem.subCount = Integer.parseInt(subpoint);
                  }

                  String date;
                  // Only a non-empty DATE is formatted into updateDate.
                  if((date = StreamUtil.getParam(body, "DATE")) != null && date.length() > 0) {
                     this.appContext.stateView.selectedItem.updateDate = TextUtil.formatDate(date);
                  }

                  // Overwritten on every parsed reply, with whatever getParam yields when url is
                  // absent.
                  currentUrl = StreamUtil.getParam(body, "url");
                  String message;
                  // handleResponse gets the raw feeType, result, subtype and status strings. A
                  // non-null return replaces the status message, and a null return keeps the
                  // current one.
                  if((message = this.appContext.handleResponse(feeType, result, subtype, status)) != null) {
                     this.appContext.stateView.message = message;
                  }

                  this.appContext.repaint();
               }
            }
         } catch (Exception e) {
            // Fields set before an exception stay on selectedItem, so the item can be left partly
            // updated.
            ;
         }

         System.gc();
         return;
      }
      // Subscribe reply: the outcome flag and the request id are not checked, so any type-6 reply,
      // failed or not, may reset the screen.
      case 6:
         // The subscribe reply body is not read. The main screen is restored only when hasCover is
         // set and baseInfo.recommendEnabled is clear.
         if(this.appContext.stateView.selectedItem.hasCover && !this.appContext.screenConfig.baseInfo.recommendEnabled) {
            this.appContext.resetToMain();
         }

         System.gc();
         return;
      // Unsubscribe reply, handled only for the newest type-7 request.
      case 7: {
         try {
            if(requestId != this.pendingRequests.get(String.valueOf(7))) {
               return;
            }

            HttpTransfer conn = (HttpTransfer)request.items.elementAt(0);
            // On failure the network error view appears only if the transfer was cancelled. Other
            // failures leave the screen as it is.
            if(!success) {
               if(conn.isCancelled()) {
                  this.appContext.stateView.onNetworkError();
               }
            } else {
               int times = Integer.parseInt((String)request.getAttribute("http_times"));
               String contentType = conn.getHeader("Content-type");
               if(null != contentType && contentType.indexOf("wap.wml") != -1) {
                  // A WML page resends with the same count. A body without result= is retried up
                  // to three more times, as for paper info.
                  this.requestUnsubscribeWithTimes(times);
                  return;
               }

               String body = new String(conn.getResponseBody(), "utf-8");
               conn.setResponseBody(null);
               if(body.indexOf("result=") == -1) {
                  if(++times < 4) {
                     this.requestUnsubscribeWithTimes(times);
                     return;
                  }
               } else {
                  String result;
                  // result is the whole rest of the body after the first '=', so result=2 yields
                  // 2, but trailing text after the code makes none of the matches below succeed.
                  // Code 1 sets status 0 and code 2 sets status 2. Any other code leaves the
                  // message and status untouched but still repaints.
                  if(body.length() > 1) {
                     result = body.substring(body.indexOf("=") + 1);
                  } else {
                     result = body;
                  }

                  AppLogger.log(3, "INFOR", new StringBuffer().append("get UnSubStatus result: ").append(result).toString());
                  if(result.equals("-1")) {
                     this.appContext.stateView.message = "未定制该业务";
                  } else if(result.equals("1")) {
                     this.appContext.stateView.message = new StringBuffer().append("您已经成功取消了").append(this.appContext.stateView.selectedItem.paperName).append("业务，感谢您的使用。").toString();
                     this.appContext.stateView.selectedItem.status = 0;
                  } else if(result.equals("2")) {
                     this.appContext.stateView.message = new StringBuffer().append("您已经成功取消了").append(this.appContext.stateView.selectedItem.paperName).append("业务，但您可以免费使用该业务直到本月底，感谢您的使用").toString();
                     this.appContext.stateView.selectedItem.status = 2;
                  }

                  this.appContext.repaint();
                  // handleResultMessage runs after the repaint that carries the new message.
                  this.appContext.handleResultMessage();
               }
            }
         } catch (Exception e) {
            ;
         }

         System.gc();
         return;
      }
      case 8:
         // elapsed is measured from startTime and contentTime from timestamp. Both are saved
         // before the start parameters are handled.
         this.appContext.statCollector.stat.elapsed = TimeUtils.timeDifference(this.appContext.statCollector.stat.startTime, TimeUtils.currentTimestamp());
         this.appContext.statCollector.stat.contentTime = TimeUtils.timeDifference(this.appContext.statCollector.stat.timestamp, TimeUtils.currentTimestamp());
         this.appContext.statCollector.buildRecord();
         // The start-parameter reply is handled after the statistics record is built, so a stale
         // or failed reply still records the timings.
         this.onStartParamResponse(requestId, success, request);
         return;
      case 9:
         this.onRegisterResponse(requestId, success, request);
         break;
      // Type 10, sent by sendUserMessage, and any unknown type end here with no handling.
      default:
         break;
      }
   }

   /**
    * Only stores the canvas. Nothing is queued until a public method is called.
    */
   public HttpTaskHandler(AppCanvas appContext) {
      this.appContext = appContext;
   }

   /**
    * Entry point of a session. Its type-8 reply in onStartParamResponse drives the rest of
    * start-up.
    */
   public final void beginSession() {
      // startTime is set before the request so elapsed covers the whole start-up round trip.
      this.appContext.statCollector.stat.startTime = TimeUtils.currentTimestamp();
      this.requestStartParam(0);
   }

   /**
    * Clears the previous paper URL so it is not used while the new type-5 request is in flight.
    */
   public final void resetAndRequestPaper() {
      currentUrl = null;
      this.requestPaperUrl(0);
   }

   /**
    * Queues a subscribe request (type 6) for the selected item. The new id replaces any earlier
    * type-6 entry in pendingRequests.
    */
   public final void requestSubscribe(int queueMode) {
      HttpTransfer conn = new HttpTransfer();
      AppCanvas context = this.appContext;
      String url = "/freewap12/freewap/subPaper.aspx";
      // Values are appended without URL encoding, and a null field appears as the text null.
      url = new StringBuffer().append(url).append("?platform=").append(context.screenConfig.platform).toString();
      url = new StringBuffer().append(url).append("&cop=").append(context.screenConfig.operator).toString();
      url = new StringBuffer().append(url).append("&provider=").append(context.stateView.selectedItem.paperProvider).toString();
      // SEQUE is always sent, but its value stays empty when channel is null, empty or the text
      // null.
      url = new StringBuffer().append(url).append("&SEQUE=").toString();
      if(context.screenConfig.channel != null && !context.screenConfig.channel.equals("null") && !context.screenConfig.channel.equals("")) {
         url = new StringBuffer().append(url).append(context.screenConfig.channel).toString();
      }

      url = new StringBuffer().append(url).append("&item_id=").append(context.screenConfig.paperKey).toString();
      // hasCover maps to ISSEND=0, and a clear flag maps to ISSEND=1.
      if(context.stateView.selectedItem.hasCover) {
         url = new StringBuffer().append(url).append("&ISSEND=0").toString();
      } else {
         url = new StringBuffer().append(url).append("&ISSEND=1").toString();
      }

      url = new StringBuffer().append(url).append("&subscribeSms=").append(context.stateView.selectedItem.subscribeSms).toString();
      // The same gateway-or-direct host switch is repeated in each fixed-host builder here, so a
      // host change must be made in each of them.
      if(useGateway == 1) {
         conn.setOnlineHost("portal.example");
         url = new StringBuffer().append("http://10.0.0.172:80").append(url).toString();
         conn.headerMode = 2;
      } else {
         url = new StringBuffer().append("http://portal.example").append(url).toString();
         conn.headerMode = 1;
      }

      conn.setUrl(url);
      QueuedRequest request = new QueuedRequest();
      String type = String.valueOf(6);
      // There is no retry path for type 6 in onResult, so http_times stays 0.
      request.setAttribute("http_times", String.valueOf(0));
      request.setAttribute("http_type", type);
      request.callback = this;
      request.addUnique(conn);
      String id;
      // 4 and 3 use enqueueForceDown with true and false, and 2 uses enqueueDown. Any other value,
      // including 0, uses enqueueIdle.
      if(4 == queueMode) {
         id = RequestQueue.getInstance().enqueueForceDown(request, true);
      } else if(3 == queueMode) {
         id = RequestQueue.getInstance().enqueueForceDown(request, false);
      } else if(2 == queueMode) {
         id = RequestQueue.getInstance().enqueueDown(request);
      } else {
         id = RequestQueue.getInstance().enqueueIdle(request);
      }

      AppLogger.log(3, "INFOR", new StringBuffer().append("HttpConnect -> ManageCenter(idle): type=").append(type).append(",id=").append(id).toString());
      // The key is the type number as a string, matching the String.valueOf lookups in onResult.
      this.pendingRequests.put(type.substring(0), id);
   }

   /**
    * Starts an unsubscribe with count 0. WML and malformed replies re-enter
    * requestUnsubscribeWithTimes with the count carried forward.
    */
   public final void requestUnsubscribe() {
      this.requestUnsubscribeWithTimes(0);
   }

   /**
    * Starts the ad request (type 2) with count 0. A code 0 reply replaces the hot-site list.
    */
   public final void requestAdNow() {
      this.requestAd(0);
   }

   /**
    * Queues a type-1 log request naming the currently selected section entry. Its reply only
    * clears stateView.logUploadPending.
    */
   public final void uploadLog() {
      HttpTransfer conn = new HttpTransfer();
      AppCanvas context = this.appContext;
      String url = "/freewap12/StatAD/upLog.aspx";
      // Needs section and a valid selectedPos. Nothing here catches an exception from a bad
      // index.
      url = new StringBuffer().append(url).append("?SEQUE=").append(context.screenConfig.channel).append("&cop=").append(context.screenConfig.operator).append("&id=").append(context.section.entries[context.selectedPos].id).toString();
      // Unlike the other builders, channel is appended here without the null check, so a null
      // channel is sent as the text null.
      if(useGateway == 1) {
         conn.setOnlineHost("portal.example");
         url = new StringBuffer().append("http://10.0.0.172:80").append(url).toString();
         conn.headerMode = 2;
      } else {
         url = new StringBuffer().append("http://portal.example").append(url).toString();
         conn.headerMode = 1;
      }

      conn.setUrl(url);
      QueuedRequest request = new QueuedRequest();
      String type = String.valueOf(1);
      request.setAttribute("http_type", type);
      request.setAttribute("http_times", String.valueOf(0));
      request.callback = this;
      request.addUnique(conn);
      // Queued with enqueueIdle, like the other uploads.
      String id = RequestQueue.getInstance().enqueueIdle(request);
      AppLogger.log(3, "INFOR", new StringBuffer().append("HttpConnect -> ManageCenter(idle): type=").append(type).append(",id=").append(id).toString());
      this.pendingRequests.put(type.substring(0), id);
   }

   /**
    * Posts a non-blank message as a UTF-8 body (type 10). A null or blank message queues nothing,
    * and the reply reaches the default branch of onResult.
    */
   public final void sendUserMessage(String message) {
      if(message != null && message.trim().length() > 0) {
         HttpTransfer conn = new HttpTransfer();
         AppConfig config = this.appContext.screenConfig;
         String url = "/freewap12/freewap/upUserMessage.aspx";
         url = new StringBuffer().append(url).append("?SEQUE=").toString();
         if(config.channel != null && !config.channel.equals("null") && !config.channel.equals("")) {
            url = new StringBuffer().append(url).append(config.channel).toString();
         }

         if(useGateway == 1) {
            conn.setOnlineHost("portal.example");
            url = new StringBuffer().append("http://10.0.0.172:80").append(url).toString();
            conn.headerMode = 2;
         } else {
            url = new StringBuffer().append("http://portal.example").append(url).toString();
            conn.headerMode = 1;
         }

         try {
            // If UTF-8 were unsupported, the body would stay unset and the request would still be
            // queued.
            conn.requestBody = message.getBytes("utf-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }

         // ioMode 1 is set on both requests here that carry a body: this one and the log upload.
         conn.ioMode = 1;
         conn.setUrl(url);
         QueuedRequest request = new QueuedRequest();
         String type = String.valueOf(10);
         request.setAttribute("http_type", type);
         request.setAttribute("http_times", String.valueOf(0));
         request.callback = this;
         request.addUnique(conn);
         String id = RequestQueue.getInstance().enqueueIdle(request);
         AppLogger.log(3, "INFOR", new StringBuffer().append("HttpConnect -> ManageCenter(idle): type=").append(type).append(",id=").append(id).toString());
         this.pendingRequests.put(type.substring(0), id);
      }

   }

   /**
    * Swaps the collector's log for a new buffer, keeping the old one in pending, and uploads the
    * old text as type 4 only if it is not blank. The swap happens even when nothing is sent.
    */
   private void flushStatBuffer() {
      StatCollector collector = this.appContext.statCollector;
      collector.pending = collector.log;
      collector.log = new StringBuffer();
      String logText;
      if((logText = collector.pending.toString()) != null && logText.trim().length() > 0) {
         HttpTransfer conn = new HttpTransfer();
         AppConfig config = this.appContext.screenConfig;
         String url = "/freewap12/freewap/UpLog.aspx";
         url = new StringBuffer().append(url).append("?SEQUE=").toString();
         if(config.channel != null && !config.channel.equals("null") && !config.channel.equals("")) {
            url = new StringBuffer().append(url).append(config.channel).toString();
         }

         url = new StringBuffer().append(url).append("&cop=").append(config.operator).toString();
         url = new StringBuffer().append(url).append("&platform=").append(config.platform).toString();
         url = new StringBuffer().append(url).append("&ua=").append(config.userAgent).toString();
         url = new StringBuffer().append(url).append("&provider=").append(config.provider).toString();
         if(useGateway == 1) {
            conn.setOnlineHost("portal.example");
            url = new StringBuffer().append("http://10.0.0.172:80").append(url).toString();
            conn.headerMode = 2;
         } else {
            url = new StringBuffer().append("http://portal.example").append(url).toString();
            conn.headerMode = 1;
         }

         // getBytes() uses the platform default encoding, unlike the UTF-8 user message.
         conn.requestBody = logText.getBytes();
         conn.ioMode = 1;
         conn.setUrl(url);
         QueuedRequest request = new QueuedRequest();
         String type = String.valueOf(4);
         request.setAttribute("http_type", type);
         request.setAttribute("http_times", String.valueOf(0));
         request.callback = this;
         request.addUnique(conn);
         String id = RequestQueue.getInstance().enqueueIdle(request);
         AppLogger.log(3, "INFOR", new StringBuffer().append("HttpConnect -> ManageCenter(idle): type=").append(type).append(",id=").append(id).toString());
         this.pendingRequests.put(type.substring(0), id);
      }

   }

   /**
    * Starts a fresh image fetch with count 0 for the URL at the head of cachedUrls.
    */
   private void queueItemDownload(String itemId) {
      this.requestItemDownload(itemId, 0);
   }

   /**
    * Builds the start-parameter request (type 8) from device and config values and queues it with
    * enqueueDown. times is read back by onStartParamResponse when deciding retries.
    */
   private void requestStartParam(int times) {
      HttpTransfer conn = new HttpTransfer();
      AppConfig config = this.appContext.screenConfig;
      String url = "/freewap12/freewap/getStartParam.aspx";
      url = new StringBuffer().append(url).append("?mdn=").append(config.mdn).toString();
      url = new StringBuffer().append(url).append("&SEQUE=").toString();
      if(config.channel != null && !config.channel.equals("null") && !config.channel.equals("")) {
         url = new StringBuffer().append(url).append(config.channel).toString();
      }

      url = new StringBuffer().append(url).append("&dw=").append(config.width).toString();
      url = new StringBuffer().append(url).append("&platform=").append(config.platform).toString();
      url = new StringBuffer().append(url).append("&cop=").append(config.operator).toString();
      url = new StringBuffer().append(url).append("&ua=").append(config.userAgent).toString();
      url = new StringBuffer().append(url).append("&provider=").append(config.provider).toString();
      url = new StringBuffer().append(url).append("&v_ppak=").append(config.ppakVersion).toString();
      url = new StringBuffer().append(url).append("&ver=").append(config.version).toString();
      url = new StringBuffer().append(url).append("&Jvmemory=").append(config.jvmMemory).toString();
      // RmsMaxRecSize carries a value only when rmsFlag is 1, and otherwise the key is sent empty.
      // A usable start-parameter reply sets rmsFlag to -1.
      if(config.rmsFlag == 1) {
         url = new StringBuffer().append(url).append("&RmsMaxRecSize=").append(config.maxRecordSizeKb).toString();
      } else {
         url = new StringBuffer().append(url).append("&RmsMaxRecSize=").toString();
      }

      if(useGateway == 1) {
         conn.setOnlineHost("portal.example");
         url = new StringBuffer().append("http://10.0.0.172:80").append(url).toString();
         conn.headerMode = 2;
      } else {
         url = new StringBuffer().append("http://portal.example").append(url).toString();
         conn.headerMode = 1;
      }

      conn.setUrl(url);
      QueuedRequest request = new QueuedRequest();
      String type = String.valueOf(8);
      request.setAttribute("http_type", type);
      request.setAttribute("http_times", String.valueOf(times));
      request.callback = this;
      request.addUnique(conn);
      String id = RequestQueue.getInstance().enqueueDown(request);
      AppLogger.log(3, "INFOR", new StringBuffer().append("HttpConnect -> ManageCenter(down): type=").append(type).append(",id=").append(id).toString());
      this.pendingRequests.put(type.substring(0), id);
   }

   /**
    * Queues a WAP registration (type 9). With location null, the URL comes from baseInfo: the
    * uniwap address with ?id= or the plain address with ?&uid=, each followed by channel. A
    * non-null location, taken from a 302 reply, is used as is, and isUniwap is stored so the reply
    * can fall back to the plain address.
    */
   private void requestRegister(int times, String location, boolean uniwap) {
      String url;
      if(location == null) {
         AppConfig config = this.appContext.screenConfig;
         if(uniwap) {
            url = new StringBuffer().append(config.baseInfo.ucWapAddress).append("?id=").append(config.channel).toString();
         } else {
            url = new StringBuffer().append(config.baseInfo.wapAddress).append("?&uid=").append(config.channel).toString();
         }
      } else {
         url = location;
      }

      // A null or blank address queues nothing.
      if(url != null && url.trim().length() > 0) {
         HttpTransfer conn = new HttpTransfer();
         if(useGateway == 1) {
            // the gateway gets only the path, the original host is passed separately
            int hostStart = url.indexOf("//") + 2;
            // The slash search starts one character past hostStart, so the host must be at least
            // one character long. For a URL with // at index 5 and the next / at index 9, the host
            // is characters 7 and 8 and the gateway URL gets the path from index 9. With no slash
            // after the host, pathStart is -1 and nothing is queued.
            int pathStart = url.indexOf("/", hostStart + 1);
            if(hostStart < 0 || pathStart < 0 || pathStart - hostStart <= 0) {
               return;
            }

            conn.setOnlineHost(url.substring(hostStart, pathStart));
            url = new StringBuffer().append("http://10.0.0.172:80").append(url.substring(pathStart)).toString();
            conn.headerMode = 2;
         } else {
            conn.headerMode = 1;
         }

         conn.setUrl(url);
         QueuedRequest request = new QueuedRequest();
         String type = String.valueOf(9);
         request.setAttribute("http_type", type);
         request.setAttribute("http_times", String.valueOf(times));
         request.setAttribute("isUniwap", String.valueOf(uniwap));
         request.callback = this;
         request.addUnique(conn);
         String id = RequestQueue.getInstance().enqueueDown(request);
         AppLogger.log(3, "INFOR", new StringBuffer().append("HttpConnect -> ManageCenter(down): type=").append(type).append(",id=").append(id).toString());
         this.pendingRequests.put(type.substring(0), id);
      }

   }

   /**
    * Queues an image fetch (type 3) whose item id is the image URL. The id is stored as item_id so
    * the reply saves the picture under that key, and a null or blank id queues nothing.
    */
   private void requestItemDownload(String itemId, int times) {
      String url = itemId;
      if(itemId != null && url.trim().length() > 0) {
         HttpTransfer conn = new HttpTransfer();
         if(useGateway == 1) {
            // the gateway gets only the path, the original host is passed separately
            int hostStart = url.indexOf("//") + 2;
            int pathStart = url.indexOf("/", hostStart + 1);
            // Same host and path split as in requestRegister. An address with no path after the
            // host returns without queuing.
            if(hostStart < 0 || pathStart < 0 || pathStart - hostStart <= 0) {
               return;
            }

            conn.setOnlineHost(url.substring(hostStart, pathStart));
            url = new StringBuffer().append("http://10.0.0.172:80").append(url.substring(pathStart)).toString();
            conn.headerMode = 2;
         } else {
            conn.headerMode = 1;
         }

         conn.setUrl(url);
         QueuedRequest request = new QueuedRequest();
         String type = String.valueOf(3);
         request.setAttribute("http_type", type);
         request.setAttribute("http_times", String.valueOf(times));
         request.setAttribute("item_id", itemId);
         request.callback = this;
         request.addUnique(conn);
         String id = RequestQueue.getInstance().enqueueDown(request);
         AppLogger.log(3, "INFOR", new StringBuffer().append("HttpConnect -> ManageCenter(down): type=").append(type).append(",id=").append(id).toString());
         this.pendingRequests.put(type.substring(0), id);
      }

   }

   /**
    * Queues the paper-info request (type 5) with a URL from StatCollector.buildUrl. It cancels the
    * previous type-5 request first, so only one is outstanding.
    */
   private void requestPaperUrl(int times) {
      HttpTransfer conn = new HttpTransfer();
      String url = StatCollector.buildUrl(this.appContext.screenConfig, "/freewap12/freewap/GetPaper.aspx");
      if(useGateway == 1) {
         conn.setOnlineHost("portal.example");
         url = new StringBuffer().append("http://10.0.0.172:80").append(url).toString();
         conn.headerMode = 2;
      } else {
         url = new StringBuffer().append("http://portal.example").append(url).toString();
         conn.headerMode = 1;
      }

      conn.setUrl(url);
      QueuedRequest request = new QueuedRequest();
      String type = String.valueOf(5);
      request.setAttribute("http_type", type);
      request.setAttribute("http_times", String.valueOf(times));
      request.callback = this;
      request.addUnique(conn);

      try {
         // Cancel errors are ignored so the new request is still queued. On the first call the
         // looked-up id is null.
         RequestQueue.getInstance().cancel((String)this.pendingRequests.get(type));
      } catch (Exception e) {
         ;
      }

      // enqueueForceDown with true is used only here and for subscribe queueMode 4.
      String id = RequestQueue.getInstance().enqueueForceDown(request, true);
      AppLogger.log(3, "INFOR", new StringBuffer().append("HttpConnect -> ManageCenter(forceDown,true): type=").append(type).append(",id=").append(id).toString());
      this.pendingRequests.put(type.substring(0), id);
   }

   /**
    * Builds the unsubscribe request (type 7) with the selected item's feeType. times is increased
    * by onResult on malformed replies, which stop after three retries.
    */
   private void requestUnsubscribeWithTimes(int times) {
      HttpTransfer conn = new HttpTransfer();
      AppCanvas context = this.appContext;
      String url = "/freewap12/freewap/UnsubPaper.aspx";
      url = new StringBuffer().append(url).append("?platform=").append(context.screenConfig.platform).toString();
      url = new StringBuffer().append(url).append("&cop=").append(context.screenConfig.operator).toString();
      // provider comes from screenConfig here, whereas subscribe sends selectedItem.paperProvider.
      url = new StringBuffer().append(url).append("&provider=").append(context.screenConfig.provider).toString();
      url = new StringBuffer().append(url).append("&SEQUE=").toString();
      if(context.screenConfig.channel != null && !context.screenConfig.channel.equals("null") && !context.screenConfig.channel.equals("")) {
         url = new StringBuffer().append(url).append(context.screenConfig.channel).toString();
      }

      url = new StringBuffer().append(url).append("&item_id=").append(context.screenConfig.paperKey).toString();
      url = new StringBuffer().append(url).append("&feeType=").append(context.stateView.selectedItem.feeType).toString();
      String fullUrl;
      if(useGateway == 1) {
         conn.setOnlineHost("portal.example");
         fullUrl = new StringBuffer().append("http://10.0.0.172:80").append(url).toString();
         conn.headerMode = 2;
      } else {
         fullUrl = new StringBuffer().append("http://portal.example").append(url).toString();
         conn.headerMode = 1;
      }

      conn.setUrl(fullUrl);
      QueuedRequest request = new QueuedRequest();
      String type = String.valueOf(7);
      request.setAttribute("http_type", type);
      request.setAttribute("http_times", String.valueOf(times));
      request.callback = this;
      request.addUnique(conn);
      String id = RequestQueue.getInstance().enqueueDown(request);
      AppLogger.log(3, "INFOR", new StringBuffer().append("HttpConnect -> ManageCenter(down): type=").append(type).append(",id=").append(id).toString());
      this.pendingRequests.put(type.substring(0), id);
   }

   /**
    * Queues the ad request (type 2) with only the operator in the query. times counts retries for
    * malformed replies.
    */
   private void requestAd(int times) {
      HttpTransfer conn = new HttpTransfer();
      String url = new StringBuffer().append("/freewap12/StatAD/getAD.aspx").append("?cop=").append(this.appContext.screenConfig.operator).toString();
      if(useGateway == 1) {
         conn.setOnlineHost("portal.example");
         url = new StringBuffer().append("http://10.0.0.172:80").append(url).toString();
         conn.headerMode = 2;
      } else {
         url = new StringBuffer().append("http://portal.example").append(url).toString();
         conn.headerMode = 1;
      }

      conn.setUrl(url);
      QueuedRequest request = new QueuedRequest();
      String type = String.valueOf(2);
      request.setAttribute("http_type", type);
      request.setAttribute("http_times", String.valueOf(times));
      request.callback = this;
      request.addUnique(conn);
      String id = RequestQueue.getInstance().enqueueDown(request);
      AppLogger.log(3, "INFOR", new StringBuffer().append("HttpConnect -> ManageCenter(down): type=").append(type).append(",id=").append(id).toString());
      this.pendingRequests.put(type.substring(0), id);
   }

   /**
    * Handles the start-parameter reply. A stale reply, a WML page or a retry returns early.
    * Otherwise, even after a failure or a caught exception, the next app state is chosen, any
    * update notice is raised, and registration and image downloads may start.
    */
   private void onStartParamResponse(String requestId, boolean success, QueuedRequest request) {
      String resVer = null;
      String updateUrl = null;
      String updateInfo = null;
      String resConfig = null;
      boolean downloadImages = true;

      parse: {
         try {
            if(requestId != this.pendingRequests.get(String.valueOf(8))) {
               return;
            }

            HttpTransfer conn = (HttpTransfer)request.items.elementAt(0);
            // A failure on a cancelled transfer suppresses image downloads. Other failures still
            // allow them.
            if(!success && conn.cancelled) {
               downloadImages = false;
            }

            if(success) {
               int times = Integer.parseInt((String)request.getAttribute("http_times"));
               String contentType = conn.getHeader("Content-type");
               if(null != contentType && contentType.indexOf("wap.wml") != -1) {
                  this.requestStartParam(times);
                  return;
               }

               // Once a usable reply arrives, rmsFlag becomes -1 and the user config is saved,
               // with a null channel stored as empty.
               this.appContext.screenConfig.rmsFlag = -1;
               LocalStorage storage = new LocalStorage();
               if(null == this.appContext.screenConfig.channel) {
                  this.appContext.screenConfig.channel = "";
               }

               storage.saveUser(this.appContext.screenConfig);
               String body = new String(conn.responseBody, "utf-8");
               conn.responseBody = null;
               resVer = StreamUtil.getParam(body, "res_ver");
               resConfig = StreamUtil.getParam(body, "res_config");
               // res_ver 0 means no update. Values 1 and 2 read url and info, and any other value
               // retries up to three times before falling through to the config parsing. A missing
               // res_ver throws and skips straight to the state change.
               if(!resVer.equals("0")) {
                  if(resVer.equals("1")) {
                     updateUrl = StreamUtil.getParam(body, "url");
                     StreamUtil.getParam(body, "ver");
                     updateInfo = StreamUtil.getParam(body, "info");
                  } else {
                     if(resVer.equals("2")) {
                        updateUrl = StreamUtil.getParam(body, "url");
                        StreamUtil.getParam(body, "ver");
                        updateInfo = StreamUtil.getParam(body, "info");
                        // Leaves the try block, so with res_ver 2 no config is parsed, but
                        // resConfig was already read and still controls the commit below.
                        break parse;
                     }

                     if(++times < 4) {
                        this.requestStartParam(times);
                        return;
                     }
                  }
               }

               // config and ppak are searched only after the first res_config, so same-named keys
               // earlier in the body are not picked up.
               String configPart = body.substring(body.indexOf("res_config") + "res_config".length());
               String userConfig = StreamUtil.getParam(configPart, "config");
               if(userConfig != null && userConfig.trim().length() > 0 && !userConfig.equals("null")) {
                  AppLogger.log(3, "INFOR", new StringBuffer().append("http config = ").append(userConfig).toString());
                  this.appContext.storage.saveConfig(userConfig);
                  this.appContext.configParser.parseUserConfig(userConfig);
               }

               if(!resConfig.equals("0")) {
                  String ppak;
                  // parser.packageInfo is pointed at newItems before parsePackageConfig runs, and
                  // the commit below reads newItems.
                  if(resConfig.equals("1") && (ppak = StreamUtil.getParam(configPart, "ppak")) != null && ppak.trim().length() > 0 && !ppak.equals("null")) {
                     ConfigParser parser = this.appContext.configParser;
                     parser.packageInfo = parser.appCanvas.newItems;
                     parser.parsePackageConfig(ppak);
                  }

                  this.appContext.repaint();
                  // A maxRecordSizeKb of -1 starts a background RmsSizeProbe thread that is given
                  // this handler.
                  if(this.appContext.screenConfig.maxRecordSizeKb == -1) {
                     new Thread(new RmsSizeProbe(this)).start();
                  }
               }
            }
         } catch (Exception e) {
            ;
         }
      }

      // Only res_config "1" commits the parsed items. Resources are saved and deletedItems is
      // cleared before the index is serialized and data is switched.
      if(null != resConfig && resConfig.equals("1")) {
         this.appContext.removeDeletedItems(this.appContext.newItems);
         this.appContext.updateItems(this.appContext.newItems);
         this.appContext.storage.deletePics(this.appContext.deletedItems);
         this.appContext.deletedItems = null;
         this.appContext.setLatestItems(this.appContext.itemsToKeep);
         String itemIndex = new XmlPacketBuilder().toXml(this.appContext.newItems);
         this.appContext.data = null;
         this.appContext.data = this.appContext.newItems;
         this.appContext.storage.savePpak(itemIndex);
         // With no subscriptions the statistics screen is 2 and the state is 6, otherwise screen 3
         // and state 8. The else branch below makes the same choice without the commit.
         if(this.appContext.screenConfig.subscriptions.count == 0) {
            this.appContext.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            this.appContext.statCollector.stat.screen = "2";
            this.appContext.setAppState((byte)6);
         } else {
            this.appContext.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            this.appContext.statCollector.stat.screen = "3";
            this.appContext.setAppState((byte)8);
         }

         this.appContext.back();
      } else {
         if(this.appContext.screenConfig.subscriptions.count == 0) {
            this.appContext.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            this.appContext.statCollector.stat.screen = "2";
            this.appContext.setAppState((byte)6);
         } else {
            this.appContext.statCollector.stat.timestamp = TimeUtils.currentTimestamp();
            this.appContext.statCollector.stat.screen = "3";
            this.appContext.setAppState((byte)8);
         }

         this.appContext.back();
      }

      // An update notice is raised only for res_ver 1 or 2, after the state switch.
      if(null != resVer && (resVer.equals("1") || resVer.equals("2"))) {
         this.appContext.onStatusChanged(Integer.parseInt(resVer), updateInfo, updateUrl);
      }

      // Registration starts with the uniwap address, and onRegisterResponse falls back to the
      // plain address.
      if(this.appContext.isNeedWapRegister()) {
         this.requestRegister(0, null, true);
      }

      if(this.appContext.cachedUrls != null) {
         this.appContext.preloadImages();
      }

      // cachedUrls is reduced to the URLs missing from imageIdMap, and the first of them is
      // fetched, continuing the chain in case 3 of onResult. With three URLs of which the second
      // is indexed, the first and third remain and the first is fetched. With none missing, the
      // statistics log is uploaded at once.
      if(this.appContext.cachedUrls.size() > 0 && downloadImages) {
         Vector missing = new Vector();

         for(int i = 0; i < this.appContext.cachedUrls.size(); ++i) {
            if(!this.appContext.imageIdMap.containsKey(this.appContext.cachedUrls.elementAt(i))) {
               missing.addElement(this.appContext.cachedUrls.elementAt(i));
            }
         }

         if(missing.size() > 0) {
            this.appContext.cachedUrls.removeAllElements();
            this.appContext.cachedUrls = missing;
            this.requestItemDownload((String)this.appContext.cachedUrls.elementAt(0), 0);
         } else {
            this.flushStatBuffer();
         }
      }

      System.gc();
   }

   /**
    * Handles type-9 replies for the newest registration only. A failed uniwap attempt retries with
    * the plain address, and a failed plain attempt stops.
    */
   private void onRegisterResponse(String requestId, boolean success, QueuedRequest request) {
      try {
         if(requestId != this.pendingRequests.get(String.valueOf(9))) {
            return;
         }

         HttpTransfer conn = (HttpTransfer)request.items.elementAt(0);
         if(!success) {
            if("true".equals(request.getAttribute("isUniwap"))) {
               this.requestRegister(0, null, false);
            }
         } else {
            int responseCode;
            // responseCode carries the HTTP status. Only 200 and 302 are handled.
            if((responseCode = conn.responseCode) == HttpConnection.HTTP_OK) {
               String contentType = conn.getHeader("Content-type");
               // A WML page repeats the same address kind with the same count.
               if(null != contentType && contentType.indexOf("wap.wml") != -1) {
                  this.requestRegister(Integer.parseInt((String)request.getAttribute("http_times")), null, "true".equals(request.getAttribute("isUniwap")));
                  return;
               }

               String body = new String(conn.responseBody, "utf-8");
               conn.responseBody = null;
               boolean uniwap = "true".equals(request.getAttribute("isUniwap"));
               // A body of exactly 0 from the uniwap address also triggers the plain-address
               // fallback. Any other body is only logged.
               if(body.equals("0") && uniwap) {
                  this.requestRegister(0, null, false);
               }

               AppLogger.log(3, "INFOR", new StringBuffer().append("enter resRegister, res is : ").append(body).toString());
            } else if(responseCode == HttpConnection.HTTP_MOVED_TEMP) {
               String location;
               if((location = conn.getHeader("Location")) != null) {
                  this.requestRegister(Integer.parseInt((String)request.getAttribute("http_times")), location, "true".equals(request.getAttribute("isUniwap")));
                  return;
               }

               AppLogger.log(3, "ERROR", "enter resRegister for HTTP_MOVED_TEMP, location is null");
            }
         }
      } catch (Exception e) {
         ;
      }

      System.gc();
   }

   /**
    * Handles the newest ad reply, whose body holds result=code; followed by site data after the
    * next '='. Only code 0 replaces the hot-site list and repaints the current screen.
    */
   private void onAdResponse(String requestId, boolean success, QueuedRequest request) {
      String adData = null;

      try {
         if(requestId != this.pendingRequests.get(String.valueOf(2))) {
            return;
         }

         HttpTransfer conn = (HttpTransfer)request.items.elementAt(0);
         if(success) {
            int times = Integer.parseInt((String)request.getAttribute("http_times"));
            String contentType = conn.getHeader("Content-type");
            if(null != contentType && contentType.indexOf("wap.wml") != -1) {
               this.requestAd(times);
               return;
            }

            String body = new String(conn.responseBody, "utf-8");
            conn.responseBody = null;
            // A body without result=, or a blank one, is retried up to three times. Failed
            // transfers are not retried.
            if(body.indexOf("result=") != -1 && body.trim().length() != 0) {
               int resultEnd = body.length();
               String result;
               if(body.length() > 1) {
                  // For result=0;data=X, resultStart is 7 and resultEnd is 8 at the ';', so result
                  // is 0, and adData is everything after the '=' found from index 8, here X.
                  // Without a ';', resultEnd is -1 and substring throws, which ends the handler.
                  int resultStart = body.indexOf("=") + 1;
                  resultEnd = body.indexOf(";", resultStart);
                  result = body.substring(resultStart, resultEnd);
               } else {
                  result = body;
               }

               AppLogger.log(3, "INFOR", new StringBuffer().append("get AD result:  ").append(result).toString());
               // Only 0 replaces the current websites; -1 and any other code keep them.
               if(!result.equals("-1")) {
                  if(result.equals("0")) {
                     adData = body.substring(body.indexOf("=", resultEnd) + 1);
                  }
                  // A code other than 0 or -1 leaves adData null and returns.
                  if(null == adData) {
                     return;
                  }

                  ConfigParser parser = this.appContext.configParser;
                  String websiteConfig = adData;
                  // A new HotSiteList replaces the canvas section and becomes the parser's target
                  // before parsing.
                  parser.appCanvas.section = new HotSiteList();
                  parser.websites = parser.appCanvas.section;
                  // If the second character is '<', the first character is dropped so parsing
                  // starts at the markup. A one-character adData throws here.
                  if(websiteConfig.charAt(1) == '<') {
                     websiteConfig = websiteConfig.substring(1);
                  }

                  parser.parseWebsiteConfig(websiteConfig);
                  ((HotSitesCanvas)this.appContext.midlet.display.getCurrent()).repaint();
               }
            } else if(++times < 4) {
               this.requestAd(times);
               return;
            }
         }
      } catch (Exception e) {
         ;
      }

      System.gc();
   }

   /**
    * Clears logUploadPending for the newest type-1 reply whether it succeeded or not, and ignores
    * older replies.
    */
   private void onLogResponse(String requestId, boolean success, QueuedRequest request) {
      if(requestId != this.pendingRequests.get(String.valueOf(1))) {
         return;
      }

      if(!success) {
         request.items.elementAt(0);
      }

      this.appContext.stateView.logUploadPending = false;
      System.gc();
   }

   /**
    * Package-level access to the context for helpers such as RmsSizeProbe, which gets this
    * handler.
    */
   static AppCanvas getAppContext(HttpTaskHandler handler) {
      return handler.appContext;
   }
}

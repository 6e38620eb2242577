package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runs one QueuedRequest at a time: downloads each of its HttpTransfer items, then either
 * reports the outcome through callback.onResult or pushes the store back onto its stack.
 */
public final class ResourceDownloader {
  private boolean running;
  private int priority;
  private boolean cancelled;
  private String requestId;
  private int retryCount;
  private int responseCode;
  private HttpConnection connection;
  private InputStream inputStream;
  private OutputStream outputStream;

  static {
    String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
  }

  /**
   * Stops processQueue from starting further items and releases all I/O. Each close failure is
   * ignored, and the field is nulled either way, so calling this twice is harmless.
   */
  public final void close()
  {
    this.running = false;

    if (null != this.connection) {
      try {
        this.connection.close();
      } catch (Exception e) {
      } finally {
        this.connection = null;
      }
    }

    if (null != this.inputStream) {
      try {
        this.inputStream.close();
      } catch (Exception e) {
      } finally {
        this.inputStream = null;
      }
    }

    if (null != this.outputStream)
      try {
        this.outputStream.close();
      } catch (Exception e) {
      } finally {
        this.outputStream = null;
      }
  }

  /**
   * Matches by reference (==), so only the same String instance that processQueue copied from
   * store.requestId matches. An equal but separate string returns false. The cancelled flag holds
   * for the running store only: processQueue clears it as it takes the next one.
   */
  public final boolean cancel(String id)
  {
    if (id == this.requestId) {
      this.cancelled = true;

      if (null != this.connection) {
        try {
          this.connection.close();
        } catch (Exception e) {
        } finally {
          this.connection = null;
        }
      }

      if (null != this.inputStream) {
        try {
          this.inputStream.close();
        } catch (Exception e) {
        } finally {
          this.inputStream = null;
        }
      }

      if (null != this.outputStream)
        try {
          this.outputStream.close();
        } catch (Exception e) {
        } finally {
          this.outputStream = null;
        }
      return true;
    }
    return false;
  }

  /**
   * Acts only while priority is 1 or 2. It mirrors store.priority during a run and is set back to 1
   * afterwards, so a priority 3 store cannot be aborted here.
   */
  public final boolean abort()
  {
    if ((1 == this.priority) || (2 == this.priority))
    {
      this.running = false;

      if (null != this.connection) {
        try {
          this.connection.close();
        } catch (Exception e) {
        } finally {
          this.connection = null;
        }
      }

      if (null != this.inputStream) {
        try {
          this.inputStream.close();
        } catch (Exception e) {
        } finally {
          this.inputStream = null;
        }
      }

      if (null != this.outputStream)
        try {
          this.outputStream.close();
        } catch (Exception e) {
        } finally {
          this.outputStream = null;
        }
      return true;
    }
    return false;
  }

  /**
   * Stacks are tried in priority order: forceDownStack, then downStack, then idleStack. A pop that
   * throws is treated as an empty stack and the next one is tried.
   */
  public final void processQueue()
  {
    Object next;
    try {
      next = RequestQueue.getInstance().forceDownStack.pop();
    } catch (Exception e) {
      next = null;
    }
    try {
      if (null == next) {
        next = RequestQueue.getInstance().downStack.pop();
      }
    } catch (Exception e) {
      next = null;
    }
    try {
      if (null == next) {
        next = RequestQueue.getInstance().idleStack.pop();
      }
    } catch (Exception e) {
      next = null;
    }
    if (null == next) {
      return;
    }
    QueuedRequest store = (QueuedRequest)next;
    // These two fields are what cancel and abort match against while this store is running.
    this.cancelled = false;
    this.requestId = store.requestId;
    this.priority = store.priority;
    int count = store.items.size();

    // Items whose done is already true are skipped. This lets a requeued store resume with
    // only its failed items.
    for (int i = 0; (this.running) && (!this.cancelled) && (i < count); i++) {
      HttpTransfer networkConfig = (HttpTransfer)store.items.elementAt(i);
      if (!networkConfig.done) {
        networkConfig.done = downloadResource(networkConfig);
      }
      try
      {
        Thread.sleep(10L);
      }
      catch (InterruptedException e)
      {
      }
    }

    // Reset so cancel and abort no longer match the finished store.
    this.requestId = "";
    this.priority = 1;
    // allDone means every item succeeded. allCancelled means every failed item was cancelled.
    boolean allDone = true;
    boolean allCancelled = true;
    for (int i = 0; i < count; i++) {
      HttpTransfer networkConfig = (HttpTransfer)store.items.elementAt(i);
      if (!networkConfig.done) {
        allDone = false;

        if (!networkConfig.cancelled)
          allCancelled = false;
      }
    }

    // A cancelled store is never requeued. If some item failed without being cancelled, no
    // callback is made at all.
    if (this.cancelled) {
      if (allDone)
        try {
          store.callback.onResult(store.requestId, true, store);
          return;
        } catch (Exception e) {
          return;
        }
      if (allCancelled) {
        try {
          store.callback.onResult(store.requestId, false, store);
        } catch (Exception e) {
          return;
        }
      }
      return;
    }

    // An attempt is counted only when the pass was not stopped through close or abort.
    if (this.running) {
      store.attempts += 1;
    }

    if (allDone)
      try {
        store.callback.onResult(store.requestId, true, store);
        return;
      } catch (Exception e) {
        return;
      }
    if (allCancelled) {
      try {
        store.callback.onResult(store.requestId, false, store);
      } catch (Exception e) {
        return;
      }
      return;
    }
    // Three counted passes end the retries. For example, attempts reaches 3 after the third
    // incomplete pass, and failure is reported.
    if (store.attempts >= 3) {
      try {
        store.callback.onResult(store.requestId, false, store);
      } catch (Exception e) {
        return;
      }
      return;
    }

    // A store whose priority is not 1, 2 or 3 is dropped with no callback.
    if (3 == store.priority)
      RequestQueue.getInstance().forceDownStack.push(store);
    else if (2 == store.priority)
      RequestQueue.getInstance().downStack.push(store);
    else if (1 == store.priority)
      RequestQueue.getInstance().idleStack.push(store);
  }

  public ResourceDownloader()
  {
    this.running = true;
    this.priority = 1;
    this.cancelled = false;
    this.requestId = "";
    this.responseCode = 0;
    this.connection = null;
    this.inputStream = null;
    this.outputStream = null; }

  /**
   * Returns true on a 200 response (mode 1 after sending the body; modes 2 and 3 after reading a
   * body) or on a 302 with its Location stored.
   */
  private boolean downloadResource(HttpTransfer networkConfig) {
    boolean ok = false;
    AppLogger.log(6, "INFOR", new StringBuffer().append("in resDown, freeMemory is : ").append(Runtime.getRuntime().freeMemory()/1024).toString());

    if (null != this.inputStream) {
      try {
        this.inputStream.close();
        AppCanvas.sampleFreeMemory();
      }
      catch (Exception e)
      {
      }
      finally {
        this.inputStream = null;
      }
    }

    if (null != this.outputStream) {
      try {
        this.outputStream.close();
        AppCanvas.sampleFreeMemory();
      }
      catch (Exception e)
      {
      }
      finally {
        this.outputStream = null;
      }
    }

    if (null != this.connection) {
      try {
        this.connection.close();
      }
      catch (Exception e)
      {
      }
      finally {
        this.connection = null;
      }
    }

    // The loop requires retryCount <= 1, so any increment ends the attempts.
    this.retryCount = 1;

    String url = networkConfig.getUrl();
    AppCanvas.sampleFreeMemory();
    if ((null == url) || (0 == url.trim().length())) {
      return false;
    }
    String requestUrl = networkConfig.getUrl().trim().substring(0);
    AppCanvas.sampleFreeMemory();
    if (!requestUrl.substring(0).toUpperCase().startsWith("HTTP")) {
      int i = requestUrl.substring(0).toUpperCase().indexOf("HTTP");
      AppCanvas.sampleFreeMemory();
      if (i < 0) {
        return false;
      }
      requestUrl = requestUrl.substring(i);
      AppCanvas.sampleFreeMemory();
    }

    // every "break" below ends the download attempts; falling through retries after a short pause
    while ((!networkConfig.isCancelled()) && (this.running) && (!this.cancelled) && (this.retryCount <= 1))
    {
      try { this.connection = ((HttpConnection)Connector.open(requestUrl));
        AppCanvas.sampleFreeMemory();
        // getHeaderMode picks header handling: 2 adds the X-Online-Host and related headers, 1
        // sends none, and any other value gives up.
        if (2 == networkConfig.getHeaderMode())
        {
          String host = networkConfig.getOnlineHost();

          if (null == host) {
            int startNameIndex = requestUrl.indexOf("//") + 2;
            int endNameIndex = requestUrl.indexOf("/", startNameIndex + 1);
            if ((startNameIndex < 0) || (endNameIndex < 0) || (endNameIndex - startNameIndex <= 0)) {
              break;
            }
            host = requestUrl.substring(startNameIndex, endNameIndex);
            AppCanvas.sampleFreeMemory();
          }

          this.connection.setRequestProperty("X-Online-Host", host);
          AppCanvas.sampleFreeMemory();
          this.connection.setRequestProperty("Accept", "*/*");
          AppCanvas.sampleFreeMemory();
          this.connection.setRequestProperty("GET", "/online-app/StartServlet HTTP/1.1");
          AppCanvas.sampleFreeMemory();
          this.connection.setRequestMethod("GET");
          AppCanvas.sampleFreeMemory();
        }
        else if (1 != networkConfig.getHeaderMode()) {
          break;
        }
        // getIoMode picks the mode: 1 sends the body only, 2 reads only, 3 sends and then reads.
        // Any other value gives up.
        if ((1 != networkConfig.getIoMode()) && (2 != networkConfig.getIoMode()) && (3 != networkConfig.getIoMode()))
        {
          break;
        }
        if ((1 == networkConfig.getIoMode()) || (3 == networkConfig.getIoMode()))
        {
          this.outputStream = this.connection.openOutputStream();
          AppCanvas.sampleFreeMemory();
          if (null == this.outputStream) {
            break;
          }
          this.outputStream.write(networkConfig.getRequestBody());
          AppCanvas.sampleFreeMemory();
          this.outputStream.flush();
          AppCanvas.sampleFreeMemory();
          this.responseCode = connection.getResponseCode();
          AppCanvas.sampleFreeMemory();
          if (HttpConnection.HTTP_OK != this.responseCode)
            break;
          if (1 == networkConfig.getIoMode()) {
            ok = true;
            break;
          }
        }

        if ((2 == networkConfig.getIoMode()) || (3 == networkConfig.getIoMode()))
        {
          // In mode 3 the response code was already read after the body was sent.
          if (2 == networkConfig.getIoMode()) {
            this.responseCode = connection.getResponseCode();
          }
          AppCanvas.sampleFreeMemory();

          networkConfig.setResponseCode(this.responseCode);

          if (HttpConnection.HTTP_OK != this.responseCode)
          {
            // A redirect counts as success. The lowercase header name is tried when the first
            // lookup returns null.
            if (HttpConnection.HTTP_MOVED_TEMP == this.responseCode) {
              String location = connection.getHeaderField("Location");
              if (location == null) {
                location = connection.getHeaderField("location");
              }
              networkConfig.setHeader("Location", location);
              ok = true;
            }
            break;
          } else {
            networkConfig.setHeader("Content-type", this.connection.getHeaderField("Content-type"));
            AppCanvas.sampleFreeMemory();

            this.inputStream = this.connection.openInputStream();
            AppCanvas.sampleFreeMemory();
            if (null == this.inputStream) {
              break;
            }
            // The larger of the two lengths is used. When both are unknown (-1), the body is read
            // to the end of the stream.
            int size = (int)connection.getLength();
            AppCanvas.sampleFreeMemory();
            int contentLen = connection.getHeaderFieldInt("Content-Length", -1);
            AppCanvas.sampleFreeMemory();

            if (contentLen > size) {
              size = contentLen;
            }
            if (size < 0) {
              size = Integer.MAX_VALUE;
            }

            AppCanvas.sampleFreeMemory();
            byte[] des = readBytes(this.inputStream, size);
            AppCanvas.sampleFreeMemory();

            if (null != des) {
              networkConfig.setResponseBody(des);
              AppCanvas.sampleFreeMemory();
              ok = true;
              break;
            } else {
              this.retryCount++;
            }
          }
        }
        // Mode 3 always ends after one pass, whatever the outcome.
        if (3 == networkConfig.getIoMode()) {
          break;
        }
        AppCanvas.sampleFreeMemory();
      }
      catch (SecurityException securityException) {
        // Marking the config cancelled lets processQueue treat it as a cancelled failure rather
        // than a retryable one.
        networkConfig.cancel();
        break;
      }
      catch (Exception e)
      {
        this.retryCount++;
      }
      finally
      {
        // Everything is released after every pass, so the next pass or item starts with no open
        // connection.
        if (null != this.inputStream) {
          try {
            this.inputStream.close();
          } catch (Exception e) {
          } finally {
            this.inputStream = null;
          }
        }

        if (null != this.outputStream) {
          try {
            this.outputStream.close();
          } catch (Exception e) {
          } finally {
            this.outputStream = null;
          }
        }
        if (null != this.connection) {
          try {
            this.connection.close();
          } catch (Exception e) {
          } finally {
            this.connection = null;
          }
        }
      }try
      {
        Thread.sleep(10L);
        AppCanvas.sampleFreeMemory();
      } catch (Exception e) { }
    }
    AppLogger.log(6, "INFOR", new StringBuffer().append("exit resDown, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024).toString());

    return ok;
  }

  /**
   * Reads at most len bytes in chunks of up to 1024. For example, len 2500 reads 1024, 1024 and
   * then 452. A short stream returns what arrived, a mid-read exception null. A len of 0 or less
   * returns null.
   */
  private static byte[] readBytes(InputStream is, int len)
  {
    AppLogger.log(6, "INFOR", new StringBuffer().append("in getDataByte, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024).append("; length is : ").append(len).toString());

    byte[] des = null;
    ByteArrayOutputStream out = null;
    try {
      if (len > 0) {
        int acc = 0;
        out = new ByteArrayOutputStream();
        byte[] buf = new byte[Math.min(len, 1024)];
        int ret = 0;
        while (acc < len) {
          ret = is.read(buf, 0, Math.min(buf.length, len - acc));
          if (ret == -1) {
            break;
          }
          out.write(buf, 0, ret);
          acc += ret;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      out = null;
    }
    if (null != out) {
      des = out.toByteArray();
    }
    AppLogger.log(6, "INFOR", new StringBuffer().append("exit getDataByte, freeMemory is : ").append(Runtime.getRuntime().freeMemory() / 1024).append("; des.length is : ").append(null == des ? 0 : des.length).toString());

    return des;
  }
}

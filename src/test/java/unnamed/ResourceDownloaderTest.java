/*
 * Tests ResourceDownloader.processQueue on requests pushed straight onto the shared RequestQueue.
 * Each request is answered by a socket server started once for the class. answer reads the request
 * line and headers and writes one of four canned replies chosen by path. results collects each
 * callback's success flag and body. The /held path uses two latches so that a test can cancel a
 * request while its reply is held back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ResourceDownloader run directly, through MicroEmulator's HTTP connection, against a small server
 * in this JVM: /chunked answers without a Content-Length, /reset breaks the connection halfway
 * through its body, /held answers only when a test lets it, /plain answers "hello".
 */
public class ResourceDownloaderTest {
    /**
     * Port 0 lets the system pick a free port; queue() reads it back with getLocalPort.
     */
    private static ServerSocket server;
    /**
     * Counted down when a /held request reaches the server, while heldRelease lets that reply go;
     * the test that uses them makes both.
     */
    private static CountDownLatch heldArrived;
    private static CountDownLatch heldRelease;

    private final List<String> results = new ArrayList<String>();

    @BeforeClass
    public static void serve() throws Exception {
        server = new ServerSocket(0);
        // Accepts until the socket is closed, when accept throws and the loop ends; each
        // connection gets its own thread, so a held reply does not block the next one.
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    new Thread(() -> answer(s)).start();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // As a daemon, the accept loop does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    private static void answer(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            // The path is the request line's second word: "GET /plain HTTP/1.1" gives /plain.
            String path = in.readLine().split(" ")[1];
            // Headers are read and dropped up to the blank line.
            for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
                // headers
            }
            OutputStream out = s.getOutputStream();
            String head = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n";
            if (path.equals("/chunked")) {
                // Two chunks of 5 and 6 bytes make "hello world" with no Content-Length.
                out.write((head + "Transfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n6\r\n world\r\n0\r\n\r\n").getBytes());
            } else if (path.equals("/reset")) {
                out.write((head + "Content-Length: 100\r\n\r\n").getBytes());
                out.write(new byte[50]);
                out.flush();
                Thread.sleep(300);
                // It promises 100 bytes and sends 50; a linger of 0 makes the close at the end
                // send a reset instead of a normal end.
                s.setSoLinger(true, 0);
            } else {
                if (path.equals("/held")) {
                    heldArrived.countDown();
                    // Waits up to 10 s for the test, then answers like /plain.
                    heldRelease.await(10, TimeUnit.SECONDS);
                }
                out.write((head + "Content-Length: 5\r\n\r\nhello").getBytes());
            }
            out.flush();
            s.close();
        } catch (Exception e) {
            // the client went away
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    @Before
    public void emptyQueue() {
        // The queue is a singleton shared with other tests, and processQueue would run any entries
        // they left.
        RequestQueue.getInstance().forceDownStack.removeAllElements();
        RequestQueue.getInstance().downStack.removeAllElements();
        RequestQueue.getInstance().idleStack.removeAllElements();
    }

    /** A store of one GET of this path, queued as enqueueForceDown queues it; its callback fills results. */
    private QueuedRequest queue(String path) {
        HttpTransfer item = new HttpTransfer();
        item.setUrl("http://127.0.0.1:" + server.getLocalPort() + path);
        QueuedRequest store = new QueuedRequest();
        store.addUnique(item);
        store.callback = new TaskCallback() {
            public void onResult(String id, boolean success, QueuedRequest request) {
                HttpTransfer done = (HttpTransfer) request.items.elementAt(0);
                results.add(success + " " + (done.responseBody == null ? null : new String(done.responseBody)));
            }
        };
        store.requestId = new String(path);
        store.priority = 3;
        RequestQueue.getInstance().forceDownStack.push(store);
        return store;
    }

    @Test
    public void aReplyWithoutContentLengthIsReadToItsEnd() {
        queue("/chunked");
        new ResourceDownloader().processQueue();
        // The chunked body is read to its end and reported as success with the joined text.
        assertEquals("[true hello world]", results.toString());
    }

    @Test
    public void aBodyBrokenOffByAConnectionErrorIsNotTakenAsDone() {
        QueuedRequest store = queue("/reset");
        new ResourceDownloader().processQueue();
        // The broken body leaves the transfer not done, and the callback never runs.
        assertFalse(((HttpTransfer) store.items.elementAt(0)).done);
        assertEquals("[]", results.toString());
    }

    @Test
    public void aStoreCancelledWhileRunningDoesNotStopTheNextOne() throws Exception {
        heldArrived = new CountDownLatch(1);
        heldRelease = new CountDownLatch(1);
        final QueuedRequest held = queue("/held");
        final ResourceDownloader downloader = new ResourceDownloader();
        Thread first = new Thread(downloader::processQueue);
        first.start();
        // Cancels while the held reply waits in the server, then releases it and lets the first
        // run end.
        heldArrived.await(10, TimeUnit.SECONDS);
        downloader.cancel(held.requestId);
        heldRelease.countDown();
        first.join(10000);
        queue("/plain");
        // The same downloader must still run and report the next store.
        downloader.processQueue();
        assertEquals("[true hello]", results.toString());
    }
}

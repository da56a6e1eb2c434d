/*
 * Runs DownloadService under Robolectric against a local HTTP server that serves a seeded
 * 10001-byte file. The tests check the split into three byte ranges, the saved per-range progress,
 * stop and resume, destroy, and the error and retry paths. Each test sends intents through send,
 * then polls with await until a broadcast or the progress in ThreadDaoImpl reaches the expected
 * state. The gate latch freezes two ranges halfway, so stop and destroy can be caught
 * mid-download. DownloadTask.executor is static and shared, so tearDown waits for it to go idle
 * before the next test runs.
 */
package com.pridefen.multidownload.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pridefen.multidownload.dao.ThreadDaoImpl;
import com.pridefen.multidownload.model.FileInfo;
import com.pridefen.multidownload.model.ThreadInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * 10001 bytes split three ways leaves a remainder of 2, so the last range is 3335 bytes and
     * the other two are 3333.
     */
    private final byte[] data = new byte[10001];
    /**
     * Server threads add to this while the test reads it, so it is synchronized; arrival order
     * varies, which is why the tests compare it as a set.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /** When set, every range but the first sends half its bytes, then waits for it. */
    private volatile CountDownLatch gate;
    private HttpServer server;
    private Application app;
    private FileInfo info;
    private ServiceController<DownloadService> controller;
    /**
     * Grows by one per command, so every startCommand gets a fresh id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Seed 7 gives the same bytes in every run.
        new Random(7).nextBytes(data);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One thread per exchange: with the default executor, a single handler waiting on gate
        // would hold up every other range request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/f.bin", this::serve);
        server.start();
        app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.bin";
        info = new FileInfo(url, "f.bin", app.getFilesDir().getPath() + "/dl");
        // With retry off, a failed download broadcasts ACTION_ERROR instead of restarting the
        // service; only the last test turns it on.
        info.retryOnError = false;
        controller = Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // Waits for the static DownloadTask.executor so that no task from this test keeps running
        // into the next one.
        awaitIdle();
    }

    private void serve(HttpExchange ex) {
        String range = ex.getRequestHeaders().getFirst("Range");
        try (OutputStream out = ex.getResponseBody()) {
            // A request without a Range header gets the whole file with status 200 and is not
            // recorded in ranges.
            if (range == null) {
                ex.sendResponseHeaders(200, data.length);
                out.write(data);
                return;
            }
            ranges.add(range);
            // For example, bytes=3333-6665 gives a start of 3333 and a length of 6665 - 3333 + 1 =
            // 3333, since the end is inclusive.
            String[] bounds = range.substring("bytes=".length()).split("-");
            int start = Integer.parseInt(bounds[0]);
            int length = Integer.parseInt(bounds[1]) - start + 1;
            ex.sendResponseHeaders(206, length);
            // The volatile gate is read once, so the choice to hold and the await below use the
            // same latch even if a test clears gate meanwhile.
            CountDownLatch held = gate;
            // Only ranges past the first are held. With gate set, 3333-6665 sends 1666 bytes and
            // 6666-10000 sends 1667, while 0-3332 is sent in full.
            int half = held != null && start > 0 ? length / 2 : 0;
            out.write(data, start, half);
            // The flush pushes the first half to the client before the handler blocks, so the
            // client can record that progress.
            out.flush();
            if (half > 0) {
                held.await();
            }
            out.write(data, start + half, length - half);
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private void send(String action) {
        // Hands the action and info, under the extra fileInfo, to onStartCommand the way a started
        // service receives them.
        controller.withIntent(new Intent(action).putExtra("fileInfo", info)).startCommand(0, ++startId);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 rounds of 10 ms, about ten seconds. Each round runs pending main-looper
        // work, so broadcasts and service calls posted there take effect.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(condition.getAsBoolean());
    }

    private static void awaitIdle() throws InterruptedException {
        // The count of running tasks is only available on ThreadPoolExecutor; the cast throws if
        // the executor is of another kind.
        await(() -> ((ThreadPoolExecutor) DownloadTask.executor).getActiveCount() == 0);
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private List<Long> progress() {
        List<Long> done = new ArrayList<>();
        // Gives one entry per saved range of this URL, holding the bytes done within that range.
        // It is empty once a download has finished or been destroyed.
        for (ThreadInfo thread : new ThreadDaoImpl(app).queryByUrl(info.url)) {
            done.add(thread.finished);
        }
        return done;
    }

    private byte[] savedFile() throws Exception {
        return Files.readAllBytes(new File(info.savePath, info.fileName).toPath());
    }

    /** Starts a download whose first range completes and whose other two stop at half. */
    private void startHeld() throws InterruptedException {
        // Set before the start, so every range request sees it.
        gate = new CountDownLatch(1);
        send("ACTION_START");
        // 3333 is the whole first range; 1666 and 1667 are half of the 3333-byte and 3335-byte
        // ranges.
        await(() -> progress().equals(Arrays.asList(3333L, 1666L, 1667L)));
    }

    @Test
    public void startDownloadsTheFileInRangesAndBroadcastsStartAndEnd() throws Exception {
        send("ACTION_START");
        await(() -> actions().contains("ACTION_FINISHED"));

        assertTrue(actions().contains("ACTION_START"));
        assertArrayEquals(data, savedFile());
        // three ranges, the remainder on the last one
        assertEquals(new TreeSet<>(Arrays.asList("bytes=0-3332", "bytes=3333-6665", "bytes=6666-10000")),
                new TreeSet<>(ranges));
        // The saved ranges are removed once the whole file has been written.
        assertTrue(progress().isEmpty());
    }

    @Test
    public void stopHaltsAndStartResumesFromTheSavedRanges() throws Exception {
        startHeld();
        // Stop must come before countDown: if the gate opened first, the held ranges would finish
        // and the file would complete.
        send("ACTION_STOP");
        gate.countDown();
        awaitIdle();
        // Progress is unchanged, so the bytes the server sent after the release were not counted.
        assertEquals(Arrays.asList(3333L, 1666L, 1667L), progress());
        assertFalse(actions().contains("ACTION_FINISHED"));

        // Cleared so that the resumed requests are served in full and only they are recorded.
        gate = null;
        ranges.clear();
        send("ACTION_START");
        await(() -> actions().contains("ACTION_FINISHED"));
        // the finished range is not fetched again, the half-done ones go on from their progress
        assertEquals(new TreeSet<>(Arrays.asList("bytes=4999-6665", "bytes=8333-10000")), new TreeSet<>(ranges));
        assertArrayEquals(data, savedFile());
    }

    @Test
    public void destroyStopsTheTasksAndClearsTheSavedRanges() throws Exception {
        startHeld();
        send("ACTION_DESTORY");
        gate.countDown();
        awaitIdle();
        assertTrue(progress().isEmpty());
        assertFalse(actions().contains("ACTION_FINISHED"));
        // Destroy also makes the service stop itself, which the shadow records.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void failedProbeBroadcastsErrorOrRetriesWhileTheNetworkIsUp() throws Exception {
        server.stop(0);
        send("ACTION_START");
        // With retry off, the failure ends in an ACTION_ERROR broadcast.
        await(() -> actions().contains("ACTION_ERROR"));

        info.retryOnError = true;
        send("ACTION_START");
        // With retry on and the network up, the service starts itself again instead of
        // broadcasting.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_START", retry.getAction());
        assertEquals(DownloadService.class.getName(), retry.getComponent().getClassName());
        // Still one, so the retry added no error broadcast.
        assertEquals(1, Collections.frequency(actions(), "ACTION_ERROR"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network the shadow knows as disconnected.
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        send("ACTION_START");
        // With no network, the retry gives way to a second error broadcast.
        await(() -> Collections.frequency(actions(), "ACTION_ERROR") == 2);
        // The earlier retry intent was already taken off the queue, so null means no new restart
        // was requested.
        assertEquals(null, shadowOf(app).peekNextStartedService());
    }
}

/*
 * Tests the MoreGames screen against a local StubServer, whose games-list URL is saved in
 * preferences before each test. open builds the screen, then alternates short real sleeps with
 * looper idles until the grid has an adapter or the screen is finishing, because the list is
 * fetched off the main thread and its result arrives back through the looper. The tests cover the
 * filtered and ordered list, store links on tap, the device language, bad server answers and
 * cancelling the loading dialog.
 */
package com.miritra.connectpipes.plumber.housing_ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritra.connectpipes.plumber.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The more-games screen against the stand-in games-list server. */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
	private StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		pointAt("/php/more_games.php");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void pointAt(String path) {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.miritra.connectpipes.plumber.preferences",
				Context.MODE_PRIVATE).edit().putString("com.miritra.connectpipes.plumber.MORE_GAMES_URL", server.url(path)).commit();
	}

	/** Opens the screen and waits until the list has loaded or failed. */
	private MoreGames open() throws InterruptedException {
		MoreGames screen = Robolectric.buildActivity(MoreGames.class).setup().get();
		GridView grid = screen.findViewById(R.id.imageGridView);
		// At most 100 rounds of 20 ms, about two seconds; the idleFor afterwards runs any work
		// posted once the adapter is set, so the grid's children exist.
		for (int i = 0; i < 100 && grid.getAdapter() == null && !screen.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return screen;
	}

	private static String names(GridView grid) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++)
			names.append(((TextView) grid.getChildAt(i).findViewById(R.id.appTitleTxt)).getText()).append(';');
		return names.toString();
	}

	@Test
	public void showsTheGamesForThisLanguageNotInstalledBestFirstAndATapOpensTheGame() throws Exception {
		MoreGames screen = open();
		assertFalse("loading dialog gone", ShadowDialog.getLatestDialog().isShowing());
		GridView grid = screen.findViewById(R.id.imageGridView);
		assertEquals(3, grid.getNumColumns());
		// en and no_locale only, highest probability first; the game itself is installed and left out
		assertEquals("Word Garden;Block Tower;Pipe Rush;", names(grid));
		assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.appIconImageView)).getDrawable());
		grid.getChildAt(1).performClick();
		// A tap opens the game's store page as a market URI; with unhandled intents refused, the
		// same tap starts nothing.
		assertEquals("market://details?id=org.example.blocktower", shadowOf(screen).getNextStartedActivity().getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		grid.getChildAt(1).performClick();
		assertNull("no store: nothing opens", shadowOf(screen).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "ru")
	public void theDeviceLanguagePicksTheGames() throws Exception {
		// Changing only the device language changes which games are listed and in what order.
		assertEquals("Ferma;Word Garden;", names((GridView) open().findViewById(R.id.imageGridView)));
	}

	@Test
	public void aFailingOrNonsenseServerShowsTheErrorAndCloses() throws Exception {
		// A missing page and a page that answers with something other than a games list both end
		// in the error toast and a closed screen; the toast is reset so each path is checked on
		// its own.
		for (String path : new String[] {"/php/missing.php", "/php/time.php"}) {
			pointAt(path);
			assertTrue(open().isFinishing());
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_some_error), ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	@Test
	public void cancellingTheLoadingDialogCloses() throws Exception {
		MoreGames screen = Robolectric.buildActivity(MoreGames.class).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		loading.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		// The list load goes on behind the closed screen: let it end while the server is up, so
		// that its result doesn't land in the next test.
		CountDownLatch loadEnded = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this countdown runs only once
		// the queued list load has ended.
		AsyncTask.SERIAL_EXECUTOR.execute(loadEnded::countDown);
		assertTrue(loadEnded.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Checks the daily login reward and the daily puzzles by driving the real menu and puzzle screens
 * under Robolectric. Each test gets a fresh StubServer whose URL is written into the app's
 * preferences before any screen starts, so the main menu asks it for the time. startOn moves that
 * server's clock by setting its shift, then launches MainMenu and pumps the main looper until the
 * splash and the time request have ended. Coins are read back through a new CoinWallet over the
 * same preferences, so every assertion sees what the app saved.
 */
package com.miritra.connectpipes.plumber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritra.connectpipes.plumber.LevelProgress.LevelState;
import com.miritra.connectpipes.plumber.daily.DailyPuzzlesActivity;
import com.miritra.connectpipes.plumber.daily.DailyPuzzlesGamePlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import stubserver.StubServer;

/** The daily reward streak and the daily puzzles, against the stand-in time server. */
@RunWith(RobolectricTestRunner.class)
public class DailyTest {
	/**
	 * Preference flag for a finished daily set; the streak test sets it by hand and expects the
	 * next day's start to clear it.
	 */
	private static final String COMPLETE = "com.miritra.connectpipes.plumber.DAILY_PUZZLES_COMPLETE";
	private Context app;
	private StubServer server;

	@Before
	public void startServer() {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start();
		// Saved before any MainMenu is built, so that its time request goes to this server.
		prefs().edit().putString("com.miritra.connectpipes.plumber.TIME_SERVER_URL", server.url("/php/time.php")).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("com.miritra.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
	}

	private int coins() {
		// A fresh wallet reads back 200 (the no-server test expects exactly that), so every coin
		// sum below starts from 200.
		return new CoinWallet("com.miritra.connectpipes.plumber", app, 200).getCoins();
	}

	/** Starts the main menu with the server's clock on that day, past the splash and the time request. */
	private MainMenu startOn(int year, int month, int day) throws InterruptedException {
		Calendar date = Calendar.getInstance();
		date.set(year, month, day, 12, 0);
		// The shift is the gap between the chosen day at noon and now; noon keeps the reported
		// moment well inside the chosen day.
		server.shift = date.getTimeInMillis() - System.currentTimeMillis();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// Forty rounds of 100 ms move the looper clock four seconds, past the splash, while the 10
		// ms real sleeps give the time request's worker time to answer over the socket before its
		// result is looked for.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		return menu;
	}

	private static DialogFragment rewardDialog(MainMenu menu) {
		return (DialogFragment) menu.getFragmentManager().findFragmentByTag("rewardDialog");
	}

	@Test
	public void firstStartPaysTenAndShowsDayOneThenTheSameDayPaysNothing() throws Exception {
		MainMenu menu = startOn(2026, Calendar.MARCH, 10);
		// The first start pays 10, so 200 becomes 210.
		assertEquals(210, coins());
		assertTrue(menu.findViewById(R.id.dailyPuzzlesButton).isShown());
		assertEquals(69, DailyProgress.daysBetween);
		ImageView day1 = rewardDialog(menu).getDialog().findViewById(R.id.day1);
		ImageView day2 = rewardDialog(menu).getDialog().findViewById(R.id.day2);
		// Day one's slot uses the active drawable and day two the plain one, which marks today's
		// place in the streak.
		assertEquals(R.drawable.day_1_active, shadowOf(day1.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.day_2, shadowOf(day2.getBackground()).getCreatedFromResId());

		LevelProgress.getInstance(app).setDailyLevelPassed(2);
		// A second start on the same server day must neither pay, nor show the reward dialog, nor
		// reset the daily levels.
		menu = startOn(2026, Calendar.MARCH, 10);
		assertEquals(210, coins());
		assertNull(rewardDialog(menu));
		assertEquals("same day keeps the daily levels", LevelState.PASSED, LevelProgress.getInstance(app).getDailyLevelState(2));
	}

	@Test
	public void streakRunsAcrossTheYearsEndAndAGapStartsItAgain() throws Exception {
		startOn(2026, Calendar.DECEMBER, 29);
		LevelProgress.getInstance(app).setDailyLevelPassed(0);
		prefs().edit().putBoolean(COMPLETE, true).commit();
		MainMenu menu = startOn(2026, Calendar.DECEMBER, 30);
		// currentDay counts from zero: the second day in a row gives 1.
		assertEquals(1, rewardDialog(menu).getArguments().getInt("currentDay"));
		// A new day resets the daily set: the level passed yesterday is unlocked again and the
		// finished flag is cleared.
		assertEquals(LevelState.UNLOCKED, LevelProgress.getInstance(app).getDailyLevelState(0));
		assertFalse(prefs().getBoolean(COMPLETE, false));
		startOn(2026, Calendar.DECEMBER, 31);
		startOn(2027, Calendar.JANUARY, 1);
		startOn(2027, Calendar.JANUARY, 2);
		startOn(2027, Calendar.JANUARY, 3);
		// Six days in a row pay 10, 25, 50, 75, 100 and 100, across the change of year, for 560 in
		// all.
		assertEquals(200 + 10 + 25 + 50 + 75 + 100 + 100, coins());
		startOn(2027, Calendar.JANUARY, 5);
		// Skipping January 4 breaks the streak, so the next start pays the first day's 10 again:
		// 560 + 10 = 570.
		assertEquals(570, coins());
	}

	@Test
	public void noTimeServerPaysNothingAndHidesTheDailyButton() throws Exception {
		// With the server closed before the menu starts, the time request fails: no coins, no
		// dialog, and the daily button stays hidden.
		server.stop();
		MainMenu menu = startOn(2026, Calendar.MARCH, 10);
		assertEquals(200, coins());
		assertFalse(menu.findViewById(R.id.dailyPuzzlesButton).isShown());
		assertNull(rewardDialog(menu));
	}

	@Test
	public void dailyLevelsOpenTodaysFilesPayOnceAndTheSetPaysABonusOnce() {
		prefs().edit().putBoolean("com.miritra.connectpipes.plumber.TUTORIAL_ALREADY_PASSED", true).commit();
		// Set directly rather than from a server; it picks the file each level loads, so level n
		// reads levels/daily/n/100.txt.
		DailyProgress.daysBetween = 100;
		ActivityController<DailyPuzzlesActivity> screen = Robolectric.buildActivity(DailyPuzzlesActivity.class).setup();
		ImageView level8 = screen.get().findViewById(R.id.level8);
		// Before play level 8 shows its empty icon; after the whole set it shows the full one.
		assertEquals(R.drawable.level8_empty, shadowOf(level8.getDrawable()).getCreatedFromResId());
		screen.get().findViewById(R.id.level1).performClick();
		DailyPuzzlesGamePlay game = Robolectric.buildActivity(DailyPuzzlesGamePlay.class,
				shadowOf(screen.get()).getNextStartedActivity()).setup().get();
		int paid = 0;
		// The game screen stays open across all eight levels: each Next loads the following daily
		// level into the same activity, and the eighth Next finishes it.
		for (int n = 1; n <= 8; n++) {
			LevelFile today = new LevelFile(app, "levels/daily/" + n + "/100.txt");
			assertTrue(today.load());
			assertArrayEquals(today.getLevelData().getGrid(), game.levelData.getGrid());
			GamePlayTest.solve(game);
			// levelPoints is read after each solve, so paid sums what the eight levels paid.
			paid += game.levelPoints;
			assertEquals(LevelState.PASSED, LevelProgress.getInstance(app).getDailyLevelState(n - 1));
			ShadowDialog.getLatestDialog().findViewById(R.id.nextButton).performClick();
		}
		assertTrue(game.isFinishing());
		// On top of the eight levels' points, the finished set pays a bonus of 100.
		assertEquals(200 + paid + 100, coins());

		// Pausing and resuming makes the list screen show the saved progress again on the same
		// views, so level8 can be checked a second time.
		screen.pause().resume();
		assertEquals(R.drawable.level8, shadowOf(level8.getDrawable()).getCreatedFromResId());
		assertEquals(app.getString(R.string.daily_congrats_text),
				((TextView) screen.get().findViewById(R.id.dailyPuzzlesText)).getText().toString());
		screen.get().findViewById(R.id.level3).performClick();
		GamePlayTest.solve(Robolectric.buildActivity(DailyPuzzlesGamePlay.class,
				shadowOf(screen.get()).getNextStartedActivity()).setup().get());
		assertEquals("a replay pays neither points nor bonus", 200 + paid + 100, coins());
	}
}

/*
 * Plays the level screen the way a user would under Robolectric. open builds PlumberGamePlay from
 * an intent naming the "simple" group and a level number, cell finds a tile's view by row and
 * column, and solve clicks tubes until each matches the board's solution segments, then clicks the
 * valve. DailyTest reuses these static helpers, since its daily game screen is also passed as a
 * PlumberGamePlay. Coins, level states, the current level and the sound switch are read back from
 * preferences through the app's own classes.
 */
package com.miritra.connectpipes.plumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritra.connectpipes.plumber.board.TileType;
import com.miritra.connectpipes.plumber.packages_menu.PackagesMenuActivity;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The game screen's jobs, played through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

	private Context app;

	@Before
	public void setUp() {
		app = org.robolectric.RuntimeEnvironment.getApplication();
		// Ads report not ready by default, which keeps the ten-times button hidden; only the ad
		// test turns it on.
		UnityAds.setReady(false);
	}

	/**
	 * Level numbers count from 1 here, while LevelProgress counts from 0: level 1 is
	 * getLevelState(0).
	 */
	static Intent level(Context context, Class<?> screen, int n) {
		return new Intent(context, screen).putExtra("com.miritra.connectpipes.plumber.levelgroup", "simple")
				.putExtra("com.miritra.connectpipes.plumber.levelnum", n);
	}

	static PlumberGamePlay open(Context context, int n) {
		return Robolectric.buildActivity(PlumberGamePlay.class, level(context, PlumberGamePlay.class, n)).setup().get();
	}

	static View cell(PlumberGamePlay a, int row, int col) {
		// The board layout holds one ViewGroup per row, each holding one view per column.
		return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.board_layout)).getChildAt(row)).getChildAt(col);
	}

	/** Turns every tube of the solution into place, then taps the valve. */
	static void solve(PlumberGamePlay a) {
		// Each click turns a tube one quarter; the loop clicks until the tile's rotation equals
		// the segment's, and skips segments that are not tubes, such as the valve.
		for (Segment s : a.board.getSegments())
			while (a.board.getTile(s.getRow(), s.getCol()).getType() == TileType.TUBE
					&& a.board.getTile(s.getRow(), s.getCol()).getRotation() != s.getRotation())
				cell(a, s.getRow(), s.getCol()).performClick();
		// The first segment is the valve; clicking it lets the water run, and idling plays out the
		// flow so that the win dialog is up when solve returns.
		Segment valve = a.board.getSegments().get(0);
		cell(a, valve.getRow(), valve.getCol()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	int coins() {
		return new CoinWallet("com.miritra.connectpipes.plumber", app, 200).getCoins();
	}

	@Test
	public void packagesMenuOpensThePackAtTheLevelReached() {
		GamePrefs.setCurrentLevel(app, 3);
		PackagesMenuActivity menu = Robolectric.buildActivity(PackagesMenuActivity.class).setup().get();
		ViewGroup list = (ViewGroup) menu.findViewById(R.id.packages_layout);
		// Two entries in the list; the second opens the simple pack at the saved current level 3.
		assertEquals(2, list.getChildCount());
		list.getChildAt(1).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals("simple", started.getStringExtra("com.miritra.connectpipes.plumber.levelgroup"));
		assertEquals(3, started.getIntExtra("com.miritra.connectpipes.plumber.levelnum", 0));
	}

	@Test
	public void tapTurnsATubeAndAnOpenPathWinsNothing() {
		PlumberGamePlay a = open(app, 1);
		cell(a, 0, 1).performClick();
		// One click takes the tile from rotation 1 to 2 and turns its view to 180 degrees, so each
		// step is 90 degrees.
		assertEquals(2, a.board.getTile(0, 1).getRotation());
		assertEquals(180f, cell(a, 0, 1).getRotation(), 0);
		// Clicking the valve with the path still open shows no dialog, passes nothing and pays
		// nothing.
		cell(a, 0, 0).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(LevelProgress.LevelState.UNLOCKED, LevelProgress.getInstance(app).getLevelState(0));
		assertEquals(200, coins());
	}

	@Test
	public void aClosedPathPassesTheLevelOnceAndNextLoadsTheNext() {
		PlumberGamePlay a = open(app, 1);
		solve(a);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.findViewById(R.id.tenTimesButton).getVisibility());
		// Level 1 pays 3 coins and gets the three-point state; level 2 unlocks and becomes the
		// current level.
		assertEquals(203, coins());
		assertEquals(LevelProgress.LevelState.POINTS3, LevelProgress.getInstance(app).getLevelState(0));
		assertEquals(LevelProgress.LevelState.UNLOCKED, LevelProgress.getInstance(app).getLevelState(1));
		assertEquals(2, GamePrefs.getCurrentLevel(app));

		dialog.findViewById(R.id.nextButton).performClick();
		assertEquals("Level 2", ((TextView) a.findViewById(R.id.level_number)).getText().toString());
		assertEquals(2, a.levelNumber);

		// Replaying level 1 in a fresh screen pays nothing and leaves the current level at 2.
		solve(open(app, 1));
		assertEquals("replay pays nothing", 203, coins());
		assertEquals(2, GamePrefs.getCurrentLevel(app));
	}

	@Test
	public void nextAfterTheLastLevelAndTheCloseButtonLeave() {
		// Next after the last level of the pack closes the screen instead of loading another.
		PlumberGamePlay last = open(app, 5);
		solve(last);
		ShadowDialog.getLatestDialog().findViewById(R.id.nextButton).performClick();
		assertTrue(last.isFinishing());

		PlumberGamePlay a = open(app, 1);
		a.findViewById(R.id.close_button).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void hintsArePaidKeptAndRefusedWhenShort() {
		ActivityController<PlumberGamePlay> c = Robolectric.buildActivity(PlumberGamePlay.class,
				level(app, PlumberGamePlay.class, 1)).setup();
		PlumberGamePlay a = c.get();
		// Both hints together cost 50, so 200 becomes 150; the empty hint clears tile (1,0) and
		// can't be bought twice, and the path hint freezes tile (0,1) in its solved rotation 1, so
		// clicks no longer turn it.
		a.findViewById(R.id.empty_hint_button).performClick();
		a.findViewById(R.id.path_hint_button).performClick();
		assertEquals(150, coins());
		assertEquals(TileType.EMPTY, a.board.getTile(1, 0).getType());
		assertFalse(a.findViewById(R.id.empty_hint_button).isEnabled());
		assertTrue(a.board.isFrozen(0, 1));
		cell(a, 0, 1).performClick();
		assertEquals("frozen cells stay", 1, a.board.getTile(0, 1).getRotation());
		// The screen is torn down so that the next open must read the hints back from saved state.
		c.pause().stop().destroy();

		PlumberGamePlay again = open(app, 1);
		assertEquals(TileType.EMPTY, again.board.getTile(1, 0).getType());
		assertTrue(again.board.isFrozen(0, 1));
		assertEquals(1, again.board.getTile(0, 1).getRotation());

		// Leaves exactly 10 coins, too few for a path hint: the click is refused with a toast,
		// nothing is taken and tile (1,2) stays unfrozen.
		again.coinWallet.spendCoins(again.coinWallet.getCoins() - 10);
		again.findViewById(R.id.path_hint_button).performClick();
		assertEquals(10, coins());
		assertEquals(app.getString(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
		assertFalse(again.board.isFrozen(1, 2));
	}

	@Test
	public void trainingRecordsTheTutorialAndLeadsToLevelTwo() {
		TrainingScreenGamePlay t = Robolectric.buildActivity(TrainingScreenGamePlay.class,
				level(app, TrainingScreenGamePlay.class, 1)).setup().get();
		// The training screen shows its instructions; solving it records the tutorial as passed,
		// and Next closes it and starts the normal level screen at level 2.
		assertEquals(View.VISIBLE, t.findViewById(R.id.instructions_text).getVisibility());
		solve(t);
		assertTrue(app.getSharedPreferences("com.miritra.connectpipes.plumber.preferences", 0)
				.getBoolean("com.miritra.connectpipes.plumber.TUTORIAL_ALREADY_PASSED", false));
		ShadowDialog.getLatestDialog().findViewById(R.id.nextButton).performClick();
		assertTrue(t.isFinishing());
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(PlumberGamePlay.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("com.miritra.connectpipes.plumber.levelnum", 0));
	}

	@Test
	public void theSoundSwitchIsKeptAndSilencesTheWater() {
		// Registers the water sound with a length of 1000 ms, so that Robolectric's media player
		// can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
				+ "/" + R.raw.water), new ShadowMediaPlayer.MediaInfo(1000, 0));
		PlumberGamePlay a = open(app, 1);
		((android.widget.CheckBox) a.findViewById(R.id.sound_switch)).performClick();
		assertFalse(GamePrefs.isSoundOn(app));
		cell(a, 0, 0).performClick();
		assertFalse(a.waterPlayer.isPlaying());

		PlumberGamePlay b = open(app, 1);
		assertFalse(((android.widget.CheckBox) b.findViewById(R.id.sound_switch)).isChecked());
		((android.widget.CheckBox) b.findViewById(R.id.sound_switch)).performClick();
		cell(b, 0, 0).performClick();
		assertTrue(b.waterPlayer.isPlaying());
	}

	@Test
	public void aFinishedAdPaysTenTimesTheLevelsCoins() {
		// With an ad ready the win dialog shows the ten-times button; a finished ad pays 10 × 3 =
		// 30 on top of level 1's 3, moves on to level 2 and uses up the ad.
		UnityAds.setReady(true);
		PlumberGamePlay a = open(app, 1);
		solve(a);
		View tenTimes = ShadowDialog.getLatestDialog().findViewById(R.id.tenTimesButton);
		assertEquals(View.VISIBLE, tenTimes.getVisibility());
		tenTimes.performClick();
		assertEquals(203 + 30, coins());
		assertEquals(2, a.levelNumber);
		assertFalse(a.isAdReady());
	}

	@Test
	public void theRateDialogIsOfferedEveryThirdSolvedLevelUntilRated() {
		PlumberGamePlay a = open(app, 1);
		// Three levels solved in a row, each Next loading the following one, bring up the rate
		// dialog after the third.
		for (int i = 0; i < 3; i++) {
			solve(a);
			ShadowDialog.getLatestDialog().findViewById(R.id.nextButton).performClick();
		}
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing() && rate.findViewById(R.id.rateButton) != null);

		rate.findViewById(R.id.not_now_button).performClick();
		// Once marked rated, a later solve brings no rate dialog, even with the solved count set
		// by hand.
		com.miritra.connectpipes.plumber.dialogs.RateDialog.markAppRated(app);
		app.getSharedPreferences("com.miritra.connectpipes.plumber.preferences", 0).edit()
				.putInt("com.miritra.connectpipes.plumber.SOLVED_COUNT", 5).apply();
		solve(a);
		ShadowDialog.getLatestDialog().findViewById(R.id.nextButton).performClick();
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.rateButton));
	}
}

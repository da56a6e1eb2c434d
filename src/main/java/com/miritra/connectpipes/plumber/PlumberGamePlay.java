/*
 * Runs one level on screen. onCreate reads the pack and number from the intent, and loadLevel
 * builds a PipeBoard from the level file. startLevel then restores saved hints and time, lays out
 * the image grid and starts a one-second timer. Cell taps go to the board, which either turns a
 * tile (the image turns to match) or traces the water (the cells it reaches are tinted); a found
 * path runs levelPassed, which scores, saves and shows the passed dialog. loadNextLevel, reached
 * when the rewarded ad ends, repeats loading and starting for the next number on the same fields.
 */
package com.miritra.connectpipes.plumber;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritra.connectpipes.plumber.board.ConnectResult;
import com.miritra.connectpipes.plumber.board.PathStep;
import com.miritra.connectpipes.plumber.board.Tile;
import com.miritra.connectpipes.plumber.board.TileType;
import com.miritra.connectpipes.plumber.dialogs.LevelPassedDialog;
import com.miritra.connectpipes.plumber.dialogs.RateDialog;
import com.miritra.connectpipes.plumber.housing_ad.ScreenUtil;
import com.unity3d.ads.UnityAds;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The game screen: one level of a pack, read from levels/<group>/<n>.txt. A tap turns a tube, a
 * tap on the valve traces the water; a path that reaches the source passes the level.
 */
public class PlumberGamePlay extends Activity {

	/**
	 * These are the coins useHint takes for each hint; the button labels show the same numbers.
	 */
	private static final int EMPTY_HINT_COST = 20;
	private static final int PATH_HINT_COST = 30;
	// The rate dialog is offered after every third solved level.
	private static final int RATE_EVERY = 3;
	/**
	 * ARGB color: the top byte 0x80 gives about half opacity over the tile image.
	 */
	private static final int WATER_COLOR = 0x8029B6F6;
	// Indexed by the tile kind (the tens digit of the grid code) less one.
	private static final int[] TILE_IMAGES = { R.drawable.game_straight, R.drawable.game_corner,
			R.drawable.game_tee, R.drawable.game_cross, R.drawable.game_valve,
			R.drawable.game_source, R.drawable.game_empty };

	/**
	 * The state read before play, kept so isLevelNewlyPassed and the dialog can compare it with
	 * the state after saving.
	 */
	protected LevelProgress.LevelState levelState;
	protected LevelProgress levelStateManager;
	protected int levelNumber;
	protected String levelGroup;
	protected LevelData levelData;
	protected PipeBoard board;
	protected int rows;
	protected int columns;
	/**
	 * Degrees shown for each cell. The value grows by 90 on every turn and never wraps, while the
	 * tile's own rotation wraps at 4.
	 */
	protected Integer[][] rotations;
	/**
	 * Points (1 to 3) of the last pass; they also scale the ad reward.
	 */
	protected int levelPoints;
	protected CoinWallet coinWallet;
	protected MediaPlayer waterPlayer;
	protected PuzzleStats puzzleStats;
	protected Timer timer;
	/**
	 * Set on a pass, after which taps and hints are refused; loadNextLevel clears it along with
	 * completing and resultShown.
	 */
	protected boolean solved;
	protected boolean completing;
	protected boolean resultShown;

	/**
	 * Written by the timer's thread and read on the main thread, hence volatile.
	 */
	private volatile int seconds;
	private ImageView[][] cells;
	private TextView coinsText;
	private Button emptyHintButton;
	private Button pathHintButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_play);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Stored before layoutBoard sizes the cells from it.
		ScreenUtil.setScreenSize(metrics.widthPixels, metrics.heightPixels);

		levelGroup = getIntent().getStringExtra("com.miritra.connectpipes.plumber.levelgroup");
		// Level numbers start at 1; stored states are indexed by levelNumber - 1.
		levelNumber = getIntent().getIntExtra("com.miritra.connectpipes.plumber.levelnum", 1);
		levelStateManager = LevelProgress.getInstance(this);
		coinWallet = new CoinWallet("com.miritra.connectpipes.plumber", getApplicationContext(), 200);
		waterPlayer = MediaPlayer.create(this, R.raw.water);

		coinsText = (TextView) findViewById(R.id.coins_text);
		emptyHintButton = (Button) findViewById(R.id.empty_hint_button);
		emptyHintButton.setText(getString(R.string.hint_empty, EMPTY_HINT_COST));
		emptyHintButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useHint(true);
			}
		});
		pathHintButton = (Button) findViewById(R.id.path_hint_button);
		pathHintButton.setText(getString(R.string.hint_path, PATH_HINT_COST));
		pathHintButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useHint(false);
			}
		});
		CheckBox soundSwitch = (CheckBox) findViewById(R.id.sound_switch);
		soundSwitch.setChecked(GamePrefs.isSoundOn(this));
		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				GamePrefs.setSoundOn(PlumberGamePlay.this, isChecked);
			}
		});
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadLevel();
		// A level file that can't be read has finished the screen.
		if (isFinishing())
			return;
		levelState = levelStateManager.getLevelState(levelNumber - 1);
		startLevel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad reports its end to the screen in front.
		UnityAds.initialize(this, "rewardedVideo", new UnityAds.IUnityAdsListener() {
			@Override
			public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
				// Only a fully watched ad pays, ten coins per point; any ending moves on to the
				// next level.
				if (result == UnityAds.FinishState.COMPLETED)
					coinWallet.addCoins(levelPoints * 10);
				loadNextLevel();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A solved level is not saved, since levelPassed has already reset its stored progress.
		if (board != null && !solved && keepsProgress())
			board.saveProgress(this, seconds);
	}

	@Override
	protected void onDestroy() {
		if (timer != null)
			timer.cancel();
		if (waterPlayer != null)
			waterPlayer.release();
		super.onDestroy();
	}

	/**
	 * The stored hint progress and seconds belong to the regular level the player has reached.
	 */
	private boolean keepsProgress() {
		// Example: with current level 5, only level 5 of a regular pack saves and restores
		// progress; daily levels never do.
		return !"daily".equals(levelGroup) && levelNumber == GamePrefs.getCurrentLevel(this);
	}

	private void startLevel() {
		seconds = 0;
		if (keepsProgress()) {
			// The hints were paid for earlier, so they are applied again at no cost before
			// layoutBoard reads the tiles, so the images show their effect.
			board.loadProgress(this);
			if (board.isEmptyHintUsed())
				board.revealHint();
			if (board.isConstructPathHintUsed())
				board.replayCorrect();
			seconds = board.getSeconds();
		}
		layoutBoard();
		refreshCoinDisplay();
		updateHintButtons();
		// Points are scored against the number of solution segments.
		puzzleStats = new PuzzleStats(getApplicationContext(), board.getSegments().size());
		// The previous level's timer is cancelled, so only one ever ticks.
		if (timer != null)
			timer.cancel();
		startTimer();
	}

	protected void loadLevel() {
		TextView levelNumText = (TextView) findViewById(R.id.level_number);
		levelNumText.setText(String.format(getString(R.string.level_word), levelNumber));
		// For example, group simple with number 3 reads levels/simple/3.txt.
		LevelFile levelFile = new LevelFile(this, "levels/" + levelGroup + "/" + levelNumber + ".txt");
		if (levelFile.load()) {
			levelData = levelFile.getLevelData();
			board = new PipeBoard(levelData.getGrid(), levelData.getSegments(),
					levelData.getRows(), levelData.getCols());
			rows = levelData.getRows();
			columns = levelData.getCols();
			rotations = new Integer[rows][columns];
		} else {
			// No such level: the pack is done.
			finish();
		}
	}

	/**
	 * Builds the grid of tile images, each turned by its rotation (kept in degrees in rotations).
	 */
	protected void layoutBoard() {
		LinearLayout boardLayout = (LinearLayout) findViewById(R.id.board_layout);
		// Cleared so that a rebuild after a hint or for a new level doesn't stack a second grid.
		boardLayout.removeAllViews();
		// Cells are square: 90% of the shorter screen side split by the larger dimension. For
		// example, 1080 px wide in portrait with a 6x5 board gives 972 / 6 = 162 px.
		int size = ScreenUtil.percentOfWidthSafe(90) / Math.max(rows, columns);
		cells = new ImageView[rows][columns];
		for (int i = 0; i < rows; i++) {
			LinearLayout line = new LinearLayout(this);
			boardLayout.addView(line);
			for (int j = 0; j < columns; j++) {
				// The loop indices are copied for the listener, which needs effectively final
				// values.
				final int row = i;
				final int col = j;
				Tile tile = board.getTile(i, j);
				// Quarter turns become degrees; rotation 3 gives 270.
				rotations[i][j] = tile.getRotation() * 90;
				cells[i][j] = new ImageView(this);
				// Grid code 23 gives kind 2, index 1, the corner image; the integer division drops
				// the rotation digit.
				cells[i][j].setImageResource(TILE_IMAGES[tile.getState() / 10 - 1]);
				cells[i][j].setRotation(rotations[i][j]);
				cells[i][j].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCellTap(row, col);
					}
				});
				line.addView(cells[i][j], size, size);
			}
		}
	}

	private void onCellTap(int row, int col) {
		// levelPassed sets completing together with solved, so taps stop at once.
		if (solved || completing)
			return;
		// Cells set by the path hint stay as they are; the valve still traces.
		if (board.getTile(row, col).getType() == TileType.TUBE && board.isFrozen(row, col))
			return;
		ConnectResult result = board.rotateTile(row, col);
		// A turn counts toward the points and turns the image a further 90 degrees. CANNOT_ROTATE
		// does nothing. Both trace results play the sound and repaint the water.
		if (result == ConnectResult.ROTATED) {
			puzzleStats.countMove();
			rotations[row][col] += 90;
			cells[row][col].setRotation(rotations[row][col]);
		} else if (result != ConnectResult.CANNOT_ROTATE) {
			if (waterPlayer != null && GamePrefs.isSoundOn(this))
				waterPlayer.start();
			// Tints the cells the water reached.
			for (ImageView[] line : cells)
				for (ImageView cell : line)
					cell.clearColorFilter();
			for (PathStep step : board.getPath())
				cells[step.row][step.col].setColorFilter(WATER_COLOR);
			if (result == ConnectResult.PATH_FOUND)
				levelPassed();
		}
	}

	private void levelPassed() {
		solved = true;
		completing = true;
		if (timer != null)
			timer.cancel();
		// The points are taken before saving, since saveLevelResult pays and stores them.
		levelPoints = puzzleStats.getPoints();
		puzzleStats.countSolved();
		// Checked before saveLevelResult, which may raise the current level and so make
		// keepsProgress false.
		if (keepsProgress())
			board.resetProgress(this);
		saveLevelResult();
		// True only when this pass moved the state from UNLOCKED, the case where coins were paid.
		if (isLevelNewlyPassed()) {
			refreshCoinDisplay();
			if (GamePrefs.isSoundOn(this))
				SoundManager.getInstance(getApplicationContext()).playCoinSound();
		}
		showLevelComplete();
	}

	private void useHint(boolean emptyCells) {
		// Hints are refused once the level is solved.
		if (solved)
			return;
		// A false from spendCoins shows a toast and leaves the board as it is.
		if (!coinWallet.spendCoins(emptyCells ? EMPTY_HINT_COST : PATH_HINT_COST)) {
			Toast.makeText(this, R.string.not_enough_coins, Toast.LENGTH_SHORT).show();
			return;
		}
		if (emptyCells)
			board.revealHint();
		else
			board.advanceCorrect();
		if (GamePrefs.isSoundOn(this))
			SoundManager.getInstance(getApplicationContext()).playHintSound();
		// Rebuilt in full so that every image matches the board after the hint.
		layoutBoard();
		refreshCoinDisplay();
		updateHintButtons();
	}

	protected void refreshCoinDisplay() {
		coinsText.setText(coinWallet.getCoins() + " " + getString(R.string.coins));
	}

	protected void updateHintButtons() {
		// The empty hint can be bought once; the path hint can be bought while the board reports
		// more segments.
		emptyHintButton.setEnabled(!board.isEmptyHintUsed());
		pathHintButton.setEnabled(board.hasMoreSegments());
	}

	/**
	 * Counts the seconds spent on the level, which saveProgress keeps.
	 */
	protected void startTimer() {
		// A daemon timer, so it doesn't keep the process alive; the first tick comes after one
		// second.
		timer = new Timer(true);
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				seconds++;
			}
		}, 1000, 1000);
	}

	/**
	 * A first pass pays the points as coins, unlocks the next level and raises the current level;
	 * any pass keeps the best points.
	 */
	protected void saveLevelResult() {
		LevelProgress.LevelState old = levelStateManager.getLevelState(levelNumber - 1);
		// The earned state sits levelPoints places past PASSED: 3 points gives POINTS3, 1 gives
		// POINTS1.
		LevelProgress.LevelState earned = LevelProgress.LevelState.values()[
				LevelProgress.LevelState.PASSED.ordinal() + levelPoints];
		// Only a first pass, from UNLOCKED, pays coins and advances; a replay can only improve the
		// stored state.
		if (old == LevelProgress.LevelState.UNLOCKED) {
			coinWallet.addCoins(levelPoints);
			// The next level is unlocked only when it is LOCKED, so a better state it already has
			// is kept.
			if (levelStateManager.getLevelState(levelNumber) == LevelProgress.LevelState.LOCKED)
				levelStateManager.setLevelState(levelNumber, LevelProgress.LevelState.UNLOCKED);
			GamePrefs.setCurrentLevel(this, levelNumber + 1);
		}
		// Ordinals follow the enum order, so the stored state never goes down; for example,
		// POINTS3 stays after a later 1-point pass.
		if (earned.ordinal() > old.ordinal())
			levelStateManager.setLevelState(levelNumber - 1, earned);
	}

	protected boolean isLevelNewlyPassed() {
		// Compares the state read at start with the one saveLevelResult has just stored.
		return levelState == LevelProgress.LevelState.UNLOCKED
				&& levelStateManager.getLevelState(levelNumber - 1) != LevelProgress.LevelState.UNLOCKED;
	}

	protected void showLevelComplete() {
		if (waterPlayer != null && waterPlayer.isPlaying())
			waterPlayer.stop();
		// Keeps the dialog to one showing per level.
		if (!resultShown) {
			resultShown = true;
			LevelPassedDialog.showLevelPassed(this, levelNumber, levelState, levelPoints);
		}
	}

	/**
	 * The next file of the pack; when there is none the screen finishes.
	 */
	public void loadNextLevel() {
		// The flags are cleared before loading, so the new level accepts taps.
		levelNumber++;
		solved = false;
		completing = false;
		resultShown = false;
		loadLevel();
		// After the pack's last level, loadLevel has finished the screen, so nothing else runs.
		if (isFinishing())
			return;
		if (waterPlayer != null)
			waterPlayer.release();
		waterPlayer = MediaPlayer.create(this, R.raw.water);
		levelState = levelStateManager.getLevelState(levelNumber - 1);
		startLevel();
		// Runs after startLevel has made a new PuzzleStats; the solved count lives in preferences,
		// so it carries over.
		showRateDialogIfDue();
	}

	protected void showRateDialogIfDue() {
		int solvedCount = puzzleStats.getSolvedCount();
		boolean rated = getSharedPreferences("com.miritra.connectpipes.plumber.RATE_NAME", MODE_PRIVATE)
				.getBoolean("com.miritra.connectpipes.plumber.APP_RATED", false);
		// For example, counts 3, 6 and 9 show the dialog unless the rated flag is set.
		if (!rated && solvedCount > 0 && solvedCount % RATE_EVERY == 0)
			RateDialog.showRateDialog(this);
	}

	/**
	 * These report whether Unity Ads is ready and show its ad; the ad's end goes to the listener
	 * set in onResume.
	 */
	public boolean isAdReady() {
		return UnityAds.isReady();
	}

	public void showUnityAd() {
		UnityAds.show(this);
	}
}

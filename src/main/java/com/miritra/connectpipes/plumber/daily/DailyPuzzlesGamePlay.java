/*
 * Runs a daily level on top of PlumberGamePlay. The level number is 1-based, the puzzle file is
 * chosen by group, number and DailyProgress.daysBetween, and no timer runs. levelState holds the
 * daily state read when a level loads; isLevelNewlyPassed compares it with the stored state, which
 * saveLevelResult changes from UNLOCKED to passed when it pays the level's coins. A preference
 * flag makes the 100-coin bonus for finishing all daily levels a one-time reward. loadNextLevel
 * steps through level 8 and then finishes the activity.
 */
package com.miritra.connectpipes.plumber.daily;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.miritra.connectpipes.plumber.PlumberGamePlay;
import com.miritra.connectpipes.plumber.R;
import com.miritra.connectpipes.plumber.DailyProgress;
import com.miritra.connectpipes.plumber.LevelFile;
import com.miritra.connectpipes.plumber.LevelProgress.LevelState;
import com.miritra.connectpipes.plumber.PipeBoard;
import com.miritra.connectpipes.plumber.PuzzleStats;
import com.miritra.connectpipes.plumber.dialogs.LevelPassedDialog;
import com.miritra.connectpipes.plumber.housing_ad.ScreenUtil;

public class DailyPuzzlesGamePlay extends PlumberGamePlay {

	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Daily states are 0-based, hence the - 1; this snapshot feeds isLevelNewlyPassed and the
		// passed dialog.
		levelState = levelStateManager.getDailyLevelState(levelNumber - 1);
		prefs = getSharedPreferences("com.miritra.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
	}

	@Override
	protected void startTimer() {}

	@Override
	protected boolean isLevelNewlyPassed() {
		// True only if the level was UNLOCKED when loaded and the store no longer says UNLOCKED,
		// i.e. it was passed during this session.
		return levelState == LevelState.UNLOCKED
				&& levelStateManager.getDailyLevelState(levelNumber - 1) != LevelState.UNLOCKED;
	}

	@Override
	protected void saveLevelResult(){
		
		// Read before any change below, so it reflects whether the bonus was already paid in an
		// earlier run.
		boolean hasAllBeenCompleted = prefs.getBoolean("com.miritra.connectpipes.plumber.DAILY_PUZZLES_COMPLETE", false);
		
		//to avoid counting previously known as completed levels
		if(levelStateManager.getDailyLevelState(levelNumber - 1) == LevelState.UNLOCKED){

			//mark the level as passed
			levelStateManager.setDailyLevelPassed(levelNumber - 1);
			
			System.out.println("coinsCount = " + levelPoints);
			//set coins reward;
			coinWallet.addCoins(levelPoints);
		}
		
		//check whether all daily levels are passed
		boolean justCompleted = true;
		// A single UNLOCKED entry anywhere clears justCompleted.
		for(LevelState state : levelStateManager.getDailyLevelStates()){
			if(state == LevelState.UNLOCKED)
				justCompleted = false;
		}

		//daily puzzles completed reward
		if(hasAllBeenCompleted == false && justCompleted){
		
			coinWallet.showReward();
			coinWallet.addCoins(100);
			
			prefs.edit().putBoolean("com.miritra.connectpipes.plumber.DAILY_PUZZLES_COMPLETE", true).apply();
		}
	}

	@Override
	public void loadNextLevel() {

		levelNumber++;
		System.out.println("levelNumber = " + levelNumber);
		
		// Eight daily levels; going past the last closes this screen and returns to the level
		// grid.
		if (levelNumber > 8) {
			
			finish();
			
		} else {
			
			//setup water sound (for that particular level)
			if (waterPlayer != null)
				waterPlayer.release();
			// The previous player is released first so each level gets a fresh MediaPlayer without
			// keeping the old one.
			waterPlayer = MediaPlayer.create(this, R.raw.water);

			//reset flags
			solved = false;

			loadLevel();
			layoutBoard();
			refreshCoinDisplay();
			updateHintButtons();
			
			puzzleStats = new PuzzleStats(getApplicationContext(), board.getSegments().size());
			// The snapshot is renewed for the new level so isLevelNewlyPassed and the dialog judge
			// this level, not the previous one.
			levelState = levelStateManager.getDailyLevelState(levelNumber-1);
			
			showRateDialogIfDue();
			
			//reset the flags again
			completing = false;
			resultShown = false;
			
			//cancel previous timer and start a new one
			if (timer != null) {
				timer.cancel();
			}
			
			timer = null;
			
			startTimer();
		}
	}
	
	@Override
	protected void showLevelComplete() {
		
		//stop water sound
		if (waterPlayer != null && waterPlayer.isPlaying())
			waterPlayer.stop();
		
		// resultShown keeps the passed dialog from opening more than once per level; loadNextLevel
		// resets it.
		if (!resultShown) {
			resultShown = true;
			
			LevelPassedDialog.showLevelPassed(this, levelNumber, levelState, levelPoints);
		}
	}
	
	@Override
	protected void loadLevel() {
		
		// Example: group "daily", level 3 and daysBetween 12 give "levels/daily/3/12.txt".
		LevelFile levelFile = new LevelFile(this, "levels/" + levelGroup + "/" + levelNumber + "/" + DailyProgress.daysBetween + ".txt");
		
		System.out.println("daysBetween__ = " + DailyProgress.daysBetween);
		
		Typeface plumberFont = Typeface.createFromAsset(getAssets(), "fonts/DimboRegular.ttf");
		//set level number
		TextView levelNumText = (TextView)findViewById(R.id.level_number);
		levelNumText.setTypeface(plumberFont);
		levelNumText.setText(String.format(getString(R.string.level_word),  levelNumber));
		levelNumText.setTextSize(ScreenUtil.scaledTextSize(getWindowManager(), 26));
		
		if (levelFile.load()) {

			// load level data
			this.levelData = levelFile.getLevelData();
			this.board = new PipeBoard(levelData.getGrid(), levelData.getSegments(),
					levelData.getRows(), levelData.getCols());

			columns = levelData.getCols();
			rows = levelData.getRows();

			Log.i("gameWidth = ", "" + columns);
			Log.i("gameHeight = ", "" + rows);

			// rotations is sized rows × columns to match the board just built.
			rotations = new Integer[rows][columns];
			
		} else {
			// On a failed load the activity closes and board, rows and columns keep their earlier
			// values.
			finish();
		}
	}

}

/*
 * Shows eight daily level buttons around a central image. Each button is drawn filled or empty
 * from the daily level states, and the central background is chosen by how many levels are no
 * longer UNLOCKED. In onCreate, updateLevelStates looks the buttons up, so it must run before the
 * click listeners are attached; a click opens DailyPuzzlesGamePlay with a 1-based level number and
 * the "daily" group. resizeLayouts sizes views from screen percentages once refreshMetrics has
 * stored the display size in ScreenUtil, and onResume repeats the state and metrics refresh after
 * returning from a level.
 */
package com.miritra.connectpipes.plumber.daily;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritra.connectpipes.plumber.R;
import com.miritra.connectpipes.plumber.TrainingScreenGamePlay;
import com.miritra.connectpipes.plumber.LevelProgress;
import com.miritra.connectpipes.plumber.LevelProgress.LevelState;
import com.miritra.connectpipes.plumber.housing_ad.ScreenUtil;

public class DailyPuzzlesActivity extends FragmentActivity {

	/**
	 * Index i in levelIds, levelDrawables and levelEmptyDrawables all refer to the same button,
	 * level i + 1, so the three arrays must keep the same order and length.
	 */
	private static final int[] levelIds = new int[] {R.id.level1, R.id.level2, R.id.level3, R.id.level4
		, R.id.level5, R.id.level6, R.id.level7, R.id.level8};
	private ImageView[] levelButtons;
	private int[] levelDrawables = new int[] {R.drawable.level1, R.drawable.level2, R.drawable.level3, R.drawable.level4
		, R.drawable.level5, R.drawable.level6, R.drawable.level7, R.drawable.level8};
	
	private int[] levelEmptyDrawables = new int[] {R.drawable.level1_empty, R.drawable.level2_empty, R.drawable.level3_empty, R.drawable.level4_empty
		, R.drawable.level5_empty, R.drawable.level6_empty, R.drawable.level7_empty, R.drawable.level8_empty};
	
	/**
	 * Nine entries, indexed by the number of levels whose state is not UNLOCKED (0 to 8), so every
	 * possible count has a background.
	 */
	private int[] stateDrawables = new int[] {R.drawable.state0, R.drawable.state1, R.drawable.state2, R.drawable.state3
		, R.drawable.state4, R.drawable.state5, R.drawable.state6, R.drawable.state7, R.drawable.state8};
	
	private ImageView rootImage;
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.daily_puzzles_layout);
		titleText = (TextView) findViewById(R.id.dailyPuzzlesText);
		rootImage = (ImageView) findViewById(R.id.rootItem);
		
		//create level buttons
		levelButtons = new ImageView[levelIds.length];
		// This call is what fills levelButtons through findViewById; the listener loop below would
		// dereference null entries if it ran first.
		updateLevelStates();
			
		for(int i = 0; i < levelIds.length; i++){
			// Copied into a final local so the anonymous listener can capture it; startLevel turns
			// this 0-based index into the 1-based level number.
			final int index = i; 
			
			levelButtons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					startLevel(index);
				}
			});
		}
		
		/**
		 * resizing
		*/
		resizeLayouts();
		
		//if the tutorial is not passed yet and the first level has no three points, show the training
		SharedPreferences prefs = getSharedPreferences("com.miritra.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
		boolean tutorialFinished = prefs.getBoolean("com.miritra.connectpipes.plumber.TUTORIAL_ALREADY_PASSED", false);
	
		// The training screen opens only when the tutorial flag is unset and regular level 0, not
		// a daily level, lacks three points; it starts on top of this screen, which stays
		// underneath.
		if(tutorialFinished == false && LevelProgress.getInstance(this.getApplicationContext())
				.getLevelState(0) != LevelState.POINTS3){
			Intent intent = new Intent(this, TrainingScreenGamePlay.class);
			intent.putExtra("com.miritra.connectpipes.plumber.levelgroup", "simple");
			intent.putExtra("com.miritra.connectpipes.plumber.levelnum", 1);
			intent.putExtra("is_from_main_menu", true);
			this.startActivity(intent);
		}
	
	}

	private void startLevel(int i) {
		Intent intent = new Intent(DailyPuzzlesActivity.this, DailyPuzzlesGamePlay.class);
		// Passes 1..8; DailyPuzzlesGamePlay subtracts 1 to read the matching daily state.
		intent.putExtra("com.miritra.connectpipes.plumber.levelnum", i + 1);
		intent.putExtra("com.miritra.connectpipes.plumber.levelgroup", "daily");
		this.startActivity(intent);
	}

	@SuppressLint("WrongViewCast") private void resizeLayouts() {
		
		// The ScreenUtil percent helpers below read the size stored here, so it has to be set
		// first.
		refreshMetrics();
		
		Typeface dimbo = Typeface.createFromAsset(getAssets(), "fonts/DimboRegular.ttf");
		titleText.setTextSize(ScreenUtil.scaledTextSize(getWindowManager(), 22));
		titleText.setTypeface(dimbo);
	
		RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
		textParams.topMargin = ScreenUtil.percentOfDiagonal(2.0f);
		
		// Example: if this returns 360, the small size is (int)(360 * 0.4) = 144 and the big size
		// is (int)(360 * 0.4 * 1.9) = 273.
		int gameRootSize = ScreenUtil.percentOfWidthSafe(33.0f);
		
		ViewGroup.LayoutParams params = rootImage.getLayoutParams();
		rootImage.getLayoutParams().width = gameRootSize;
		params.height = gameRootSize;
		
		int smallLevelBtnSize = (int)(gameRootSize * 0.4f);
		int  bigLevelBtnSize = (int)(gameRootSize * 0.4f * 1.9f);
		
		// Buttons 0, 1, 4 and 5 become wide (big width, small height), 2 and 6 tall (small width,
		// 1.5 × big height), and 3 and 7 small-width with big height; with the numbers above, 2
		// and 6 get height (int)(273 * 1.5) = 409.
		levelButtons[0].getLayoutParams().height = smallLevelBtnSize;
		levelButtons[1].getLayoutParams().height = smallLevelBtnSize;
		levelButtons[4].getLayoutParams().height = smallLevelBtnSize;
		levelButtons[5].getLayoutParams().height = smallLevelBtnSize;

		levelButtons[0].getLayoutParams().width = bigLevelBtnSize;
		levelButtons[1].getLayoutParams().width = bigLevelBtnSize;
		levelButtons[4].getLayoutParams().width = bigLevelBtnSize;
		levelButtons[5].getLayoutParams().width = bigLevelBtnSize;
		
		levelButtons[2].getLayoutParams().height = (int)(bigLevelBtnSize * 1.5f);
		levelButtons[6].getLayoutParams().height = (int)(bigLevelBtnSize * 1.5f);

		levelButtons[2].getLayoutParams().width = smallLevelBtnSize;
		levelButtons[6].getLayoutParams().width = smallLevelBtnSize;
		
		levelButtons[3].getLayoutParams().height = bigLevelBtnSize;
		levelButtons[7].getLayoutParams().height = bigLevelBtnSize;

		levelButtons[3].getLayoutParams().width = smallLevelBtnSize;
		levelButtons[7].getLayoutParams().width = smallLevelBtnSize;
		
		// The left and right containers are as wide as one wide button and as tall as two small
		// heights (288 in the example), so two wide buttons fit in each.
		findViewById(R.id.leftLayout).getLayoutParams().height = smallLevelBtnSize * 2;
		findViewById(R.id.rightLayout).getLayoutParams().height = smallLevelBtnSize * 2;
		findViewById(R.id.leftLayout).getLayoutParams().width = bigLevelBtnSize;
		findViewById(R.id.rightLayout).getLayoutParams().width = bigLevelBtnSize;
		
		// The top and bottom containers mirror the side ones: two small widths across and the tall
		// buttons' 1.5 × big height.
		findViewById(R.id.topLayout).getLayoutParams().height = (int)(bigLevelBtnSize * 1.5f);
		findViewById(R.id.bottomLayout).getLayoutParams().height = (int)(bigLevelBtnSize * 1.5f);
		findViewById(R.id.topLayout).getLayoutParams().width = smallLevelBtnSize * 2;
		findViewById(R.id.bottomLayout).getLayoutParams().width = smallLevelBtnSize * 2;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Redrawn on every return, so a level passed in DailyPuzzlesGamePlay shows filled and the
		// background count rises.
		updateLevelStates();
		refreshMetrics();
	}

	private void refreshMetrics() {
		
		//set screen metrics
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ScreenUtil.setScreenSize(metrics.widthPixels, metrics.heightPixels);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void updateLevelStates(){
		
		// states must hold at least as many entries as levelIds, or the loop indexes past its end.
		LevelState[] states = LevelProgress.getInstance(this.getApplicationContext()).getDailyLevelStates();
		
		boolean noUnlockedLevels = true;
		int count = 0;
		
		// Each call looks the buttons up again and overwrites levelButtons, so the array is valid
		// after the first call from onCreate.
		for(int i = 0; i < levelIds.length; i++){

			levelButtons[i] = (ImageView) findViewById(levelIds[i]);
			
			// Only UNLOCKED is treated as unplayed; any other state gets the filled drawable and
			// adds to count.
			if(states[i] == LevelState.UNLOCKED){
				
				levelButtons[i].setImageResource(levelEmptyDrawables[i]);
				noUnlockedLevels = false;
				
			}else{
				
				count++;
				levelButtons[i].setImageResource(levelDrawables[i]);
			}	
		}
		
		// The congratulation text replaces the title only when no level is UNLOCKED; nothing here
		// restores the original title.
		if(noUnlockedLevels)
			titleText.setText(getString(R.string.daily_congrats_text));
		
		//change background drawable
		rootImage.setBackgroundResource(stateDrawables[count]);
	}
}

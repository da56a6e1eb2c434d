/*
 * Fullscreen dialog showing a five-day reward streak. The "currentDay" argument is a 0-based index
 * that marks earlier days as passed, that day as active and later days as locked. Tapping the
 * close button or any day image plays the coin sound and dismisses the dialog. layoutDialog then
 * sizes every view as a percentage of ScreenUtil's best width, with fixed aspect ratios, and sets
 * the final text sizes.
 */
package com.miritra.connectpipes.plumber.daily;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritra.connectpipes.plumber.R;
import com.miritra.connectpipes.plumber.SoundManager;
import com.miritra.connectpipes.plumber.housing_ad.ScreenUtil;

public class DailyRewardsDialog extends DialogFragment {

	private static final int[] dayIds = new int[] {R.id.day1, R.id.day2, R.id.day3, R.id.day4
		, R.id.day5};
	
	private static final int[] dayTextIds = new int[] {R.id.day1Text, R.id.day2Text, R.id.day3Text, R.id.day4Text
		, R.id.day5Text};
	
	/**
	 * Indexed by day position like the other drawable arrays; each must keep five entries in the
	 * same order as dayIds.
	 */
	private static final int[] passedDayDrawables = new int[] {R.drawable.day_1_passed, R.drawable.day_2_passed, R.drawable.day_3_passed,
			R.drawable.day_4_passed, R.drawable.day_5_active};
	
	private static final int[] lockedDayDrawables = new int[] {R.drawable.day_1, R.drawable.day_2, R.drawable.day_3,
		R.drawable.day_4, R.drawable.day_5};
	
	private static final int[] activeDayDrawables = new int[] {R.drawable.day_1_active, R.drawable.day_2_active, R.drawable.day_3_active,
			R.drawable.day_4_active, R.drawable.day_5_active};
	
	private ImageView[] dayImages;
	private TextView[] dayTexts;
	private Typeface dialogTypeface;
	private Button closeButton;
	private int currentDay;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.daily_rewards_dialog_layout);

		// A Bundle returns 0 for a missing int key, so without "currentDay" day 1 is shown as
		// active.
		currentDay = getArguments().getInt("currentDay");

		dayImages = new ImageView[dayIds.length];
		dayTexts = new TextView[dayIds.length];
		
		final SoundManager soundManager = SoundManager.getInstance(getActivity()
				.getApplicationContext());
		
		//close button configuration
		closeButton = (Button)dialog.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				soundManager.playCoinSound();
				DailyRewardsDialog.this.dismiss();
			}
		});
		
		dialogTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DimboRegular.ttf");
		
		//configure day views
		for(int i = 0; i < dayIds.length; i++){
			dayImages[i] = (ImageView) dialog.findViewById(dayIds[i]);
			dayTexts[i] = (TextView) dialog.findViewById(dayTextIds[i]);
			
			// This size and the 22 below are overwritten in layoutDialog, which sets 17 for days 1
			// to 4 and 22 for day 5.
			dayTexts[i].setTextSize(ScreenUtil.scaledTextSize(getActivity().getWindowManager(), 18));
			
			String dayText = String.format(getString(R.string.dailyDayText),  i + 1);
			
			// Only the last day's text gets "+" and a second line "+100".
			if(i == dayIds.length -1){
				dayText += "+\n+100";
				dayTexts[i].setTextSize(ScreenUtil.scaledTextSize(getActivity().getWindowManager(), 22));
			}
			
			dayTexts[i].setText(dayText);
			dayTexts[i].setTypeface(dialogTypeface);
			
			// Example: currentDay 2 shows days 1 and 2 passed, day 3 active and days 4 and 5
			// locked; a value of 5 or more marks all days passed.
			if(i < currentDay)//previous days
				dayImages[i].setBackgroundResource(passedDayDrawables[i]);
			else if(i == currentDay)//current day
				dayImages[i].setBackgroundResource(activeDayDrawables[i]);
			else//the rest
				dayImages[i].setBackgroundResource(lockedDayDrawables[i]);
			
			dayImages[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					soundManager.playCoinSound();
					DailyRewardsDialog.this.dismiss();
				}
			});
		}
		
		// Runs inside onCreateDialog, before this fragment's onResume, so sizes use whatever
		// screen size ScreenUtil already holds.
		layoutDialog(dialog);

		return dialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//set screen metrics
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Refreshes the size ScreenUtil keeps for the host activity's percent helpers; the
		// dialog's own layout was already sized with the earlier value.
		ScreenUtil.setScreenSize(metrics.widthPixels, metrics.heightPixels);
	}

	private void layoutDialog(Dialog dialog) {

		TextView rewardText = (TextView) dialog.findViewById(R.id.rewardText);
		TextView day1Text = (TextView) dialog.findViewById(R.id.day1Text);
		TextView day2Text = (TextView) dialog.findViewById(R.id.day2Text);
		TextView day3Text = (TextView) dialog.findViewById(R.id.day3Text);
		TextView day4Text = (TextView) dialog.findViewById(R.id.day4Text);
		TextView day5Text = (TextView) dialog.findViewById(R.id.day5Text);
		
		RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.rootLayout).getLayoutParams();
		RelativeLayout.LayoutParams closeButtonParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) dialog.findViewById(R.id.topLayout).getLayoutParams();
		RelativeLayout.LayoutParams rewardTextParams = (RelativeLayout.LayoutParams) rewardText.getLayoutParams();
		LinearLayout.LayoutParams middleParams = (LinearLayout.LayoutParams) dialog.findViewById(R.id.middleLayout).getLayoutParams();
		RelativeLayout.LayoutParams fourDaysParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.fourDaysLayout).getLayoutParams();
		RelativeLayout.LayoutParams dayFiveParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.dayFive).getLayoutParams();
		RelativeLayout.LayoutParams day1TextParams = (RelativeLayout.LayoutParams) day1Text.getLayoutParams();
		RelativeLayout.LayoutParams day2TextParams = (RelativeLayout.LayoutParams) day2Text.getLayoutParams();
		RelativeLayout.LayoutParams day3TextParams = (RelativeLayout.LayoutParams) day3Text.getLayoutParams();
		RelativeLayout.LayoutParams day4TextParams = (RelativeLayout.LayoutParams) day4Text.getLayoutParams();
		RelativeLayout.LayoutParams day5TextParams = (RelativeLayout.LayoutParams) day5Text.getLayoutParams();
		
		//sizes
		int rootSize = ScreenUtil.percentOfBestWidth(90.0f);
		int closeButtonWidth = ScreenUtil.percentOfBestWidth(19.512f);
		// Heights are derived from widths by fixed divisors; e.g. a 195-wide close button gets
		// (int)(195 / 1.074) = 181.
		int closeButtonHeight = (int) (closeButtonWidth / 1.074f);
		int topHeight = (int) (rootSize / 3.429f);
		int rewardTextWidth = ScreenUtil.percentOfBestWidth(70.732f);
		int rewardTextHeight = (int) (rewardTextWidth / 4.461f);
		int middleHeight = (int) (rootSize / 1.412f);
		int fourDaysWidth = ScreenUtil.percentOfBestWidth(80.488f);
		int fourDaysHeight = (int) (fourDaysWidth / 2.2f);
		// Day five's strip shares the four-day block's width, with a height derived from that same
		// width.
		int dayFiveHeight = (int) (fourDaysWidth / 3.474f);
		int dayWidth = ScreenUtil.percentOfBestWidth(17.073f);
		// Days 1 to 4 are 1.3 times as tall as they are wide.
		int dayHeight = (int) (dayWidth * 1.3f);
		int lastDayWidth = ScreenUtil.percentOfBestWidth(48.78f);
		int lastDayHeight = (int) (lastDayWidth / 2.778f);
		int lastDayTextWidth = ScreenUtil.percentOfBestWidth(39.024f);
		float textSize = ScreenUtil.scaledTextSize(getActivity().getWindowManager(), 17);
		
		//set root item size
		rootParams.height = rootSize;
		rootParams.width = rootSize;
		
		//set close button
		closeButtonParams.width = closeButtonWidth;
		closeButtonParams.height = closeButtonHeight;
		
		//set top layout
		topParams.width = rootSize;
		topParams.height = topHeight;
		
		//set reward text
		rewardTextParams.width = rewardTextWidth;
		rewardTextParams.height = rewardTextHeight;
		rewardText.setTypeface(dialogTypeface);
		// Sizes here are set with an explicit sp unit, the same unit setTextSize(float) uses.
		rewardText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtil.scaledTextSize(getActivity().getWindowManager(), 18));
		
		//set middle layout
		middleParams.width = rootSize;
		middleParams.height = middleHeight;
		
		//set four day layout
		fourDaysParams.width = fourDaysWidth;
		fourDaysParams.height = fourDaysHeight;
		
		//set day five layout
		dayFiveParams.width = fourDaysWidth;
		dayFiveParams.height = dayFiveHeight;
		
		//set day texts
		day1TextParams.width = dayWidth;
		day2TextParams.width = dayWidth;
		day3TextParams.width = dayWidth;
		day4TextParams.width = dayWidth;
		// The last day's text is narrower than its image (39.024% against 48.78% of best width)
		// but has the same height.
		day5TextParams.width = lastDayTextWidth;
		day5TextParams.height = lastDayHeight;

		day1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		day2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		day3Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		day4Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		day5Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtil.scaledTextSize(getActivity().getWindowManager(), 22));
		
		//day images
		for(int i = 0; i < dayImages.length - 1; i++){
			
			dayImages[i].getLayoutParams().width = dayWidth;
			dayImages[i].getLayoutParams().height = dayHeight;
		}
		
		dayImages[dayIds.length - 1].getLayoutParams().width = lastDayWidth;
		dayImages[dayIds.length - 1].getLayoutParams().height = lastDayHeight;
	}
	
}

/*
 * Builds and shows the end-of-level dialog as a plain Dialog from a static method, so the fragment
 * machinery it extends is not used. It measures the display for ScreenUtil and inflates the
 * layout. From the level state and earned points it picks coin and points images or shows the
 * passed text, and it hides the ad button where no ad can be played. It then wires three buttons
 * and sizes every region from the dialog width and height before showing it. The buttons call back
 * into the hosting activity, which is checked for TrainingScreenGamePlay and otherwise cast to
 * PlumberGamePlay.
 */
package com.miritra.connectpipes.plumber.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.miritra.connectpipes.plumber.GamePrefs;
import com.miritra.connectpipes.plumber.LevelProgress;
import com.miritra.connectpipes.plumber.PlumberGamePlay;
import com.miritra.connectpipes.plumber.R;
import com.miritra.connectpipes.plumber.TrainingScreenGamePlay;
import com.miritra.connectpipes.plumber.daily.DailyPuzzlesGamePlay;
import com.miritra.connectpipes.plumber.housing_ad.ScreenUtil;

public class LevelPassedDialog extends DialogFragment {
    /**
     * levelState chooses between the reward view and the plain passed view, and numberOfPoints
     * picks the images inside the reward view.
     */
    public static void showLevelPassed(final Activity context, final int levelNumber,
                                final LevelProgress.LevelState levelState, int numberOfPoints) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = context.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        final int windowWidth = metrics.widthPixels;
        final int windowHeight = metrics.heightPixels;
        // ScreenUtil gets the current display size here, before any of the percentOf and
        // scaledTextSize calls below that size the dialog.
        ScreenUtil.setScreenSize(windowWidth, windowHeight);
        GamePrefs.getCurrentLevel(context.getApplicationContext());

        // On the training screen the ad button is always hidden, and Next starts PlumberGamePlay
        // instead of loading the next level in place.
        final boolean isTraining = context instanceof TrainingScreenGamePlay;
        final boolean isDaily = context instanceof DailyPuzzlesGamePlay;
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.level_passed_dialog,null);
        //Transparent background
        layout.getBackground().setAlpha(0);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(layout);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        cd.setAlpha(0xFF);
        dialog.getWindow().setBackgroundDrawable(cd);
        Rect displayRectangle = new Rect();
        Window window = context.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        int width = ScreenUtil.percentOfWidth(90);
        // The height is taken from the width as well (60 against 90), so the dialog's shape does
        // not follow the screen height.
        int height = ScreenUtil.percentOfWidth(60);
        dialog.getWindow().setLayout(width,height);

        final Button watchMoreButton = (Button)layout.findViewById(R.id.tenTimesButton);
        final ImageView coinsImage = (ImageView)dialog.findViewById(R.id.coinsImageView);
        final TextView pointsText = (TextView)dialog.findViewById(R.id.pointsText);
        ImageView pointsImage = (ImageView)dialog.findViewById(R.id.pointsImageView);
        // Only the UNLOCKED state shows the coin and points images. Any other state hides the
        // coins and the ad button and shows the passed string instead.
        if (levelState == LevelProgress.LevelState.UNLOCKED) {
            //UNLOCKED
            pointsText.setVisibility(View.GONE);
            //Showing reward
            if (numberOfPoints == 1) {
                coinsImage.setImageResource(R.drawable.coin1);
                pointsImage.setBackgroundResource(R.drawable.points10);
            }
            else if (numberOfPoints == 2) {
                coinsImage.setImageResource(R.drawable.coin2);
                pointsImage.setBackgroundResource(R.drawable.points20);
            }
            else if (numberOfPoints == 3) {
                coinsImage.setImageResource(R.drawable.coin3);
                pointsImage.setBackgroundResource(R.drawable.points30);
            }
        }
        else {
            watchMoreButton.setVisibility(View.GONE);
            dialog.findViewById(R.id.coinsImageView).setVisibility(View.GONE);
            pointsText.setVisibility(View.VISIBLE);
            pointsText.setText(context.getResources().getString(R.string.passed_text));
        }
        if (isTraining) {
            //No watching ads on training screen
            watchMoreButton.setVisibility(View.GONE);
        }
        // Outside training the activity is cast to PlumberGamePlay, and the ad button is hidden
        // when no ad is ready at the moment the dialog is built.
        if (!isTraining && !((PlumberGamePlay)context).isAdReady()) {
            watchMoreButton.setVisibility(View.GONE);
        }
        watchMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check lets only the first tap act. Readiness is checked again at
                // tap time, so a button shown earlier starts no ad if none is ready now.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    if (((PlumberGamePlay)context).isAdReady())
                        ((PlumberGamePlay)context).showUnityAd();
                }
            }
        });

        View nextButton = layout.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // From training, the training activity is finished and the game screen opens at
                // the next level number in the simple group; level 4 leads to level 5, for
                // example.
                if (isTraining) {
                    context.finish();
                    Intent intent = new Intent(context, PlumberGamePlay.class);
                    intent.putExtra("com.miritra.connectpipes.plumber.levelnum", levelNumber + 1);
                    intent.putExtra("com.miritra.connectpipes.plumber.levelgroup", "simple");
                    context.startActivity(intent);
                }
                else {
                    ((PlumberGamePlay)context).loadNextLevel();
                }
            }
        });


        //Coins icons
        int coinsWidth = ScreenUtil.percentOfWidth(20);
        int coinsHeight = ScreenUtil.percentOfWidthSafe(10);
        //Close button
        Button closeX = (Button)layout.findViewById(R.id.closeButton);
        closeX.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    // Closing dismisses the dialog and also finishes the hosting activity, leaving
                    // the level screen instead of going on.
                    context.finish();
                }
            }
        });

        //Layout

        //Dialog layout sizes
        int buttonHeight = ScreenUtil.percentOfWidthSafe(10);
        int buttonWidth = ScreenUtil.percentOfWidth(25);
        // Regions get margin/3 on each side; each button gets a full margin on its inner side and
        // margin/3 below. With a margin of 60, for example, that is 20 at the sides and 20 below.
        int margin = ScreenUtil.percentOfDiagonal(3);
        RelativeLayout.LayoutParams p;//Current layout params
        //Middle dialog layout
        View coinsAndPointsLayout = layout.findViewById(R.id.coinsAndPointsLayout);
        p = (LayoutParams) coinsAndPointsLayout.getLayoutParams();
        // The three regions split the dialog height: half for coins and points, a quarter for the
        // buttons and a quarter for the title. A height of 600 gives 300, 150 and 150.
        p.height = height/2;
        p.setMargins(margin/3,0,margin/3,0);
        //Buttons layout
        View buttonsLayout = layout.findViewById(R.id.buttonsLayout);
        p = (LayoutParams) buttonsLayout.getLayoutParams();
        p.height = height/4;
        p.setMargins(margin/3,0,margin/3,0);
        //LevelPassedLayout
        View levelPassedLayout = layout.findViewById(R.id.levelPassedLayout);
        p = (LayoutParams) levelPassedLayout.getLayoutParams();
        p.height = height/4;
        p.setMargins(margin/3,0,margin/3,0);
        //Close button
        int xSize = ScreenUtil.percentOfWidthSafe(10);
        p = (LayoutParams) closeX.getLayoutParams();
        p.width = xSize;
        p.height = xSize;


        //Congratulations text on the top
        TextView congratsTextView = (TextView)layout.findViewById(R.id.levelPassedTextView);
        //Text size;
        float textSize = ScreenUtil.scaledTextSize(context.getWindowManager(), 24);
        congratsTextView.setTextSize(textSize);
        p = (LayoutParams) congratsTextView.getLayoutParams();
        // The title sits 40% down its region, read from the height set just above; a region of 150
        // gives a top margin of 60.
        p.topMargin = (int)(0.4f * levelPassedLayout.getLayoutParams().height);
        //Points places for coins or "Passed" text
        TextView pointsTextView = (TextView)layout.findViewById(R.id.pointsText);
        pointsTextView.setMovementMethod(new ScrollingMovementMethod());
        textSize = ScreenUtil.scaledTextSize(context.getWindowManager(), 24);
        pointsTextView.setTextSize(textSize);
        //Coins icons
        ImageView coins = (ImageView)layout.findViewById(R.id.coinsImageView);
        p = (LayoutParams) coins.getLayoutParams();
        p.width = coinsWidth;
        p.height = coinsHeight;
        ImageView points = (ImageView)layout.findViewById(R.id.pointsImageView);
        p = (LayoutParams) points.getLayoutParams();
        p.width = coinsWidth;
        p.height = coinsHeight;
        // The width left after the two images is cut into four parts. One part goes left of the
        // coins and one part right of the points. A width of 900 with images of 180 gives (900 -
        // 360) / 4 = 135.
        int imageMargin = (width - 2*coinsWidth)/4;
        p.setMargins(0,0,imageMargin,0);
        p = (LayoutParams) coins.getLayoutParams();
        p.setMargins(imageMargin,0,0,0);
        // The two buttons sit in a LinearLayout, so their params are the LinearLayout kind. Their
        // inner margins leave a gap of twice margin between them.
        LinearLayout.LayoutParams tenTimesParams = (LinearLayout.LayoutParams)layout.findViewById(R.id.tenTimesButton).getLayoutParams();
        LinearLayout.LayoutParams nextParams = (LinearLayout.LayoutParams)layout.findViewById(R.id.nextButton).getLayoutParams();
        tenTimesParams.width = buttonWidth;
        tenTimesParams.height = buttonHeight;
        tenTimesParams.setMargins(0,0,margin,margin/3);
        nextParams.width = buttonWidth;
        nextParams.height = buttonHeight;
        nextParams.setMargins(margin,0,0,margin/3);

        // p still holds the coins image params from above, and setting them back requests a new
        // layout with the changed sizes.
        coins.setLayoutParams(p);
        // Not cancelable, so Back and outside taps do not close it. Only the close, next and ad
        // buttons dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }
}

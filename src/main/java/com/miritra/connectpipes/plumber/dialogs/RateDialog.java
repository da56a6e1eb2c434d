/*
 * Shows the rate-the-app prompt as a plain Dialog and records in shared preferences once the user
 * has been sent to the store page. showRateDialog measures the display for ScreenUtil, inflates
 * the layout and wires the not now, rate and close buttons. It then sizes regions, texts and the
 * stars image from the dialog width and height. The rate button checks connectivity with
 * isNetworkAvailable first and calls markAppRated only after the store activity has started.
 */
package com.miritra.connectpipes.plumber.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import android.widget.Toast;

import com.miritra.connectpipes.plumber.R;
import com.miritra.connectpipes.plumber.housing_ad.ScreenUtil;

/**
 * This class shows rate dialog and also stores information
 * that the user rated the app.
 */
public class RateDialog extends DialogFragment {
    /**
     * Writes a true flag into a private preferences file. apply saves it in the background, so the
     * call returns at once, and repeating it only rewrites the same value.
     */
    public static void markAppRated(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.miritra.connectpipes.plumber.RATE_NAME", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("com.miritra.connectpipes.plumber.APP_RATED", true).apply();
    }

    /**
     * Needs an Activity for its window, its inflater and for starting the store activity.
     * ScreenUtil receives the display size before any sizing below.
     */
    public static void showRateDialog(final Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = context.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        final int windowWidth = metrics.widthPixels;
        final int windowHeight = metrics.heightPixels;
        ScreenUtil.setScreenSize(windowWidth, windowHeight);




        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.rate_dialog_layout,null);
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
        int height = ScreenUtil.percentOfWidth(70);
        dialog.getWindow().setLayout(width,height);

        View notNowButton = layout.findViewById(R.id.not_now_button);
        notNowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not now only closes the dialog and records nothing, so the app is not marked as
                // rated.
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        View rateButton = layout.findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Market Intent
                if (isNetworkAvailable(context.getApplicationContext())) {
                    String packageName = context.getApplicationContext().getPackageName();
                    // The market: scheme opens the store page for this package. The app counts as
                    // rated only once that page has opened; with no store the dialog stays open.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    try {
                        context.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Reached only when the store activity started, and the flag is written before
                    // the dialog is dismissed.
                    markAppRated(context.getApplicationContext());
                    if (dialog.isShowing())
                        dialog.dismiss();
                } else {
                    Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }
            }
        });



        //Stars picture and size
        int starsImageWidth = (int)(width*0.4);
        int starsImageHeight = (int)(height/8.5f);
        //Close button
        Button closeX = (Button)layout.findViewById(R.id.closeButton);
        closeX.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        //Layout

        //Dialog layout sizes
        int buttonHeight = ScreenUtil.percentOfWidthSafe(10);
        int buttonWidth = ScreenUtil.percentOfWidth(20);
        int margin = ScreenUtil.percentOfDiagonal(3);
        RelativeLayout.LayoutParams p;//Current layout params
        //Middle dialog layout
        View starsAndMessageLayout = layout.findViewById(R.id.starsAndMessageLayout);
        p = (LayoutParams) starsAndMessageLayout.getLayoutParams();
        // Regions take half, a quarter and a fifth of the height; a height of 700 gives 350, 175
        // and 140.
        p.height = height/2;
        // This width is read further down to size the invitation text, so it must be set before
        // that line.
        p.width = width;
        p.setMargins(margin/3,0,margin/3,0);
        //Buttons layout
        View buttonsLayout = layout.findViewById(R.id.buttonsLayout);
        p = (LayoutParams) buttonsLayout.getLayoutParams();
        p.height = height/4;
        p.setMargins(margin/3,0,margin/3,0);
        //RateAppLayout
        View rateAppLayout = layout.findViewById(R.id.rateAppLayout);
        p = (LayoutParams) rateAppLayout.getLayoutParams();
        p.height = height/5;
        p.setMargins(margin/3,0,margin/3,0);
        //Close button
        int xSize = ScreenUtil.percentOfWidthSafe(10);
        p =  (LayoutParams)closeX.getLayoutParams();
        p.width = xSize;
        p.height = xSize;


        //Text view with "Rate that app" message
        TextView rateAppTextView = (TextView)layout.findViewById(R.id.rateAppTextView);
        //Text size;
        float textSize = ScreenUtil.scaledTextSize(context.getWindowManager(), 16);
        rateAppTextView.setTextSize(textSize);
        rateAppTextView.setPadding(ScreenUtil.percentOfDiagonal(3),0,0,0);
        //Text view with invitation
        TextView subMessageText = (TextView)layout.findViewById(R.id.subMessageText);
        textSize = ScreenUtil.scaledTextSize(context.getWindowManager(), 18);
        subMessageText.setTextSize(textSize);
        // The invitation text is 80% as wide as its region, 720 of 900 for example. Longer text
        // scrolls through the movement method set after it.
        subMessageText.setWidth((int) (starsAndMessageLayout.getLayoutParams().width*0.8f));
        subMessageText.setText(R.string.rate_invitation);
        subMessageText.setMovementMethod(new ScrollingMovementMethod());
        ImageView starsImage = (ImageView)layout.findViewById(R.id.starsImageView);
        p = (LayoutParams) starsImage.getLayoutParams();
        p.width = starsImageWidth;
        p.height = starsImageHeight;
        LinearLayout.LayoutParams notNowParams = (LinearLayout.LayoutParams)layout.findViewById(R.id.not_now_button).getLayoutParams();
        LinearLayout.LayoutParams rateParams = (LinearLayout.LayoutParams)layout.findViewById(R.id.rateButton).getLayoutParams();
        notNowParams.width = buttonWidth;
        notNowParams.height = buttonHeight;
        // Each button has a full margin on its inner side, leaving a gap of twice margin between
        // them, and a quarter margin below.
        notNowParams.setMargins(0,0,margin,margin/4);
        rateParams.width = buttonWidth;
        rateParams.height = buttonHeight;
        rateParams.setMargins(margin,0,0,margin/4);

        // p still holds the stars image params, and setting them back asks for a new layout with
        // the new size.
        starsImage.setLayoutParams(p);

        // Not cancelable, so Back does not close it. Only not now, close or a rate tap that
        // reaches the store dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }



    /**
     * Returns false when there is no active network; otherwise it returns whether that network
     * reports being connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

/*
 * Fragment dialog that shows a single reward text over a full-screen, dim translucent background.
 * The caller sets the text with setReward before showing it. onSaveInstanceState stores the text
 * and onCreateDialog reads it back when the fragment is recreated. onCreateDialog inflates the
 * layout, wires OK and close to dismiss, and calls layoutViews to size every part through
 * ScreenUtil before returning the dialog.
 */
package com.miritra.connectpipes.plumber.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.miritra.connectpipes.plumber.R;
import com.miritra.connectpipes.plumber.housing_ad.ScreenUtil;

/**
 * Dialog showing the reward the user received.
 */
public class RewardsDialogFragment extends DialogFragment{
    /**
     * Null until setReward is called or a saved state restores it; a null value leaves the reward
     * text empty.
     */
    private String reward;//What user won - number of coins etc.

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View  dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.install_rewards_dialog, null);
        //Handling OK button
        dialogLayout.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //Handling close button
        dialogLayout.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //Handling message text, kept across a recreation of the fragment
        if (savedInstanceState != null) {
            // The saved value replaces the field because a recreated fragment is a new instance
            // whose field was never set.
            reward = savedInstanceState.getString("reward");
        }
        TextView rewardText = (TextView)dialogLayout.findViewById(R.id.rewardText);
        rewardText.setText(reward);

        // Alpha 0xcc is 204 of 255, about 80% opaque over a dark gray.
        ColorDrawable backColor = new ColorDrawable(0xcc222222);//semitransparent gray color
        // The translucent full-screen theme makes the window cover the screen, so the box size is
        // set by layoutViews on dialogLayout instead of on the window.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(backColor);//background now is semitransparent
        //Layout views
        layoutViews(dialogLayout);

        return dialog;
    }

    /**
     * Put all views into their right places
     */
    private void layoutViews(View view) {
        // Unlike the other dialogs here, this fragment makes no setScreenSize call before taking
        // these sizes.
        int width = ScreenUtil.percentOfWidth(90);
        int height = ScreenUtil.percentOfWidth(60);
        int okButtonHeight = ScreenUtil.percentOfWidthSafe(10);
        int okButtonWidth = ScreenUtil.percentOfWidth(20);
        int margin = ScreenUtil.percentOfDiagonal(3);

        //Close button layout
        View closeBtnLayout = view.findViewById(R.id.closeButtonLayout);
        RelativeLayout.LayoutParams p;
        p = (LayoutParams) closeBtnLayout.getLayoutParams();
        // The close bar, center and bottom regions take a fifth, a half and a quarter of the
        // height; a height of 600 gives 120, 300 and 150.
        p.height = height/5;
        p.setMargins(margin/3,0,margin/3,0);

        //Close Button
        int closeBtnSize = ScreenUtil.percentOfWidthSafe(10);
        View closeButton = view.findViewById(R.id.closeButton);
        p = (LayoutParams) closeButton.getLayoutParams();
        p.width = closeBtnSize;
        p.height = closeBtnSize;
        //Ok button
        View okButton = view.findViewById(R.id.okButton);
        p = (LayoutParams) okButton.getLayoutParams();
        p.width = okButtonWidth;
        p.height = okButtonHeight;



        //Coins image
        View coinsImage = view.findViewById(R.id.coinsImage);
        p = (LayoutParams) coinsImage.getLayoutParams();
        // The coins image is square, with width and height both from percentOfWidthSafe(15).
        p.width = p.height = ScreenUtil.percentOfWidthSafe(15);
        p.leftMargin = ScreenUtil.percentOfDiagonal(5);

        //Text view with reward
        View rewardText = view.findViewById(R.id.rewardText);
        p = (LayoutParams) rewardText.getLayoutParams();
        p.height = ScreenUtil.percentOfWidthSafe(20);
        p.leftMargin = ScreenUtil.percentOfWidth(3);
        p.rightMargin = ScreenUtil.percentOfWidth(5);
        p.bottomMargin = ScreenUtil.percentOfWidthSafe(3);

        //Center layout
        View centerLayout = view.findViewById(R.id.centerLayout);
        p = (LayoutParams) centerLayout.getLayoutParams();
        p.height = height/2;
        p.width = width;
        p.setMargins(margin/3,0,margin/3,0);

        //Bottom layout
        View bottomLayout = view.findViewById(R.id.bottomLayout);
        p = (LayoutParams) bottomLayout.getLayoutParams();
        p.height = height/4;
        p.setMargins(margin/3,0,margin/3,0);

        //Dialog layout
        View dialogLayout = view.findViewById(R.id.dialogLayout);
        p = (LayoutParams) dialogLayout.getLayoutParams();
        // The outer box gets the full width and height that the regions above were cut from.
        p.width = width;
        p.height = height;


        //Reward text size. Setting text size
        float fontSize = ScreenUtil.scaledTextSize(getActivity().getWindowManager(), 20);
        TextView tv = (TextView)view.findViewById(R.id.rewardText);
        tv.setTextSize(fontSize);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("reward", reward);
    }

    /**
     * Must be called before the dialog is created for the text to appear. A later call changes
     * only the value that is saved.
     */
    public void setReward(String reward) {
        this.reward = reward;
    }
}

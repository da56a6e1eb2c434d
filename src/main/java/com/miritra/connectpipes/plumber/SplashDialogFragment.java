/*
 * Shows a full-screen splash dialog that cannot be cancelled, sizes three frame views and a name
 * image from the screen size, and animates them in with staggered scale and fade. When the timing
 * animation on the second frame ends, the dialog is dismissed and the host MainMenu is told
 * through onScreenReady. layoutFrames runs after setContentView and before animateFrames, so sizes
 * are in place when the animations start.
 */
package com.miritra.connectpipes.plumber;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.miritra.connectpipes.plumber.housing_ad.ScreenUtil;

public class SplashDialogFragment extends DialogFragment implements
		Animation.AnimationListener {

	private View frame1, frame2, frame3, root;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		root = getActivity().getLayoutInflater().inflate(
				R.layout.splash_screen_layout, null);

		frame1 = root.findViewById(R.id.splash_frame_1);
		frame2 = root.findViewById(R.id.splash_frame_2);
		frame3 = root.findViewById(R.id.splash_frame_3);

		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setCancelable(false);
		// DialogFragment hands its own cancelable flag on to the dialog once created, so it is
		// cleared too.
		setCancelable(false);
		dialog.setContentView(root);
		layoutFrames();
		animateFrames();

		return dialog;
	}

	/**
	 * Left empty and without a call to super, so this fragment writes nothing to the saved bundle.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
	}

	/**
	 * Sizes the root to the full screen and gives all three frames the same size: each is 70
	 * percent of the screen width wide and three quarters of that tall, so a percentOfWidth(70) of
	 * 756 gives 756 by 567. The casts require the frames and the name image to sit in a
	 * RelativeLayout.
	 */
	private void layoutFrames() {
		root.getLayoutParams().width = ScreenUtil.getScreenWidth();
		root.getLayoutParams().height = ScreenUtil.getScreenHeight();
		System.out.println("SPLASH__ w and h = " + root.getLayoutParams().width
				+ " " + root.getLayoutParams().height);
		System.out.println("SPLASH__ screen height = "
				+ ScreenUtil.getScreenHeight());

		final RelativeLayout.LayoutParams[] params = new RelativeLayout.LayoutParams[] {
				(RelativeLayout.LayoutParams) root
						.findViewById(R.id.splash_frame_1).getLayoutParams(),
				(RelativeLayout.LayoutParams) root
						.findViewById(R.id.splash_frame_2).getLayoutParams(),
				(RelativeLayout.LayoutParams) root
						.findViewById(R.id.splash_frame_3).getLayoutParams() };

		final int frameWidth = ScreenUtil.percentOfWidth(70);
		final int frameHeight = (int) (frameWidth * 0.75f);
		final int frameTopMargin = ScreenUtil.percentOfWidthSafe(20);

		for (int i = 0; i < params.length; i++) {
			params[i].width = frameWidth;
			params[i].height = frameHeight;
			params[i].topMargin = frameTopMargin;
		}

		final RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) root
				.findViewById(R.id.companyNameimage).getLayoutParams();

		nameParams.width = ScreenUtil.percentOfWidth(80);
		nameParams.height = ScreenUtil.percentOfWidthSafe(15);
		nameParams.bottomMargin = ScreenUtil.percentOfWidthSafe(40);
	}

	/**
	 * Frame 2 starts at once, frame 1 after 300 ms and frame 3 after 600 ms, each growing from its
	 * centre and fading in over 1500 ms. All three have finished by 2100 ms, when the name image's
	 * 2100 ms grow from half size and fade also ends.
	 */
	private void animateFrames() {
		final AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		animation.setFillBefore(true);
		animation.setFillAfter(true);
		animation.setStartOffset(300);
		animation.setDuration(1500);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillBefore(true);
		alphaAnimation.setDuration(1500);
		alphaAnimation.setStartOffset(300);
		animationSet.addAnimation(animation);
		animationSet.addAnimation(alphaAnimation);

		frame1.startAnimation(animationSet);

		animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
				.5f, Animation.RELATIVE_TO_SELF, .5f);
		final AnimationSet animationSet2 = new AnimationSet(true);
		animation.setStartOffset(0);
		animation.setFillBefore(true);
		animation.setFillAfter(true);
		animation.setDuration(1500);
		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillBefore(true);
		alphaAnimation.setDuration(1500);
		alphaAnimation.setStartOffset(0);

		// near-identity scale that only serves to signal the end of the splash
		final Animation animation2 = new ScaleAnimation(.9999f, 1, .9999f, 1);
		animation2.setDuration(1000);
		// Starts at 2100 ms, when frame 3 is done, and runs for 1000 ms, so the splash ends about
		// 3100 ms after the animations start.
		animation2.setStartOffset(2100);
		animation2.setAnimationListener(this);

		animationSet2.addAnimation(animation2);
		animationSet2.addAnimation(animation);
		animationSet2.addAnimation(alphaAnimation);

		frame2.startAnimation(animationSet2);

		animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
				.5f, Animation.RELATIVE_TO_SELF, .5f);
		final AnimationSet animationSet3 = new AnimationSet(true);
		animation.setStartOffset(600);
		animation.setDuration(1500);
		animation.setFillBefore(true);
		animation.setFillAfter(true);
		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillBefore(true);
		alphaAnimation.setDuration(1500);
		alphaAnimation.setStartOffset(600);
		animationSet3.addAnimation(animation);
		animationSet3.addAnimation(alphaAnimation);

		frame3.startAnimation(animationSet3);

		final AnimationSet animationSet4 = new AnimationSet(true);

		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(2100);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillBefore(true);
		animationSet4.addAnimation(alphaAnimation);

		animation = new ScaleAnimation(.5f, 1, .5f, 1,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		animation.setDuration(2100);
		animation.setFillAfter(true);
		animation.setFillBefore(true);
		animationSet4.addAnimation(animation);

		root.findViewById(R.id.companyNameimage).startAnimation(animationSet4);

	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		// Dismisses first, then hands control to the host activity, which must be a MainMenu or
		// the cast throws.
		dismiss();
		((MainMenu) getActivity()).onScreenReady();
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	/**
	 * Back presses and outside touches cannot cancel this dialog, so this runs only on a cancel
	 * made from code; it then ends the splash the same way the animation does.
	 */
	@Override
	public void onCancel(final DialogInterface dialog) {
		super.onCancel(dialog);
		dismiss();
		((MainMenu) getActivity()).onScreenReady();
	}
}

// Stands in for the Unity Ads SDK: the rewarded ad behind PlumberGamePlay.isAdReady()/showUnityAd().
package com.unity3d.ads;

import android.app.Activity;

/**
 * No ad is ready until a test's own call to setReady makes one; a shown ad is used up and reports
 * that it finished.
 */
public final class UnityAds {

	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public interface IUnityAdsListener {
		void onUnityAdsFinish(String placementId, FinishState result);
	}

	private static IUnityAdsListener listener;
	private static boolean ready;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
	}

	public static boolean isReady() {
		return ready;
	}

	public static void setReady(boolean isReady) {
		ready = isReady;
	}

	public static void show(Activity activity) {
		if (!ready)
			return;
		ready = false;
		// Reports completion inside show, while the real SDK reports it only after the video
		// closes.
		if (listener != null)
			listener.onUnityAdsFinish("rewardedVideo", FinishState.COMPLETED);
	}
}

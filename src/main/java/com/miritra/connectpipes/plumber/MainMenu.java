/*
 * Runs the game's main menu screen: it finds and sizes the menu views from the screen dimensions,
 * wires each button to its screen or dialog, and grants a coin bonus when opened from the reminder
 * notification. Tapping Play goes through an interstitial ad when one is loaded.
 * showPlayInterstitial raises a flag, and the next onResume sees it and opens the packages menu.
 * The daily reward dialog waits for two signals that can arrive in either order, setCurrentDay and
 * onScreenReady, and whichever comes second shows it. If showing fails, rewardPending defers it to
 * the next onResume, and onStart re-arms one reminder alarm each time the screen starts.
 */
package com.miritra.connectpipes.plumber;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admatrix.interstitial.MatrixInterstitialAd;
import com.admatrix.interstitial.options.AdMobInterstitialOptions;
import com.admatrix.interstitial.options.FANInterstitialOptions;
import com.admatrix.interstitial.options.YeahMobiInterstitialOptions;
import com.renretra.core.RenreTra;
import com.renretra.core.RenreTraPrefManager;
import com.miritra.connectpipes.plumber.daily.DailyPuzzlesActivity;
import com.miritra.connectpipes.plumber.daily.DailyRewardManager;
import com.miritra.connectpipes.plumber.daily.DailyRewardsDialog;
import com.miritra.connectpipes.plumber.dialogs.InviteDialog;
import com.miritra.connectpipes.plumber.dialogs.RateDialog;
import com.miritra.connectpipes.plumber.dialogs.RewardsDialogFragment;
import com.miritra.connectpipes.plumber.housing_ad.MoreGames;
import com.miritra.connectpipes.plumber.housing_ad.NewGameItem;
import com.miritra.connectpipes.plumber.housing_ad.ScreenUtil;
import com.miritra.connectpipes.plumber.packages_menu.PackagesMenuActivity;

import java.util.Calendar;

public class MainMenu extends FragmentActivity{
    private ImageView logoImageView;
	private Button playButton;
	private Button helpButton;
	private Button moreGamesButton;
	private Button rateButton;
	private Button playServicesButton;
	private Button fbButton;
	private Button dailyPuzzlesButton;
	private RelativeLayout newGameLayout;
	private ImageView newGameIconImage;

	/**
	 * Set only when showing the reward dialog throws inside setCurrentDay; onResume clears it and
	 * tries again, so a dialog that could not be shown while the activity was not ready is not
	 * lost.
	 */
	private boolean rewardPending = false;
	/**
	 * Day number handed to DailyRewardsDialog under the "currentDay" argument key; it stays 0
	 * until setCurrentDay runs.
	 */
	private int currentDay = 0;
	/**
	 * The two readiness flags below must both be true before the reward dialog appears; each
	 * signal sets its own flag, then checks the other one.
	 */
	private boolean dailyDataLoaded = false;
	private boolean screenReady = false;

	private MatrixInterstitialAd playInterstitial;
	/**
	 * True from the moment the Play ad is shown until the next onResume, which uses it to open the
	 * packages menu once the ad screen goes away.
	 */
	private boolean isInterstitialPlayShowed = false;

	/**
	 * Reads per-network settings from three preference groups. AdMob and FAN default to disabled
	 * with an empty unit id, while YeahMobi defaults to enabled. When ads are blocked for this
	 * user, playInterstitial stays null, and every Play tap then goes straight to the packages
	 * menu.
	 */
	private void preloadAd() {
		RenreTraPrefManager prefs = RenreTraPrefManager.with(this);
		SharedPreferences adMobPreferences = prefs.getGPref("gad");
		SharedPreferences fanPreferences = prefs.getGPref("fan");
		SharedPreferences yeahMobiPreferences = prefs.getGPref("ym");

		boolean isBlockAdOnIncentUser = isBlockAdOnIncentiveUser();
		if(!isBlockAdOnIncentUser){
			// Yeahmobi
			YeahMobiInterstitialOptions yeahMobiOpts = new YeahMobiInterstitialOptions.Builder()
					.setEnabled(yeahMobiPreferences.getBoolean("interstitial_id_live", true))
					.setAdUnitId(yeahMobiPreferences.getString("interstitial_id", "YOUR_YEAHMOBI_INTERSTITIAL_ID"))
					.build();

			// AdMob interstitial
			AdMobInterstitialOptions adMobOpts = new AdMobInterstitialOptions.Builder()
					.setEnabled(adMobPreferences.getBoolean("it_play_live", false))
					.setAdUnitId(adMobPreferences.getString("it_play", ""))
					.build();

			// FAN interstitial
			FANInterstitialOptions fanOpts = new FANInterstitialOptions.Builder()
					.setEnabled(fanPreferences.getBoolean("it_play_live", false))
					.setAdUnitId(fanPreferences.getString("it_play", ""))
					.build();

			// Interstitial Play
			playInterstitial = new MatrixInterstitialAd.Builder(this)
					.setAdMobOptions(adMobOpts)
					.setFANOptions(fanOpts)
					.setYeahMobiOptions(yeahMobiOpts)
					.build();

			// Loading starts at menu creation so an ad may be ready by the time Play is tapped;
			// isAdLoaded is checked only then.
			playInterstitial.load();
		}
	}

	private void showPlayInterstitial() {
		// A null ad (blocked user, or preloadAd failed in onCreate) and an ad that is not loaded
		// yet both take the else branch, so Play never waits on the network.
		if(playInterstitial != null && playInterstitial.isAdLoaded()) {
			isInterstitialPlayShowed = true;
			playInterstitial.show();
			// reload is called right after show, so the same object asks for another ad for a
			// later Play tap.
			playInterstitial.reload();
		} else {
			startPackagesMenuActivity();
		}
	}

	/**
	 * Blocks ads only when both flags are true; an incentive user without the restriction still
	 * sees ads.
	 */
	private boolean isBlockAdOnIncentiveUser() {
		RenreTraPrefManager prefs = RenreTraPrefManager.with(this);
		boolean isIncent = prefs.isIncentUser();
		boolean isRestricted = prefs.isRestricted();
		return isIncent && isRestricted;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu_layout);

		// The SDK's hidden string tables are empty, so its classes cannot load: start without it.
		try {
			preloadAd();
		} catch (LinkageError e) {
			Log.w("MainMenu", "ads not loaded", e);
		}

		// The SDK's hidden string tables are empty, so its classes cannot load: start without it.
		try {
			RenreTra.get().syncSubcribedMessageTopics(false);
		} catch (LinkageError e) {
			Log.w("MainMenu", "topics not synced", e);
		}

		// The wallet is shared by the notification bonus below and by DailyRewardManager at the
		// end of onCreate.
		CoinWallet wallet = new CoinWallet("com.miritra.connectpipes.plumber", getApplicationContext(), 200);

		//Notification
		Intent comingIntent = getIntent();
		boolean isFromNotification = comingIntent.getBooleanExtra("com.miritra.connectpipes.plumber.isfromnotification", false);
		Log.i("Notification : ", "isFromBefore = " + isFromNotification);
		if(isFromNotification) {
			Context context = getApplicationContext();
			SharedPreferences sp = context.getSharedPreferences("com.miritra.connectpipes.plumber.preferences", MODE_PRIVATE);
			long last = sp.getLong("com.miritra.connectpipes.plumber.lastrewardtime", 0);
			long currentTime = System.currentTimeMillis();
			// Whole days since the last bonus, by integer division of milliseconds by 86,400,000.
			// With no stored time, last is 0, so days is huge and the bonus is granted. With 23
			// hours elapsed, days is 0 and only the log line runs, printing the elapsed seconds.
			long days = (currentTime - last) / (1000 * 60 * 60 * 24);
			if(days >= 1) {
				RewardsDialogFragment rewardsDialog = new RewardsDialogFragment();
				rewardsDialog.setReward(getString(R.string.youhavegot) + " " + 40 + " " + getString(R.string.coins));
				rewardsDialog.show(getFragmentManager(), "Bonus Coins");
				// Removing the extra stops later reads of this same intent from triggering a
				// second bonus; the stored time below guards across launches.
				comingIntent.removeExtra("com.miritra.connectpipes.plumber.isfromnotification");
				Log.i("Notification : ", "isFromAfter = " + comingIntent.getBooleanExtra("com.miritra.connectpipes.plumber.isfromnotification", false));
				wallet.loadCoins();
				wallet.addCoins(40);
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Clears the reminder notification that led here, using the same id the
				// notification code must have posted it with.
				nm.cancel(11101001);
				final SharedPreferences.Editor editor = sp.edit();
				// Saving the grant time means the next notification bonus needs another full day,
				// counted from now.
				editor.putLong("com.miritra.connectpipes.plumber.lastrewardtime", currentTime);
				editor.apply();
			} else {
				Log.i("Notification : ", "Double Reward " + (currentTime - last) / 1000);
			}
		}
		
		playButton = (Button)findViewById(R.id.playButton);
		dailyPuzzlesButton = (Button)findViewById(R.id.dailyPuzzlesButton);
		helpButton = (Button)findViewById(R.id.helpButton);
		moreGamesButton = (Button)findViewById(R.id.moreGamesButton);
		rateButton = (Button)findViewById(R.id.rateButton); 
		playServicesButton = (Button)findViewById(R.id.playServicesButton);
		logoImageView = (ImageView)findViewById(R.id.logoImageView);
		fbButton = (Button) findViewById(R.id.fbButton);
		newGameLayout = (RelativeLayout)findViewById(R.id.newGameLayout);
		newGameIconImage = (ImageView)findViewById(R.id.newGameIconImage);

		// set animation that uses animation list
		logoImageView.setImageResource(R.drawable.logo_anim);

		setupReserved();

		dailyPuzzlesButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				final Intent intent = new Intent(MainMenu.this,DailyPuzzlesActivity.class);
				startActivity(intent);
			}
		});

		playButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				showPlayInterstitial();
			}
		});
		
		rateButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				RateDialog.showRateDialog(MainMenu.this);
			}
		});
		
		moreGamesButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(MainMenu.this,MoreGames.class);
				startActivity(intent);
			}
		});
		
		helpButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(MainMenu.this,TrainingScreenGamePlay.class);
				intent.putExtra("com.miritra.connectpipes.plumber.levelgroup", "simple");//default levelgroup
				intent.putExtra("com.miritra.connectpipes.plumber.levelnum", 1);//default levelnum = 1
				intent.putExtra("is_from_main_menu",true);
				startActivity(intent);
			}
		});
		
		playServicesButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Catches a missing browser or store app, so the tap logs the error instead of
				// crashing the menu.
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
					startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		fbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new InviteDialog().show(MainMenu.this.getFragmentManager(), "invite");
			}
		});
		
		// Runs after every findViewById above, since it reads and edits those views' layout
		// params.
		applyButtonLayout();
		new SplashDialogFragment().show(getFragmentManager(), "splash");

		// Runs last, after the views and splash are set up; the reward dialog it may lead to is
		// gated by setCurrentDay and onScreenReady.
		new DailyRewardManager(this, wallet).checkDailyReward();
	}

	private void initPreloadAppOnResume() {
		// The flag alone is not enough; the null check keeps a blocked-ad user from being routed
		// twice.
		if(playInterstitial != null && isInterstitialPlayShowed) {
			isInterstitialPlayShowed = false;
			startPackagesMenuActivity();
		}
	}
	
	private void startPackagesMenuActivity(){
		final Intent intent = new Intent(MainMenu.this, PackagesMenuActivity.class);
		startActivity(intent);
	}

	@SuppressLint("WrongViewCast")
	private void applyButtonLayout(){

		// Pushes the current display size into ScreenUtil first, because every percentOf call
		// below is computed from it.
		updateScreenMetrics();

		RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams) logoImageView.getLayoutParams();
		RelativeLayout.LayoutParams playLayoutParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        RelativeLayout.LayoutParams dailyPuzzlesLayoutParams = (RelativeLayout.LayoutParams) dailyPuzzlesButton.getLayoutParams();
		LinearLayout.LayoutParams moreLayoutParams = (LinearLayout.LayoutParams)moreGamesButton.getLayoutParams();
		LinearLayout.LayoutParams helpLayoutParams = (LinearLayout.LayoutParams) helpButton.getLayoutParams();
		LinearLayout.LayoutParams servicesLayoutParams = (LinearLayout.LayoutParams)playServicesButton.getLayoutParams();
		LinearLayout.LayoutParams rateLayoutParams = (LinearLayout.LayoutParams)rateButton.getLayoutParams();
		RelativeLayout.LayoutParams fbLayoutParams = (RelativeLayout.LayoutParams) fbButton.getLayoutParams();

		logoLayoutParams.height = ScreenUtil.percentOfWidthSafe(25.0f);
		logoLayoutParams.width = ScreenUtil.percentOfWidth(83.0f);
		logoLayoutParams.topMargin = ScreenUtil.percentOfWidthSafe(20.0f);

		playLayoutParams.height = ScreenUtil.percentOfWidthSafe(20.0f);
		playLayoutParams.width = ScreenUtil.percentOfWidth(43.0f);
		// Puts the Play button's bottom edge on the vertical centre of the screen. For example,
		// with a 1920 px tall screen and a button height of 200, the top margin is 760 and the
		// bottom sits at 960.
		playLayoutParams.topMargin = ScreenUtil.getScreenHeight()/2 - playLayoutParams.height;

        dailyPuzzlesLayoutParams.height = ScreenUtil.percentOfWidthSafe(20.0f);
        dailyPuzzlesLayoutParams.width =  ScreenUtil.percentOfWidth(43.0f);

		int smallButtonSize = ScreenUtil.percentOfDiagonal(10.0f);
		// Centres each small button in a third of the screen width. For example, with a width of
		// 1080 and a button size of 150, the margin is (360 - 150) / 2 = 105 on each side.
		int btnMargin = (ScreenUtil.getScreenWidth()/3 -smallButtonSize)  / 2;

		moreLayoutParams.leftMargin = btnMargin;
		helpLayoutParams.leftMargin = btnMargin;
		servicesLayoutParams.leftMargin = btnMargin;
		rateLayoutParams.leftMargin = btnMargin;

		moreLayoutParams.rightMargin = btnMargin;
		helpLayoutParams.rightMargin = btnMargin;
        servicesLayoutParams.rightMargin = btnMargin;
        rateLayoutParams.rightMargin = btnMargin;

		moreLayoutParams.width = smallButtonSize;
		helpLayoutParams.width = smallButtonSize;
		servicesLayoutParams.width = smallButtonSize;
		rateLayoutParams.width = smallButtonSize;

		moreLayoutParams.height = smallButtonSize;
		helpLayoutParams.height = smallButtonSize;
		servicesLayoutParams.height = smallButtonSize;
		rateLayoutParams.height = smallButtonSize;

		// The invite button is half a small button square, and its margins are half of btnMargin.
		fbLayoutParams.height = fbLayoutParams.width = smallButtonSize / 2;
		fbLayoutParams.topMargin = btnMargin / 2;
		fbLayoutParams.rightMargin = btnMargin / 2;

		// The row holding the small buttons is made exactly one button tall.
		findViewById(R.id.buttonsLayout).getLayoutParams().height = smallButtonSize;

        Typeface gameFont = Typeface.createFromAsset(getAssets(), "fonts/DimboRegular.ttf");

		final int newGameSize = ScreenUtil.percentOfWidthSafe(20.0f);
		RelativeLayout.LayoutParams newGameLayoutParams = (RelativeLayout.LayoutParams) newGameLayout.getLayoutParams();
		newGameLayoutParams.rightMargin = ScreenUtil.percentOfDiagonal(3.0f);

		RelativeLayout.LayoutParams newGameIconLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.newGameIconImage).getLayoutParams();
		// The icon is 60% of the new-game size; for example, a size of 200 gives a 120 px square
		// icon.
		newGameIconLayoutParams.width = newGameIconLayoutParams.height = (int)(newGameSize * 0.6f);

		TextView txtNewGame = (TextView)findViewById(R.id.newGameText);
		// The text size is scaled from a base of 18 for the current window.
		txtNewGame.setTextSize(ScreenUtil.scaledTextSize(getWindowManager(), 18));
		txtNewGame.setTypeface(gameFont);
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(isFinishing()){
		}
	
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The ad flag is checked first so that returning from the Play ad opens the packages menu.
		// Metrics are then refreshed in case the display changed, and a deferred reward dialog is
		// shown last.
		initPreloadAppOnResume();

		updateScreenMetrics();
		
		if(rewardPending) {
			rewardPending = false;
			showRewardDialog();
		}
	}

	private void updateScreenMetrics() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		ScreenUtil.setScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The cast assumes the drawable set in onCreate is the logo_anim animation list. The
		// animation is set to loop and restarted on every focus change, including when focus is
		// lost.
		AnimationDrawable logoAnim = (AnimationDrawable)logoImageView.getDrawable();
		logoAnim.setOneShot(false);
		logoAnim.start();
	}
	
    /**
     * Returns false both when no network is active and when the active one is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
              = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


	@Override
	protected void onStart(){
		super.onStart();
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("com.miritra.connectpipes.plumber.notification");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The same request code and FLAG_UPDATE_CURRENT make every onStart replace one pending
		// broadcast, so only one reminder is queued, and it is pushed later each time the menu
		// starts.
		PendingIntent pending = PendingIntent.getBroadcast(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		// Sets the reminder two days ahead at hour 19. Minutes and seconds keep their current
		// values: a start at 10:15:30 on day N fires at 19:15:30 on day N+2.
		calendar.add(Calendar.DATE, 2);
		calendar.set(Calendar.HOUR_OF_DAY, 19);
		Log.i("CALENDAR", calendar.getTime().toString());
		// From KitKat onward, set may deliver late, so setExact is used; older versions fire set
		// at the given time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
		else
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
			Log.i("CALENDAR OLD", calendar.getTime().toString());
		}
	}

	private void startNewGameAnimation() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.new_game_icon_scale_anim);
		newGameLayout.startAnimation(animation);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void showRewardDialog() {
		DailyRewardsDialog dialog = new DailyRewardsDialog();
		// Not cancelable, so the player must go through the dialog itself to dismiss it.
		dialog.setCancelable(false);
		dialog.show(getFragmentManager(), "rewardDialog");
		Bundle selectBundle = new Bundle();
		selectBundle.putInt("currentDay", currentDay);

		dialog.setArguments(selectBundle);
	}

	/**
	 * Can be called from any thread; the work is posted to the UI thread. Nothing happens when the
	 * item has no icon, so the new-game area stays as laid out.
	 */
	public void showNewGameItem(final NewGameItem item) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(item.icon != null) {
					newGameIconImage.setImageBitmap(item.icon);
					newGameIconImage.setVisibility(View.VISIBLE);
					findViewById(R.id.newGameText).setVisibility(View.VISIBLE);
					startNewGameAnimation();
					newGameLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Takes everything after the first '=' as the store id; for example,
							// "details?id=com.a.b " gives "com.a.b". With no '=', indexOf returns
							// -1, so the whole URL is used.
							String item_id = item.storeUrl.substring(item.storeUrl.indexOf('=') + 1).trim();
							try {
								// A device without a store app ends in the catch and logs, rather
								// than crashing.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item_id)));
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Callable from any thread. It reveals the daily button and stores the day of the year in the
	 * shared DailyProgress field.
	 */
	public void showDailyPuzzles(final int dayOfYear) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dailyPuzzlesButton.setVisibility(View.VISIBLE);
				DailyProgress.daysBetween = dayOfYear;
			}
		});
	}

	/**
	 * Posts to the UI thread, so it can be called from any thread. If the screen is already ready
	 * the dialog is shown now; otherwise onScreenReady shows it later. When showing throws,
	 * rewardPending hands the retry to onResume.
	 */
	public void setCurrentDay(final int current_day) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dailyDataLoaded = true;
				currentDay = current_day;
				if(screenReady){
					try {
						showRewardDialog();
					} catch (Exception e) {
						rewardPending = true;
					}
				}

			}
		});

	}

	/**
	 * Unlike setCurrentDay, this is not posted to the UI thread, and it calls showRewardDialog
	 * without a try, so it relies on its caller's thread and state.
	 */
	public void onScreenReady() {
		screenReady = true;

		if(dailyDataLoaded) {
			showRewardDialog();
		}

	}


	private void setupReserved() {

	}
}

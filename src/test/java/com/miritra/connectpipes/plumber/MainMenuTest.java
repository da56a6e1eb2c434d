/*
 * Drives MainMenu under Robolectric: the splash, the menu buttons, the notification bonus, the
 * rate, invite and store links, and CoinWallet's limits. Before each test the time server URL
 * points at a local port that was opened and closed again, so the time request fails and no daily
 * reward is paid; coin sums then hold only what each test causes. start builds the activity from
 * an intent and idles the main looper, so posted work such as dialogs has run before the asserts.
 */
package com.miritra.connectpipes.plumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritra.connectpipes.plumber.housing_ad.NewGameItem;
import com.miritra.connectpipes.plumber.packages_menu.PackagesMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private static final String PREFS = "com.miritra.connectpipes.plumber.preferences";
	private static final String LAST_REWARD = "com.miritra.connectpipes.plumber.lastrewardtime";
	private static final String FROM_NOTIFICATION = "com.miritra.connectpipes.plumber.isfromnotification";
	private Context app;

	@Before
	public void closedTimeServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 makes the system pick a free port; closing the socket at once leaves nothing
		// listening there, so connections to it are refused.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		prefs().edit().putString("com.miritra.connectpipes.plumber.TIME_SERVER_URL", "http://127.0.0.1:" + port + "/time").commit();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private MainMenu start(Intent intent) {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, intent).setup().get();
		idle();
		return menu;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int coins() {
		return new CoinWallet("com.miritra.connectpipes.plumber", app, 200).getCoins();
	}

	private String nextStarted(MainMenu menu) {
		// Gives the data URI of the next started intent, which is how the store and web links are
		// checked.
		return shadowOf(menu).getNextStartedActivity().getDataString();
	}

	@Test
	public void startPlaysSplashThenShowsLabelledMenuAndPlayOpensPackages() {
		// Robolectric runs the splash's animations through to their end, moving the clock with them.
		long started = SystemClock.uptimeMillis();
		MainMenu menu = start(new Intent());
		long splashTime = SystemClock.uptimeMillis() - started;
		// Both bounds matter: a skipped splash would fall below three seconds and a stalled one
		// above three and a half.
		assertTrue(splashTime > 3000 && splashTime < 3500);
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		assertNotNull(splash.findViewById(R.id.splash_frame_1));
		// The first shown dialog is the splash, already closed by the time the menu is up.
		assertFalse(splash.isShowing());
		// Window focus is given by hand before the logo animation is checked.
		menu.onWindowFocusChanged(true);
		ImageView logo = menu.findViewById(R.id.logoImageView);
		assertTrue(((AnimationDrawable) logo.getDrawable()).isRunning());
		for (int id : new int[] {R.id.playButton, R.id.helpButton, R.id.moreGamesButton, R.id.rateButton,
				R.id.playServicesButton, R.id.fbButton}) {
			Button button = menu.findViewById(id);
			assertTrue(button.isShown());
			assertFalse(button.getText().toString().trim().isEmpty());
		}
		// The refused time request leaves the daily puzzles button hidden.
		assertFalse(menu.findViewById(R.id.dailyPuzzlesButton).isShown());
		menu.findViewById(R.id.playButton).performClick();
		assertEquals(PackagesMenuActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationBonusIsPaidOnceAndClearsTheNotification() throws Exception {
		start(new Intent());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Starting the menu schedules the reminder alarm two days ahead, at 19 o'clock and the
		// current minute.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DATE, 2);
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(expected.get(Calendar.MINUTE), at.get(Calendar.MINUTE));

		// Firing the alarm's PendingIntent posts the notification, whose tap intent then opens the
		// menu.
		alarm.operation.send();
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(11101001);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		int before = coins();

		MainMenu menu = start(tap);
		DialogFragment bonus = (DialogFragment) menu.getFragmentManager().findFragmentByTag("Bonus Coins");
		TextView text = bonus.getDialog().findViewById(R.id.rewardText);
		// The tap pays 40 coins, shows them in the bonus dialog and cancels the notification.
		assertEquals("You have got 40 coins", text.getText().toString());
		assertEquals(before + 40, coins());
		assertNull(shadowOf(nm).getNotification(11101001));

		// A copy of the same intent pays nothing, because the bonus just paid is less than 24
		// hours old.
		menu = start(new Intent(tap));
		assertNull(menu.getFragmentManager().findFragmentByTag("Bonus Coins"));
		assertEquals(before + 40, coins());
	}

	@Test
	public void bonusWindowIsTwentyFourHours() {
		long hour = 60 * 60 * 1000;
		Intent intent = new Intent(app, MainMenu.class).putExtra(FROM_NOTIFICATION, true);
		// LAST_REWARD holds the last bonus time in milliseconds: 23 hours ago is too soon, 25
		// hours ago pays again.
		prefs().edit().putLong(LAST_REWARD, System.currentTimeMillis() - 23 * hour).commit();
		assertNull(start(intent).getFragmentManager().findFragmentByTag("Bonus Coins"));
		prefs().edit().putLong(LAST_REWARD, System.currentTimeMillis() - 25 * hour).commit();
		assertNotNull(start(intent).getFragmentManager().findFragmentByTag("Bonus Coins"));
	}

	@Test
	public void rateOpensStoreOnlineAndStaysOpenOfflineOrWithoutAStore() {
		MainMenu menu = start(new Intent());
		menu.findViewById(R.id.rateButton).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.closeButton).performClick();
		assertFalse(rate.isShowing());

		menu.findViewById(R.id.rateButton).performClick();
		rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.not_now_button).performClick();
		assertFalse(rate.isShowing());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the rate button only shows the no-internet toast; the dialog
		// stays and nothing is marked rated.
		shadowOf(cm).setActiveNetworkInfo(null);
		menu.findViewById(R.id.rateButton).performClick();
		rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.rateButton).performClick();
		assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertTrue(rate.isShowing());
		assertFalse(rated());

		shadowOf(cm).setActiveNetworkInfo(
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
						android.net.NetworkInfo.State.CONNECTED));
		// With this on, Robolectric refuses to start an intent that no installed activity handles,
		// as on a device with no store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		rate.findViewById(R.id.rateButton).performClick();
		assertTrue("no store: the dialog stays", rate.isShowing());
		assertFalse(rated());

		// With the check off the store intent starts: the market URI for this package opens, the
		// dialog closes and the rated flag is saved.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		rate.findViewById(R.id.rateButton).performClick();
		assertEquals("market://details?id=com.miritra.connectpipes.plumber", nextStarted(menu));
		assertFalse(rate.isShowing());
		assertTrue(rated());
	}

	private boolean rated() {
		// The rated flag lives in its own preferences file, apart from the main one.
		return app.getSharedPreferences("com.miritra.connectpipes.plumber.RATE_NAME", Context.MODE_PRIVATE)
				.getBoolean("com.miritra.connectpipes.plumber.APP_RATED", false);
	}

	@Test
	public void inviteGoesToSignInAndLogsItsCancel() {
		MainMenu menu = start(new Intent());
		// Cleared so that only messages from the invite click are compared.
		ShadowLog.clear();
		menu.findViewById(R.id.fbButton).performClick();
		idle();
		DialogFragment invite = (DialogFragment) menu.getFragmentManager().findFragmentByTag("invite");
		invite.getDialog().findViewById(R.id.inviteButton).performClick();
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InviteDialog")) {
			log.append(item.msg).append('\n');
		}
		// The invite click ends in a cancelled sign-in, logged twice under the InviteDialog tag:
		// once as an event with a count of 1 and once as an action.
		assertEquals("event Facebook login cancel 1\naction login cancel\n", log.toString());
	}

	@Test
	public void developerPageAndNewGameItemOpenTheStore() {
		MainMenu menu = start(new Intent());
		menu.findViewById(R.id.playServicesButton).performClick();
		// The developer button opens the developer page as a web link.
		assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", nextStarted(menu));

		NewGameItem item = new NewGameItem();
		item.icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		item.title = "Other";
		// A web link to a store details page becomes a market URI that keeps the whole query,
		// extra parameters included.
		item.storeUrl = "https://play.google.com/store/apps/details?id=com.example.other&x=1";
		menu.showNewGameItem(item);
		idle();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.newGameIconImage).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.newGameText).getVisibility());
		menu.findViewById(R.id.newGameLayout).performClick();
		assertEquals("market://details?id=com.example.other&x=1", nextStarted(menu));
		// With unhandled intents refused, the click starts nothing instead of failing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menu.findViewById(R.id.newGameLayout).performClick();
		assertNull("no store: nothing opens", shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void walletSpendsOnlyWhatItHasAndAddsOnlyGains() {
		CoinWallet wallet = new CoinWallet("com.miritra.connectpipes.plumber", app, 200);
		// spendCoins refuses more than the balance and negative amounts, and spending the whole
		// balance reaches 0; addCoins ignores zero and negative amounts, and what it adds is
		// saved, as a second wallet reads 40.
		assertFalse(wallet.spendCoins(201));
		assertFalse(wallet.spendCoins(-5));
		assertTrue(wallet.spendCoins(200));
		wallet.addCoins(0);
		wallet.addCoins(-3);
		assertEquals(0, wallet.getCoins());
		wallet.addCoins(40);
		assertEquals(40, coins());
	}
}

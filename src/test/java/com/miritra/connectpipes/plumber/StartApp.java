/*
 * Runs the app for a person to look at instead of asserting anything. It points the time and
 * more-games settings at a local StubServer, builds MainMenu, and pumps the main looper so that
 * the splash ends and the server answers. It then prints the visible text of the menu and of every
 * dialog still showing and writes each one as a PNG. Native graphics and a 360 by 640 dp screen
 * make the drawing real and the screenshots phone-sized; the server is stopped in finally even if
 * drawing or saving throws.
 */
package com.miritra.connectpipes.plumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The README's start command: the app's host here is Robolectric. Starts the stand-in server,
 * points the two server settings at it, launches MainMenu through the manifest's Application,
 * lets the splash run out, prints what is on screen and saves screenshots under target/.
 * Excluded from the test run; `mvn -B test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			android.content.Context app = RuntimeEnvironment.getApplication();
			app.getSharedPreferences("com.miritra.connectpipes.plumber.preferences", 0).edit()
					.putString("com.miritra.connectpipes.plumber.TIME_SERVER_URL", server.url("/php/time.php"))
					.putString("com.miritra.connectpipes.plumber.MORE_GAMES_URL", server.url("/php/more_games.php"))
					.commit();
			MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
			// Fifty rounds of 100 ms give five seconds of looper time, past the splash of about
			// three; the 20 ms real sleeps let the requests' worker threads answer.
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			View root = menu.getWindow().getDecorView();
			System.out.println("Main menu, visible buttons:");
			printButtons(root);
			save(root, "target/start-main-menu.png");
			int n = 0;
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// getShownDialogs lists every dialog ever shown, so this check keeps closed ones,
				// such as the splash, out of the output.
				if (dialog.isShowing()) {
					View view = dialog.getWindow().getDecorView();
					System.out.println("Dialog on screen:");
					printButtons(view);
					save(view, "target/start-dialog-" + (++n) + ".png");
				}
			}
			if (n == 0)
				System.out.println("No dialog on screen.");
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the view tree depth first; a view that isn't VISIBLE is skipped together with all its
	 * children. Buttons print in brackets, other non-empty text plain.
	 */
	private static void printButtons(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0)
				System.out.println("  " + (view instanceof Button ? "[" + text + "]" : text));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printButtons(((ViewGroup) view).getChildAt(i));
	}

	private static void save(View view, String path) throws Exception {
		// createBitmap rejects a zero width or height, which a view not yet laid out would have,
		// so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + path);
	}
}

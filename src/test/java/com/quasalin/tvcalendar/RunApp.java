package com.quasalin.tvcalendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import tvapi.TvApiServer;

/**
 * The start command (see README), not a test: starts the TVAPI replacement, points the proxy
 * setting at it, launches the app's launcher activity (or the one named by app.activity) under
 * Robolectric and prints what the screen shows, with a PNG of the window in target/ where the
 * machine can render it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void start() throws Exception {
		TvApiServer server = new TvApiServer(0, new File("stubs/tvapi"));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// -Dapp.activity starts another activity as the launcher, such as the library's Splash.
			String activityName = System.getProperty("app.activity");
			if (activityName != null)
				launch.setClassName(RuntimeEnvironment.getApplication(), activityName);
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			Shadows.shadowOf(Looper.getMainLooper()).idle();

			System.out.println("Screen of " + launcher.getName() + ":");
			View root = activity.getWindow().getDecorView();
			print(root);
			try {
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				File png = new File("target/screen.png");
				try (FileOutputStream out = new FileOutputStream(png)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("Picture of the window: " + png.getPath());
			} catch (RuntimeException | LinkageError e) {
				System.out.println("No picture of the window here: " + e);
			}
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
			String name = view.getResources().getResourceEntryName(view.getId());
			String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
			System.out.println("  " + name + ": " + text);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

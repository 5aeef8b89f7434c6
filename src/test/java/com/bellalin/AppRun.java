/*
 * Runs a single Robolectric test that launches the app through AppTestBase.launch and waits for
 * the splash activity to start another activity. It then builds and sets up that activity from the
 * recorded intent and prints both class names. Nothing is asserted, so the test fails only on an
 * exception or on waitFor's ten-second timeout.
 */
package com.bellalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: Robolectric opens the manifest's launcher activity against the back-end
 * at base_sql_url_production (start the stand-in of stubs/ first) and follows it to the screen it opens.
 * Run: mvn test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
	@Test
	public void start() throws ClassNotFoundException {
		Activity splash = AppTestBase.launch();
		System.out.println("Opened " + splash.getClass().getSimpleName());

		// A one-element array lets the lambda store the intent, since a local captured by a lambda
		// must be effectively final.
		Intent[] intent = new Intent[1];
		AppTestBase.waitFor(() -> (intent[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// The recorded intent names only the class, so the class is loaded by name and checked to
		// be an Activity.
		Class<? extends Activity> next = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(next, intent[0]).setup().get();
		System.out.println("Opened " + screen.getClass().getSimpleName());
	}
}

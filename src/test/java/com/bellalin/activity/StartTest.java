/*
 * Checks which screen the splash opens: sign-up on a first run, welcome when saved credentials
 * sign in, login for a returning user without credentials, and nothing at all once Back is pressed
 * during the wait.
 */
package com.bellalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;

import com.bellalin.AppTestBase;
import com.bellalin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunOpensSignUp() {
		next(launch(), SignUpActivity.class);
	}

	@Test
	public void backDuringTheSplashWaitOpensNothing() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		splash.onBackPressed();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// mSplashThread is read by reflection so the test can join it and know the splash wait is
		// over before checking that no activity was started.
		Field thread = SplashActivity.class.getDeclaredField("mSplashThread");
		thread.setAccessible(true);
		((Thread) thread.get(splash)).join();
		// Idling the main looper delivers anything the thread posted, so a late activity start
		// would be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void savedCredentialsSignInAndOpenWelcome() throws Exception {
		createAccount("ann@mail.test", "secret", "NH000001");
		saveCredentials("ann@mail.test", "secret");

		WelcomeActivity welcome = next(launch(), WelcomeActivity.class);
		assertEquals("Welcome to Bellalin", text(welcome, R.id.tvWelcome));
	}

	@Test
	public void returningUserWithoutCredentialsOpensLogin() {
		saveCredentials("", "");
		next(launch(), LoginActivity.class);
	}
}

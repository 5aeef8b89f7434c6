/*
 * Checks the logger's level filter and its on-screen display. showLogOnScreen points the display
 * at a new TextView and caps it at 3 messages. restoreDefaults puts the shared static config back
 * so that other test classes see the usual settings.
 */
package com.mivanex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanex.android.ACGConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ACGLoggerTest {
	private TextView mView;

	@Before
	public void showLogOnScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ACGConfig.updateActiveActivity(activity);
		mView = new TextView(activity);
		ACGConfig.OnScreenLogDisplayConfig.setOnScreenLogDisplayUIElements(mView, new ScrollView(activity));
		ACGConfig.OnScreenLogDisplayConfig.setUseOnScreenLogDisplay(true);
		ACGConfig.OnScreenLogDisplayConfig.setOnScreenLogDisplayMaxMessages(3);
	}

	@After
	public void restoreDefaults() {
		ACGConfig.OnScreenLogDisplayConfig.setUseOnScreenLogDisplay(false);
		ACGConfig.OnScreenLogDisplayConfig.setOnScreenLogDisplayUIElements(null, null);
		ACGConfig.OnScreenLogDisplayConfig.setOnScreenLogDisplayMaxMessages(20);
		ACGConfig.DebugConfig.setLoggingLevel(ACGLogger.LOG_LEVEL.INFO);
	}

	private String shown() {
		// Idling the main looper runs pending display updates before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		return mView.getText().toString();
	}

	@Test
	public void onlyMessagesAtOrAboveTheLevelAreLogged() {
		ACGConfig.DebugConfig.setLoggingLevel(ACGLogger.LOG_LEVEL.WARNING);
		ACGLogger.Log(ACGLogger.LOG_LEVEL.ERROR, "error 1");
		// The one-argument Log is not shown while the level is WARNING.
		ACGLogger.Log("debug");
		ACGLogger.Log(ACGLogger.LOG_LEVEL.WARNING, "warning");
		// NONE drops even errors.
		ACGConfig.DebugConfig.setLoggingLevel(ACGLogger.LOG_LEVEL.NONE);
		ACGLogger.Log(ACGLogger.LOG_LEVEL.ERROR, "error 2");
		ACGConfig.DebugConfig.setLoggingLevel(ACGLogger.LOG_LEVEL.INFO);
		ACGLogger.Log(ACGLogger.LOG_LEVEL.INFO, "info");

		// Each message is preceded by a blank line, and getRecentMessages returns the same text as
		// the view.
		assertEquals("\n\nerror 1\n\nwarning\n\ninfo", shown());
		assertEquals(shown(), ACGLogger.getRecentMessages());
	}

	@Test
	public void theOnScreenLogKeepsTheConfiguredNumberOfMessages() {
		for (int i = 1; i <= 5; i++) {
			ACGLogger.Log(ACGLogger.LOG_LEVEL.ERROR, "message " + i);
		}

		// With a cap of 3, messages 1 and 2 are dropped, oldest first.
		assertEquals("\n\nmessage 3\n\nmessage 4\n\nmessage 5", shown());
	}
}

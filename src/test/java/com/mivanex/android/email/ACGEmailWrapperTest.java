/*
 * Checks the email helpers and the crash handler against a GreenMail SMTP server that each test
 * starts with the configured sender account. The class is its own EmailSendListener: emailSent and
 * emailFailed write mOutcome, which the test thread polls with waitFor because sending reports
 * back asynchronously. crash() installs a SecurityManager that records and refuses System.exit, so
 * a crashing thread can run the handler without ending the test JVM.
 */
package com.mivanex.android.email;

import static com.bellalin.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.mivanex.android.ACGConfig;
import com.mivanex.android.utils.ACGUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Mail goes to a GreenMail SMTP server on localhost:3025, where the pom's system properties point ACGGmailSender.
 */
@RunWith(RobolectricTestRunner.class)
public class ACGEmailWrapperTest implements ACGEmailWrapper.EmailSendListener {
	private GreenMail mMail;
	/**
	 * volatile because the listener may be called on a sending thread while the test thread polls.
	 */
	private volatile String mOutcome;

	@Before
	public void startMailServer() {
		mMail = new GreenMail(ServerSetupTest.SMTP);
		mMail.start();
		// The sender's address serves as both address and login, so the server accepts exactly the
		// credentials the config holds.
		mMail.setUser(ACGConfig.EmailConfig.getEmailSenderEmail(), ACGConfig.EmailConfig.getEmailSenderEmail(), ACGConfig.EmailConfig.getEmailSenderPassword());
	}

	@After
	public void stopMailServer() {
		mMail.stop();
	}

	@Override
	public void emailSent() {
		mOutcome = "sent";
	}

	@Override
	public void emailFailed(Exception _e) {
		mOutcome = "failed: " + _e;
	}

	private void sendAndWait(Runnable _send) {
		// Cleared first so that an outcome left by an earlier send cannot satisfy the wait.
		mOutcome = null;
		_send.run();
		waitFor(() -> mOutcome != null);
		assertEquals("sent", mOutcome);
	}

	private MimeMessage received(String _subject) throws Exception {
		for (MimeMessage message : mMail.getReceivedMessages()) {
			// Looks messages up by subject because the server keeps every message received since
			// it started.
			if (message.getSubject().equals(_subject)) {
				return message;
			}
		}
		throw new AssertionError("no mail with subject " + _subject);
	}

	@Test
	public void eachEmailTypeIsMailedWithItsSubjectRecipientsBodyAndAttachment() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The crash mail's comma-separated list becomes two CC recipients. The web and debug mails
		// pass null and have no CC.
		ACGConfig.EmailConfig.setCrashEmailDetails("Crash report", "dev@mail.test", "lead@mail.test, qa@mail.test");
		ACGConfig.EmailConfig.setWebErrorDetails("Web error", "web@mail.test", null);
		ACGConfig.EmailConfig.setDebugDetails("Debug report", "debug@mail.test", null);

		sendAndWait(() -> ACGEmailWrapper.sendEmail(context, "it broke", ACGEmailWrapper.EmailType.CRASH, this, "the log"));
		// A null context is passed for the web error, and the mail must still be sent.
		sendAndWait(() -> ACGUtils.sendEmail(null, "call failed", ACGEmailWrapper.EmailType.WEB, this, null));
		sendAndWait(() -> ACGUtils.sendPerformanceEmailToDebug(context, this));

		MimeMessage crash = received("Crash report");
		assertEquals("dev@mail.test", crash.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals(2, crash.getRecipients(Message.RecipientType.CC).length);
		assertEquals(ACGConfig.EmailConfig.getEmailSenderEmail(), crash.getFrom()[0].toString());
		MimeMultipart parts = (MimeMultipart) crash.getContent();
		String body = ((String) parts.getBodyPart(0).getContent()).replace("\r\n", "\n");
		// CRLF is turned into LF so the checks on the leading version and device lines and on the
		// trailing message hold whatever line ends the mail uses.
		assertTrue(body, body.startsWith("Version: 2.7\nDevice: ") && body.endsWith("\n\nit broke"));
		// The second part is the attachment: it holds the extra text passed to sendEmail and has a
		// file name.
		assertEquals("the log", parts.getBodyPart(1).getContent());
		assertNotNull(parts.getBodyPart(1).getFileName());

		MimeMessage web = received("Web error");
		assertEquals("web@mail.test", web.getRecipients(Message.RecipientType.TO)[0].toString());
		// With no extra text, the web mail is a single text body rather than multipart.
		assertEquals("call failed", web.getContent());

		MimeMessage debug = received("Debug report");
		assertEquals("debug@mail.test", debug.getRecipients(Message.RecipientType.TO)[0].toString());
		assertTrue(((String) ((MimeMultipart) debug.getContent()).getBodyPart(0).getContent()).endsWith(ACGConfig.PerformanceMonitorConfig.getPreferenceEmailText()));
	}

	@Test
	public void aRefusedLoginReachesEmailFailed() {
		String sender = ACGConfig.EmailConfig.getEmailSenderEmail();
		String password = ACGConfig.EmailConfig.getEmailSenderPassword();
		// Changing only the password makes the server refuse the login. finally restores the
		// password so later tests can send.
		ACGConfig.EmailConfig.setEmailSenderEmail(sender, "wrong password");
		try {
			mOutcome = null;
			ACGEmailWrapper.sendEmail(null, "body", ACGEmailWrapper.EmailType.DEBUG, this, null);
			waitFor(() -> mOutcome != null);
			assertTrue(mOutcome, mOutcome.startsWith("failed: javax.mail.AuthenticationFailedException"));
		} finally {
			ACGConfig.EmailConfig.setEmailSenderEmail(sender, password);
		}
	}

	/** Installs the crash handler for the activity, crashes a thread and gives the exit statuses asked for */
	private static List<Integer> crash(Activity _activity) throws InterruptedException {
		Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		List<Integer> exits = new ArrayList<Integer>();
		// the crash handler ends the process: refuse System.exit so that the test JVM lives on
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, so only exit is blocked, and removing the
			// manager later is allowed too.
			@Override
			public void checkPermission(Permission _permission) {
			}

			@Override
			public void checkExit(int _status) {
				// The status is stored before the exit is refused, so the test can read which exit
				// code the handler asked for.
				exits.add(_status);
				throw new SecurityException("exit refused");
			}
		});
		try {
			// Installs the crash handler for this activity. The default handler saved above is put
			// back in finally so later tests do not inherit it.
			ACGConfig.ErrorConfig.setCrashRestartProperties(_activity, _activity.getApplication());
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("the crash");
			});
			crashing.start();
			crashing.join();
			// join only proves the thread has died. The handler's exit request may still be on its
			// way, so the test waits for it.
			waitFor(() -> !exits.isEmpty());
		} finally {
			System.setSecurityManager(null);
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		}
		return exits;
	}

	@Test
	public void crashHandlerMailsTheCrashRecordsItAndSchedulesTheRestart() throws Exception {
		// an activity started with its own launch flags
		Activity activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().get();
		assertEquals(2, (int) crash(activity).get(0));
		String body = (String) received(ACGConfig.EmailConfig.getCrashSubjectLine()).getContent();
		assertTrue(body, body.contains("java.lang.IllegalStateException: the crash"));
		// A crash_restart flag in crash_info.txt and a scheduled alarm show that the handler
		// planned a restart.
		assertTrue(activity.getSharedPreferences("crash_info.txt", Context.MODE_PRIVATE).getBoolean("crash_restart", false));
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void withNeitherMailNorRestartACrashIsRecordedAndEndsTheApp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// With mail and restart turned off, only the crash_time record remains and no alarm is
		// set. finally turns both back on for the other tests.
		ACGConfig.ErrorConfig.setCrashSendsEmail(false);
		ACGConfig.ErrorConfig.setCrashRestartsApp(false);
		try {
			assertEquals(2, (int) crash(activity).get(0));
		} finally {
			ACGConfig.ErrorConfig.setCrashSendsEmail(true);
			ACGConfig.ErrorConfig.setCrashRestartsApp(true);
		}
		assertTrue(activity.getSharedPreferences("crash_info.txt", Context.MODE_PRIVATE).contains("crash_time"));
		assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}

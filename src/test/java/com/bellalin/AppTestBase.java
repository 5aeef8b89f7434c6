/*
 * Base for the app's Robolectric tests. Before each test it starts a BackendStub on the port of
 * the production base URL, and stops it afterwards, so the app's own web calls reach the stub.
 * Helpers drive the UI as a user would, and waitFor bridges the app's background web threads and
 * Robolectric's paused main looper by idling that looper in a loop. Other helpers build camera
 * frames for the QR screen, create accounts on the stub over HTTP and save the credentials that
 * decide where the splash screen leads.
 */
package com.bellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellalin.activity.QrCodeActivity;
import com.bellalin.activity.SplashActivity;
import com.bellalin.activity.WelcomeActivity;
import com.bellalin.activity.main.MainActivity;
import com.bellalin.stubs.BackendStub;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against the stand-in back-end of stubs/, started on the port of
 * base_sql_url_production for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendStub mStub;

	@Before
	public void startStub() throws IOException {
		// android.text.format.Time reads Robolectric's clock: set it to the wall clock that the stand-in uses
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		mStub = new BackendStub();
		// The port must be written out in base_sql_url_production, since URL.getPort returns -1
		// when the URL has none.
		mStub.start(new URL(baseUrl()).getPort());
	}

	@After
	public void stopStub() {
		mStub.stop();
	}

	protected static String baseUrl() {
		return RuntimeEnvironment.getApplication().getString(R.string.base_sql_url_production);
	}

	/** Idles the main looper until the condition holds: web calls answer on their own threads */
	public static void waitFor(BooleanSupplier _condition) {
		// The budget is ten seconds of wall-clock time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before each check so that callbacks posted by worker threads
			// run; the 20 ms sleep gives those threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			if (_condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the launcher activity of the manifest and ends the splash wait with a touch */
	public static SplashActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		// The package manager supplies the launcher intent, with its action and category, as a
		// real start would.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// A touch at (0,0) ends the splash wait at once.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return splash;
	}

	/** Waits for the activity to start another one, then starts that one as Android would */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity _from, Class<T> _expected) {
		Intent[] intent = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call sees the next one
		// started.
		waitFor(() -> (intent[0] = shadowOf(_from).getNextStartedActivity()) != null);
		assertEquals(_expected.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(_expected, intent[0]).setup().get();
	}

	protected static void type(Activity _activity, int _id, String _text) {
		((EditText) _activity.findViewById(_id)).setText(_text);
	}

	protected static void click(Activity _activity, int _id) {
		View view = _activity.findViewById(_id);
		assertNotNull(view);
		view.performClick();
		// Idling after the click runs whatever the click posted to the main thread before the
		// caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String waitForToast() {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A 640x480 NV21 preview frame, the default of Robolectric's camera, showing the QR code of the text or, when null, nothing */
	public static byte[] previewFrame(String _text) throws WriterException {
		// NV21 stores 640*480 luminance bytes followed by half as many interleaved chroma bytes,
		// 460800 in all. Chroma 128 means no colour, and luminance 255 gives a white background.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, 640 * 480, (byte) 255);
		if (_text != null) {
			BitMatrix code = new QRCodeWriter().encode(_text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					// The 300x300 code is centred: (640-300)/2 = 170 columns in and (480-300)/2 =
					// 90 rows down, with dark modules written as 0.
					frame[(y + 90) * 640 + x + 170] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return frame;
	}

	/** The camera that the QR code screen opened */
	public static Camera cameraOf(QrCodeActivity _activity) throws ReflectiveOperationException {
		// Reflection reads the private mCamera so the test can push a frame through the shadow
		// camera's preview callback.
		Field camera = QrCodeActivity.class.getDeclaredField("mCamera");
		camera.setAccessible(true);
		return (Camera) camera.get(_activity);
	}

	/** Presses the host's Scan button, shows the QR code of the text to the camera and hands the result back */
	protected static void scanQrCode(Activity _host, String _text) throws Exception {
		// From here on, the host's package manager reports a camera.
		shadowOf(_host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		click(_host, R.id.btnScanQrCode);
		Intent request = shadowOf(_host).getNextStartedActivityForResult().intent;
		QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class, request).setup().get();
		// invokePreviewCallback calls onPreviewFrame directly, so isFinishing can be checked at
		// once. Only a frame that decodes finishes the scanner, so _text must not be null here.
		shadowOf(cameraOf(scanner)).invokePreviewCallback(previewFrame(_text));
		assertTrue(scanner.isFinishing());
		// The host receives the scanner's code and intent as onActivityResult would deliver them.
		shadowOf(_host).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves credentials as a returning user has them, so that the start signs in */
	protected void saveCredentials(String _email, String _password) {
		// commit writes synchronously, so the values are stored before the next launch reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("Email", _email).putString("Password", _password).putBoolean("logged_in_before", true).commit();
	}

	/** A new account signed in at the start, through Welcome to the main screen */
	protected MainActivity signIn() throws IOException {
		// The account exists on the stub before the same credentials are saved, so launch signs in
		// and moves on to WelcomeActivity.
		createAccount("ann@mail.test", "secret", "NH000001");
		saveCredentials("ann@mail.test", "secret");
		WelcomeActivity welcome = next(launch(), WelcomeActivity.class);
		click(welcome, R.id.btnContinue);
		MainActivity main = next(welcome, MainActivity.class);
		// The balance text fills in only after the main screen's web call answers.
		waitFor(() -> !text(main, R.id.tvBalance).isEmpty());
		return main;
	}

	protected static String text(Activity _activity, int _id) {
		return ((TextView) _activity.findViewById(_id)).getText().toString();
	}

	/** Creates an account on the stand-in, as step 2 of sign-up would */
	protected void createAccount(String _email, String _password, String _machineId) throws IOException {
		// The values go into the query string unencoded.
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + "user/CreateUser/?email=" + _email + "&Password=" + _password + "&machineId=" + _machineId).openConnection();
		// Opening the input stream sends the request; an error status from the stub raises an
		// IOException.
		connection.getInputStream().close();
	}
}

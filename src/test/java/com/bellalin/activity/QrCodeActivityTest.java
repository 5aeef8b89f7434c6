/*
 * Checks the QR scanner screen in two ways. One test drives a scan from step two of sign-up and
 * checks that the scanned text lands in the machine-number field. The other feeds the camera a
 * preview frame that holds no code, checks that the screen stays open, then pauses the screen and
 * checks that the camera was released.
 */
package com.bellalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.EditText;

import com.bellalin.AppTestBase;
import com.bellalin.R;
import com.bellalin.entities.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class QrCodeActivityTest extends AppTestBase {

	@Test
	public void aScannedCodeFillsTheMachineNumberOfSignUpStepTwo() throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		// Calling onUserUnique directly skips step one's server check and moves the screen to step
		// two, whose scan button the wait looks for.
		signUp.onUserUnique(new User("ann@mail.test", "secret"));
		waitFor(() -> signUp.findViewById(R.id.btnScanQrCode) != null);

		scanQrCode(signUp, "NH000001");

		assertEquals("NH000001", ((EditText) signUp.findViewById(R.id.etMachineNumber)).getText().toString());
	}

	@Test
	public void aFrameWithoutACodeKeepsScanningAndTheCameraIsReleasedWhenTheScreenGoesAway() throws Exception {
		ActivityController<QrCodeActivity> controller = Robolectric.buildActivity(QrCodeActivity.class).setup();
		Camera camera = cameraOf(controller.get());

		shadowOf(camera).invokePreviewCallback(previewFrame(null));
		assertFalse(controller.get().isFinishing());

		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}
}

/*
 * Checks the two-step sign-up. Step one validates email, password and confirmation locally, then
 * asks the server whether the email is free. Step two takes an eight-character machine number and
 * creates the account. stepOne and stepTwo chain the AppTestBase helpers so each test begins at
 * the step it needs, and error reads a field's inline error text.
 */
package com.bellalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.bellalin.AppTestBase;
import com.bellalin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTestBase {

	/**
	 * Launches the app, moves on to sign-up, fills the three fields and presses sign up. Callers
	 * that need the server's answer wait for it themselves, as stepTwo does.
	 */
	private static SignUpActivity stepOne(String _email, String _password, String _confirmation) {
		SignUpActivity signUp = next(launch(), SignUpActivity.class);
		type(signUp, R.id.etEmail, _email);
		type(signUp, R.id.etPassword, _password);
		type(signUp, R.id.etPasswordConfirm, _confirmation);
		click(signUp, R.id.btnSignUp);
		return signUp;
	}

	private static SignUpActivity stepTwo() {
		SignUpActivity signUp = stepOne("ann@mail.test", "secret", "secret");
		// The machine-number field appears only after the server accepts the email, so its
		// presence marks step two.
		waitFor(() -> signUp.findViewById(R.id.etMachineNumber) != null);
		return signUp;
	}

	private static String error(SignUpActivity _activity, int _id) {
		CharSequence error = ((EditText) _activity.findViewById(_id)).getError();
		// Gives null when the field has no error, so assertNull can check a field that passed.
		return error == null ? null : error.toString();
	}

	@Test
	public void signUpInTwoStepsSavesTheCredentialsAndOpensWelcome() {
		SignUpActivity signUp = stepTwo();
		type(signUp, R.id.etMachineNumber, "NH000001");
		click(signUp, R.id.btnContinue);

		WelcomeActivity welcome = next(signUp, WelcomeActivity.class);
		SharedPreferences prefs = welcome.getSharedPreferences("data", Context.MODE_PRIVATE);
		assertEquals("ann@mail.test", prefs.getString("Email", null));
		assertEquals("secret", prefs.getString("Password", null));
		assertTrue(prefs.getBoolean("logged_in_before", false));
	}

	@Test
	public void stepOneChecksItsFieldsBeforeAskingTheServer() {
		SignUpActivity signUp = stepOne("", "", "");
		assertEquals("This field is required", error(signUp, R.id.etEmail));
		assertEquals("This field is required", error(signUp, R.id.etPassword));
		assertEquals("This field is required", error(signUp, R.id.etPasswordConfirm));

		type(signUp, R.id.etEmail, "ann.mail.test");
		type(signUp, R.id.etPassword, "secret");
		type(signUp, R.id.etPasswordConfirm, "Secret");
		click(signUp, R.id.btnSignUp);
		assertEquals("This email address is invalid", error(signUp, R.id.etEmail));
		// The password gets no error here: the mismatch is reported on the confirmation field
		// alone.
		assertNull(error(signUp, R.id.etPassword));
		assertEquals("The passwords do not match", error(signUp, R.id.etPasswordConfirm));
		// While local checks fail, no server call moves the screen on to step two.
		assertNull(signUp.findViewById(R.id.etMachineNumber));
	}

	@Test
	public void anEmailInUseIsRefusedAndClickToLoginOpensLogin() throws Exception {
		// An existing account with the same email makes the server refuse this sign-up.
		createAccount("ann@mail.test", "other", "NH000001");
		SignUpActivity signUp = stepOne("ann@mail.test", "secret", "secret");
		assertEquals("An account already exists for ann@mail.test", waitForToast());
		assertNull(signUp.findViewById(R.id.etMachineNumber));

		click(signUp, R.id.btnClickToLogin);
		next(signUp, LoginActivity.class);
	}

	@Test
	public void stepTwoTakesOnlyAnEightCharacterNumberOfAKnownMachine() {
		SignUpActivity signUp = stepTwo();
		click(signUp, R.id.btnContinue);
		assertEquals("Please enter a machine number", ShadowToast.getTextOfLatestToast());
		// Checks run in this order before the server is asked: empty, then length ("NH00001" has 7
		// characters), then spaces ("NH 00001" has 8 characters, but one of them is a space).
		type(signUp, R.id.etMachineNumber, "NH00001");
		click(signUp, R.id.btnContinue);
		assertEquals("The machine ID must be 8 characters with no spaces", ShadowToast.getTextOfLatestToast());
		type(signUp, R.id.etMachineNumber, "NH 00001");
		click(signUp, R.id.btnContinue);
		assertEquals("The machine ID must be 8 characters with no spaces", ShadowToast.getTextOfLatestToast());

		type(signUp, R.id.etMachineNumber, "XX000000");
		click(signUp, R.id.btnContinue);
		// The server rejects the unknown machine asynchronously. Waiting for the "Error" prefix
		// avoids reading the earlier validation toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Error"));
		assertEquals("Error during account creation: Unknown machine XX000000", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stepTwoTellsTheUserWhenTheServerCannotBeReached() {
		SignUpActivity signUp = stepTwo();
		// With mStub stopped, the account call fails and must still end in the account-creation
		// error toast.
		mStub.stop();
		type(signUp, R.id.etMachineNumber, "NH000001");
		click(signUp, R.id.btnContinue);

		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Error during account creation"));
	}
}

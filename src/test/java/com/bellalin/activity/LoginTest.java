/*
 * Tests the login screen. login saves empty credentials so the splash screen opens LoginActivity,
 * then types the given email and password and presses the login button. The tests cover a
 * successful login that stores the password and moves through Welcome to the main screen, field
 * validation and a refused password, and the sign-up button.
 */
package com.bellalin.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import com.bellalin.AppTestBase;
import com.bellalin.R;
import com.bellalin.activity.main.MainActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	private LoginActivity login(String _email, String _password) {
		// Empty saved credentials, with logged_in_before still set, make the start open
		// LoginActivity.
		saveCredentials("", "");
		LoginActivity login = next(launch(), LoginActivity.class);
		type(login, R.id.etEmail, _email);
		type(login, R.id.etPassword, _password);
		click(login, R.id.btnLogin);
		return login;
	}

	@Test
	public void loginSavesTheCredentialsAndWelcomeShowsTheAccountThenContinueOpensMain() throws Exception {
		createAccount("ann@mail.test", "secret", "NH000001");
		WelcomeActivity welcome = next(login("ann@mail.test", "secret"), WelcomeActivity.class);
		// The login writes the password to the same "data" preferences that saveCredentials uses.
		assertEquals("secret", welcome.getSharedPreferences("data", Context.MODE_PRIVATE).getString("Password", null));

		assertEquals("Welcome to Bellalin", text(welcome, R.id.tvWelcome));
		assertEquals("Your account is ready. Add funds to start a machine.", text(welcome, R.id.tvWelcomeMessage));
		click(welcome, R.id.btnContinue);
		next(welcome, MainActivity.class);
	}

	@Test
	public void loginChecksItsFieldsAndRefusesAWrongPassword() throws Exception {
		LoginActivity login = login("", "");
		assertEquals("This field is required", ((EditText) login.findViewById(R.id.etEmail)).getError().toString());
		assertEquals("This field is required", ((EditText) login.findViewById(R.id.etPassword)).getError().toString());
		type(login, R.id.etEmail, "ann");
		type(login, R.id.etPassword, "secret");
		click(login, R.id.btnLogin);
		// A value that does not look like an email address gets the "invalid" error, not
		// "required".
		assertEquals("This email address is invalid", ((EditText) login.findViewById(R.id.etEmail)).getError().toString());

		// The account is created only now, so the wrong password is tested against an existing
		// account. The refusal comes back from the stub on a web thread, hence waitForToast.
		createAccount("ann@mail.test", "secret", "NH000001");
		type(login, R.id.etEmail, "ann@mail.test");
		type(login, R.id.etPassword, "wrong");
		click(login, R.id.btnLogin);
		assertEquals("Incorrect email or password", waitForToast());
	}

	@Test
	public void theSignUpButtonOpensSignUp() {
		saveCredentials("", "");
		LoginActivity login = next(launch(), LoginActivity.class);
		click(login, R.id.btnSignUp);
		next(login, SignUpActivity.class);
	}
}

package com.bellalin.activity;

import static org.junit.Assert.assertEquals;

import com.bellalin.AppTestBase;
import com.bellalin.R;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunOpensSignUp() {
		next(launch(), SignUpActivity.class);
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
